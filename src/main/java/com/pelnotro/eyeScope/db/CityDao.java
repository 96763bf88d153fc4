/*
 * Maps City objects to rows of the CITY SQLite table for greenDAO. The static methods create or
 * drop the table and its CITY_ID index. bindValues writes an entity into an insert or update
 * statement, while readKey and the two readEntity methods read a row back from a cursor starting
 * at a given column offset. Properties fixes each field's ordinal, which is its zero-based cursor
 * column and, plus one, its statement parameter index, so changing the column order means changing
 * all of these together.
 */
package com.pelnotro.eyeScope.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelnotro.eyeScope.bean.City;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
* DAO for table "CITY".
*/
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CityId = new Property(1, String.class, "cityId", false, "CITY_ID");
        public final static Property CityCode = new Property(2, String.class, "cityCode", false, "CITY_CODE");
        public final static Property CityParentCode = new Property(3, String.class, "cityParentCode", false, "CITY_PARENT_CODE");
        public final static Property CityName = new Property(4, String.class, "cityName", false, "CITY_NAME");
        public final static Property CityLevel = new Property(5, String.class, "cityLevel", false, "CITY_LEVEL");
        /**
         * Stored as INTEGER 1 or 0; a null value stays NULL.
         */
        public final static Property IsSelect = new Property(6, Boolean.class, "isSelect", false, "IS_SELECT");
    }


    public CityDao(DaoConfig config) {
        super(config);
    }
    
    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins "CREATE TABLE IF NOT EXISTS 'CITY'", so it does not
        // fail on an existing table; the same prefix guards the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CITY_ID' TEXT NOT NULL ," + // 1: cityId
                "'CITY_CODE' TEXT," + // 2: cityCode
                "'CITY_PARENT_CODE' TEXT," + // 3: cityParentCode
                "'CITY_NAME' TEXT," + // 4: cityName
                "'CITY_LEVEL' TEXT," + // 5: cityLevel
                "'IS_SELECT' INTEGER);"); // 6: isSelect
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CITY_CITY_ID ON CITY" +
                " (CITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // Clearing first leaves every null field unbound, so SQLite binds it as NULL instead of
        // keeping a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns the INTEGER PRIMARY KEY from the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check here: CITY_ID is NOT NULL, and SQLiteStatement.bindString rejects null
        // with IllegalArgumentException, so cityId must be set before insert.
        stmt.bindString(2, entity.getCityId());
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(3, cityCode);
        }
 
        String cityParentCode = entity.getCityParentCode();
        if (cityParentCode != null) {
            stmt.bindString(4, cityParentCode);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }
 
        String cityLevel = entity.getCityLevel();
        if (cityLevel != null) {
            stmt.bindString(6, cityLevel);
        }
 
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            stmt.bindLong(7, isSelect ? 1L: 0L);
        }
    }

    @Override
    public Long getKey(City entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a row be read from a cursor whose City columns do not start at 0; with
        // offset 3, the id comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; cityId is read without a null check because its
        // column is NOT NULL, and isSelect is true for any non-zero stored value.
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // cityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cityCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cityParentCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cityName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cityLevel
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isSelect
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Refills an existing entity in place using the same column rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityId(cursor.getString(offset + 1));
        entity.setCityCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityParentCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCityLevel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSelect(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(City entity, long rowId) {
        // Writes the SQLite row id back so an entity inserted with a null id gets its generated
        // key.
        entity.setId(rowId);
        return rowId;
    }
}
