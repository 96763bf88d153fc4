/*
 * Sets up the greenDAO schema, which here holds only the CITY table. The helpers create the table
 * on a new database, and DevOpenHelper drops and recreates it on upgrade, discarding the stored
 * rows. A DaoMaster wraps an open database, registers CityDao's configuration, and hands out
 * DaoSessions that share that database.
 */
package com.pelnotro.eyeScope.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotro.eyeScope.util.Logger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Creates and drops the tables; provides OpenHelper and DevOpenHelper.
 */
public class DaoMaster extends AbstractDaoMaster {
    /** The schema version of this database. */
    public static final int SCHEMA_VERSION = 1014;

    /**
     * 创建时建立所有表的 {@link SQLiteOpenHelper}，子类需实现 onUpgrade。
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the file,
            // calling onCreate for a new file and onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.getInstance().debug(DaoMaster.class, "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * 底层升级的时候会删除表 {@link OpenHelper} that re-creates the schema in {@link #onUpgrade(SQLiteDatabase, int, int)}.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.getInstance().debug(DaoMaster.class, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS, then onCreate recreates without IF NOT EXISTS; DataBaseManager
            // refills the emptied table on its next getInstance.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CityDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CityDao.dropTable(db, ifExists);
    }

    public DaoSession newSession() {
        // Session scope caches entities per session, so each new session starts with an empty
        // cache.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
