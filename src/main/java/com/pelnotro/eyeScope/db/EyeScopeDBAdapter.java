/*
 * Stores and reads the app's local SQLite data in four tables: record rows tied to a file path,
 * city rows, dictionary rows and search history. The nested SQLiteOpenHelper creates the tables
 * and a city-code index on first open, and drops and recreates all of them when DATABASE_VERSION
 * rises. Every public method that touches the database builds a fresh helper, opens a writable
 * connection, runs one query, insert or delete, then closes that connection and the shared
 * DBHelper field before returning. Query methods copy cursor rows into Citys or Dicts beans or
 * strings, except the record queries, which return the Cursor itself.
 */
package com.pelnotro.eyeScope.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelnotro.eyeScope.bean.Citys;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.util.Logger;

import java.util.ArrayList;

/**
 * Callers only construct it with a Context; no open or close call is needed between method calls,
 * since each method opens and closes its own connection.
 */
public class EyeScopeDBAdapter {

	// 基础数据
	static final String KEY_ROWID = "_id";
	/**
	 * Column that getAllNewRecordsById filters on; its table definition gives it no type.
	 */
	static final String KEY_RECORDID = "recordId";
	static final String KEY_DOCTORID = "doctorId";
	static final String KEY_FILEPATH = "filePath";
	static final String KEY_CREATEDATE = "createDate";
	static final String KEY_TYPE = "type";
	static final String KEY_ATTRID = "attrId";
	static final String KEY_STATUS = "status";
	static final String KEY_INPUTFILEPATH = "inputFilePath";

	// Dicts 数据
	static final String KEY_DICTS_ROWID = "_id";
	static final String KEY_DICTS_ID = "dictId";
	static final String KEY_DICTS_KEY = "dictKey";
	static final String KEY_DICTS_VALUE = "dictValue";
	static final String KEY_DICTS_DESC = "dictDesc";
	/**
	 * Holds the column name parentId, which getDictsByDictParentId filters on and insertDicts
	 * fills from getParentId().
	 */
	static final String KEY_DICTS_PATIENTID = "parentId";
	static final String KEY_DICTS_MEMO = "memo";

	// Citys 数据
	static final String KEY_CITY_ROWID = "_id";
	static final String KEY_CITY_ID = "cityId";
	static final String KEY_CITY_CODE = "cityCode";
	static final String KEY_CITY_PARENT_CODE = "cityParentCode";
	static final String KEY_CITY_NAME = "cityName";
	static final String KEY_CITY_LEVEL = "cityLevel";
	static final String KEY_FULL_NAME = "fullName";

	/**
	 * Both search history columns are text, so ordering by createTime compares strings character
	 * by character, not numbers.
	 */
	static final String KEY_SRARCH_HISTORY_ROWID = "_id";
	static final String KEY_SRARCH_HISTORY_VALUE = "value";
	static final String KEY_SRARCH_HISTORY_TIME = "createTime";

	/**
	 * Every DatabaseHelper built in this class passes this name, so all of them open the same
	 * database file.
	 */
	static final String DATABASE_NAME = "EyeScope_db";

	// 本地资料表
	static final String DATABASE_TABLE_NewRecords = "new_records_data";

	// 基础数据表
	static final String DATABASE_TABLE_DICTS = "dicts";
	// 城市表
	static final String DATABASE_TABLE_CITYS = "citys";

	// 搜索记录
	static final String DATABASE_TABLE_SRARCH_HISTORY = "search_history";

	/**
	 * Raising this number makes the next open call onUpgrade, which deletes every stored row in
	 * all four tables.
	 */
	static final int DATABASE_VERSION = 4;

	/**
	 * _id uses AUTOINCREMENT, so SQLite does not reuse the id of a deleted record; the not-null
	 * columns make an insert with a null doctorId, filePath, createDate, type, attrId or status
	 * fail.
	 */
	static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE_NewRecords
			+ "( _id integer primary key autoincrement, " + KEY_RECORDID
			+ " ," + KEY_DOCTORID + " text not null," + KEY_FILEPATH
			+ " text not null," + KEY_CREATEDATE + " text not null," + KEY_TYPE
			+ " text not null," + KEY_ATTRID + " text not null," + KEY_STATUS
			+ " text not null" + ")";

	/**
	 * _id here is a plain integer primary key without AUTOINCREMENT because insertDicts supplies
	 * it from the bean; inserting a second row with an existing _id fails.
	 */
	static final String DATABASE_CREATE_DICTS = "create table "
			+ DATABASE_TABLE_DICTS + "( _id integer primary key , "
			+ KEY_DICTS_ID + " integer," + KEY_DICTS_KEY + " text,"
			+ KEY_DICTS_VALUE + " text," + KEY_DICTS_DESC + " text,"
			+ KEY_DICTS_MEMO + " text," + KEY_DICTS_PATIENTID + " text" + ")";


	/**
	 * Every column except cityId is not null, so a Citys bean with any null code, name, level or
	 * full name cannot be inserted.
	 */
	static final String DATABASE_CREATE_CITYS = "create table "
			+ DATABASE_TABLE_CITYS + "( _id integer primary key autoincrement, "
			+ KEY_CITY_ID + " integer," + KEY_CITY_CODE + " text not null,"
			+ KEY_CITY_PARENT_CODE + " text not null," + KEY_CITY_NAME
			+ " text not null," + KEY_CITY_LEVEL + " text not null,"
			+ KEY_FULL_NAME + " text not null" + ")";

	/**
	 * Must run after DATABASE_CREATE_CITYS, since the index refers to the citys table.
	 */
	static final String DATABASE_CREATE_INDEX = "create index indx_city_code on "
			+ DATABASE_TABLE_CITYS + "(" + KEY_CITY_CODE + ")";

	/**
	 * Each search is stored as a new row; repeated values are merged only when getSearchHistory
	 * reads them.
	 */
	static final String DATABASE_CREATE_SRARCH_HISTORY = "create table "
			+ DATABASE_TABLE_SRARCH_HISTORY
			+ "( _id integer primary key autoincrement, "
			+ KEY_SRARCH_HISTORY_VALUE + " text," + KEY_SRARCH_HISTORY_TIME
			+ " text" + ")";
	

	/**
	 * Passes the shared name and version, so Android calls onCreate for a missing file and
	 * onUpgrade when the stored version is older.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Statements run in order and the first SQLException skips the rest; because it is
			// only printed, onCreate returns normally and the file is still marked at
			// DATABASE_VERSION with later tables absent.
			try {

				db.execSQL(DATABASE_CREATE);
				db.execSQL(DATABASE_CREATE_CITYS);
				db.execSQL(DATABASE_CREATE_INDEX);

				db.execSQL(DATABASE_CREATE_DICTS);				
				db.execSQL(DATABASE_CREATE_SRARCH_HISTORY);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Logs both versions; for example, opening a version 3 file with version 4 arrives
			// here as oldVersion 3, newVersion 4.
			Logger.getInstance().debug(
					EyeScopeDBAdapter.class,
					"Upgrading database from version " + oldVersion + "to "
							+ newVersion + ", which will destroy all old data");

			// Drops all four tables, including local records, before onCreate rebuilds them empty;
			// IF EXISTS keeps this working when onCreate had stopped early.
			db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_NewRecords);
			db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_CITYS);

			db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_DICTS);
			db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_SRARCH_HISTORY);
			onCreate(db);
		}
	}

	/**
	 * Built in the constructor and only ever closed by the methods below; the queries themselves
	 * run on separate helpers.
	 */
	private DatabaseHelper DBHelper;

	final Context context;

	public EyeScopeDBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// 删除所有城市数据
	public void deleteCitys() {
		// Each call uses its own helper, so no connection stays open between calls.
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.delete(DATABASE_TABLE_CITYS, null, null);
		db.close();
		DBHelper.close();
	}

	// 删除所有基础数据
	public void deleteDicts() {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.delete(DATABASE_TABLE_DICTS, null, null);
		db.close();
		DBHelper.close();
	}

	public boolean deleteNewRecordsByFilePath(String filePath) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Returns true only when at least one row was deleted; String.valueOf turns a null path
		// into the text "null", which matches only rows holding that text.
		boolean result = db.delete(
				DATABASE_TABLE_NewRecords,
				KEY_FILEPATH + "=?",
				new String[] { String.valueOf(filePath) }) > 0;
		db.close();
		DBHelper.close();
		return result;
	}

	public boolean deleteNewRecordsById(String rowId) {

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// The string id is bound as text; SQLite applies the integer column's affinity, so "5"
		// matches the row with _id 5.
		boolean result = db.delete(DATABASE_TABLE_NewRecords, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
		db.close();
		DBHelper.close();
		return result;
	}

	public void deleteSearchHistory() {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.delete(DATABASE_TABLE_SRARCH_HISTORY, null, null);
		db.close();
		DBHelper.close();
	}

	public Cursor getAllNewRecords() {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// distinct has no effect here because _id is unique in every row.
		Cursor result = db.query(true,
				DATABASE_TABLE_NewRecords, new String[] { KEY_ROWID,
						KEY_RECORDID, KEY_DOCTORID, KEY_FILEPATH,
						KEY_CREATEDATE, KEY_TYPE, KEY_ATTRID, KEY_STATUS,
						KEY_STATUS }, null, null, null, null, null, null);

		if (result != null) {
			// Leaves the cursor on the first row; on an empty table moveToFirst returns false, so
			// callers should check getCount before reading.
			result.moveToFirst();
		}

		db.close();
		DBHelper.close();
		return result;
	}
	
	public Cursor getAllNewRecordsByDoctorId(String doctorId){
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		
		// Same columns and row positioning as getAllNewRecords, limited to rows whose doctorId
		// equals the argument.
		Cursor result = db.query(
				true,
				DATABASE_TABLE_NewRecords,
				new String[] { KEY_ROWID, KEY_RECORDID, KEY_DOCTORID,
						KEY_FILEPATH, KEY_CREATEDATE, KEY_TYPE, KEY_ATTRID,
						KEY_STATUS, KEY_STATUS }, KEY_DOCTORID + "=?",
				new String[] { String.valueOf(doctorId) }, null, null, null, null);

		if (result != null) {
			result.moveToFirst();
		}
		
		db.close();
		DBHelper.close();
		return result;

	}
	
	public Cursor getAllNewRecordsById(String recordId) {
			SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
			
			// Matches on the recordId column, not on _id, so several rows can come back.
			Cursor result = db.query(
					true,
					DATABASE_TABLE_NewRecords,
					new String[] { KEY_ROWID, KEY_RECORDID, KEY_DOCTORID,
							KEY_FILEPATH, KEY_CREATEDATE, KEY_TYPE, KEY_ATTRID,
							KEY_STATUS, KEY_STATUS }, KEY_RECORDID + "=?",
					new String[] { String.valueOf(recordId) }, null, null, null, null);

			if (result != null) {
				result.moveToFirst();
			}
			
			db.close();
			DBHelper.close();
			return result;

		}
	
	public ArrayList<Citys> getCitysByDictKey(String dictKey) {
		ArrayList<Citys> dicts = new ArrayList<Citys>();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// The argument is compared with cityParentCode, so the result is the cities whose parent
		// has that code; distinct merges rows identical in all six columns since _id is not
		// selected.
		Cursor result = db.query(
				true,
				DATABASE_TABLE_CITYS,
				new String[] { KEY_CITY_ID, KEY_CITY_CODE, KEY_CITY_PARENT_CODE,
						KEY_CITY_NAME, KEY_CITY_LEVEL, KEY_FULL_NAME },
				KEY_CITY_PARENT_CODE + "=?", new String[] { dictKey },
				null, null, null, null);

		// getString indexes follow the projection order: 0 cityId through 5 fullName; an empty
		// result gives an empty list.
		if(result != null && result.moveToFirst()){
			do {
				Citys item = new Citys();
				item.setCityId(result.getString(0));
				item.setCityCode(result.getString(1));
				item.setCityParentCode(result.getString(2));
				item.setCityName(result.getString(3));
				item.setCityLevel(result.getString(4));
				item.setFullName(result.getString(5));
				dicts.add(item);
			} while (result.moveToNext());
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}

	public String getDictByDictId(String dictId,String dictValue) {
		String dicts = "";
		// Returns "" for a null or empty dictId without opening the database.
		if(TextUtils.isEmpty(dictId)){
			return dicts;
		}

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// dictValue is matched against the dictKey column; only the dictValue column is read back.
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_VALUE },
				KEY_DICTS_ID + "=? and " + KEY_DICTS_KEY + "=?", new String[] { dictId , dictValue},
				null, null, null, null);

		// 只取第一条结果
		if(result != null && result.moveToFirst()){
			dicts = result.getString(0);
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}

	public Dicts getDictByDictKey(String dictKey) {
		Dicts dicts = null;
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_ROWID, KEY_DICTS_ID, KEY_DICTS_KEY,
						KEY_DICTS_VALUE, KEY_DICTS_DESC, KEY_DICTS_MEMO, KEY_DICTS_PATIENTID },
				KEY_DICTS_KEY + "=?", new String[] { dictKey }, null, null, null,
				null);

		// A new Dicts is built for each row, so when several rows share the key the last row read
		// is returned.
		if(result != null){
			if(result.moveToFirst()){
				do {
					dicts = new Dicts();
					dicts.setId(result.getString(0));
					dicts.setDictId(result.getString(1));
					dicts.setDictKey(result.getString(2));
					dicts.setDictValue(result.getString(3));
					dicts.setDictDesc(result.getString(4));
					dicts.setMemo(result.getString(5));
					dicts.setParentId(result.getString(6));
				} while (result.moveToNext());
			} else {
				// No matching row returns null rather than an empty Dicts, so callers must
				// null-check.
				result.close();
				db.close();
				DBHelper.close();
				return null;
			}
		}	
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}

	public Dicts getDictsByDictId(String id) {
		// Created before the query but discarded when no row matches, since that branch returns
		// null.
		Dicts dicts = new Dicts();
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_ROWID, KEY_DICTS_ID, KEY_DICTS_KEY,
						KEY_DICTS_VALUE, KEY_DICTS_DESC, KEY_DICTS_MEMO, KEY_DICTS_PATIENTID },
				KEY_DICTS_ROWID + "=?", new String[] { id }, null, null, null,
				null);

		// _id is the primary key, so at most one row matches and the loop runs once or not at all.
		if (result != null) {
			if (result.moveToFirst()) {
				do {
					dicts.setId(result.getString(0));
					dicts.setDictId(result.getString(1));
					dicts.setDictKey(result.getString(2));
					dicts.setDictValue(result.getString(3));
					dicts.setDictDesc(result.getString(4));
					dicts.setMemo(result.getString(5));
					dicts.setParentId(result.getString(6));
				} while (result.moveToNext());
			} else {
				result.close();
				db.close();
				DBHelper.close();
				return null;
			}
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}
	
	/**
	 * Returns every row with this dictKey as a list, empty when none match, unlike
	 * getDictByDictKey, which keeps only one.
	 */
	public ArrayList<Dicts> getDictsByDictKey(String dictKey) {
		ArrayList<Dicts> dicts = new ArrayList<Dicts>();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_ROWID, KEY_DICTS_ID, KEY_DICTS_KEY,
						KEY_DICTS_VALUE, KEY_DICTS_DESC, KEY_DICTS_MEMO, KEY_DICTS_PATIENTID },
				KEY_DICTS_KEY + "=?", new String[] { dictKey },
				null, null, null, null);

		if(result != null && result.moveToFirst()){
			do {
				Dicts item = new Dicts();
				item.setId(result.getString(0));
				item.setDictId(result.getString(1));
				item.setDictKey(result.getString(2));
				item.setDictValue(result.getString(3));
				item.setDictDesc(result.getString(4));
				item.setMemo(result.getString(5));
				item.setParentId(result.getString(6));
				dicts.add(item);
			} while (result.moveToNext());
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}
	
	/**
	 * Filters on the parentId column; an empty list means no children, never null.
	 */
	public ArrayList<Dicts> getDictsByDictParentId(String parentId) {
		ArrayList<Dicts> dicts = new ArrayList<Dicts>();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_ROWID, KEY_DICTS_ID, KEY_DICTS_KEY,
						KEY_DICTS_VALUE, KEY_DICTS_DESC, KEY_DICTS_MEMO, KEY_DICTS_PATIENTID },
				KEY_DICTS_PATIENTID + "=?", new String[] { parentId },
				null, null, null, null);

		if(result != null && result.moveToFirst()){
			do {
				Dicts item = new Dicts();
				item.setId(result.getString(0));
				item.setDictId(result.getString(1));
				item.setDictKey(result.getString(2));
				item.setDictValue(result.getString(3));
				item.setDictDesc(result.getString(4));
				item.setMemo(result.getString(5));
				item.setParentId(result.getString(6));
				dicts.add(item);
			} while (result.moveToNext());
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}
	
	/**
	 * Like getDictByDictKey: the last matching row wins and no match returns null.
	 */
	public Dicts getDictsByDictValue(String dictValue) {
		Dicts dicts = null;
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor result = db.query(
				true,
				DATABASE_TABLE_DICTS,
				new String[] { KEY_DICTS_ROWID, KEY_DICTS_ID, KEY_DICTS_KEY,
						KEY_DICTS_VALUE, KEY_DICTS_DESC, KEY_DICTS_MEMO, KEY_DICTS_PATIENTID },
				KEY_DICTS_VALUE + "=?", new String[] { dictValue }, null, null, null,
				null);

		if(result != null){
			if(result.moveToFirst()){
				do {
					dicts = new Dicts();
					dicts.setId(result.getString(0));
					dicts.setDictId(result.getString(1));
					dicts.setDictKey(result.getString(2));
					dicts.setDictValue(result.getString(3));
					dicts.setDictDesc(result.getString(4));
					dicts.setMemo(result.getString(5));
					dicts.setParentId(result.getString(6));
				} while (result.moveToNext());
			} else {
				result.close();
				db.close();
				DBHelper.close();
				return null;
			}
		}
		result.close();
		db.close();
		DBHelper.close();
		return dicts;
	}

	public ArrayList<String> getSearchHistory() {
		ArrayList<String> history = new ArrayList<String>();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Groups rows by value, orders groups by their latest createTime and keeps 10; for example
		// "a" at "1" and "3" and "b" at "2" give ["a", "b"].
		Cursor result = db.query(true,
				DATABASE_TABLE_SRARCH_HISTORY,
				new String[] { KEY_SRARCH_HISTORY_VALUE }, null, null, KEY_SRARCH_HISTORY_VALUE,
				null,
				"MAX(" + KEY_SRARCH_HISTORY_TIME + ") desc" , "10");
		if(result != null && result.moveToFirst()){
			do {
				String item = result.getString(0);
				history.add(item);
			} while (result.moveToNext());
		}
		result.close();
		db.close();
		DBHelper.close();
		return history;
	}

	public void insertCitys(ArrayList<Citys> citys) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// All inserts share one transaction, so a large list is written in a single commit.
		db.beginTransaction();
		for (Citys item : citys) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_CITY_ID, item.getCityId());
			initialValues.put(KEY_CITY_CODE, item.getCityCode());
			initialValues.put(KEY_CITY_PARENT_CODE, item.getCityParentCode());
			initialValues.put(KEY_CITY_NAME, item.getCityName());
			initialValues.put(KEY_CITY_LEVEL, item.getCityLevel());
			initialValues.put(KEY_FULL_NAME, item.getFullName());
			// insert returns -1 instead of throwing on a constraint failure, so that city is
			// skipped and the loop continues.
			db.insert(DATABASE_TABLE_CITYS, null, initialValues);
		}
		// Marks the transaction successful so endTransaction commits; without it every insert
		// above would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		DBHelper.close();
	}

	public void insertDicts(ArrayList<Dicts> dicts) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.beginTransaction();
		for (Dicts item : dicts) {
			ContentValues initialValues = new ContentValues();
			// The bean's id becomes _id, so rows keep their supplied ids and getDictsByDictId can
			// find them by that value.
			initialValues.put(KEY_DICTS_ROWID, item.getId());
			initialValues.put(KEY_DICTS_ID, item.getDictId());
			initialValues.put(KEY_DICTS_KEY, item.getDictKey());
			initialValues.put(KEY_DICTS_VALUE, item.getDictValue());
			initialValues.put(KEY_DICTS_DESC, item.getDictDesc());
			initialValues.put(KEY_DICTS_MEMO, item.getMemo());
			initialValues.put(KEY_DICTS_PATIENTID, item.getParentId());
			db.insert(DATABASE_TABLE_DICTS, null, initialValues);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		DBHelper.close();
	}

	public long insertNewRecords(String recordId, String doctorId, String filePath, String createDate, String type, String attrId, String status) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RECORDID, recordId);
		initialValues.put(KEY_DOCTORID, doctorId);
		initialValues.put(KEY_FILEPATH, filePath);
		initialValues.put(KEY_CREATEDATE, createDate);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_ATTRID, attrId);
		initialValues.put(KEY_STATUS, status);

		// Returns the new row's _id, or -1 when the insert failed, for example on a null required
		// field.
		long count =  db.insert(DATABASE_TABLE_NewRecords, null,
				initialValues);
		db.close();
		DBHelper.close();
		return count;
	}

	public void insertSearchHistory(String value, String time) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SRARCH_HISTORY_VALUE, value);
		initialValues.put(KEY_SRARCH_HISTORY_TIME, time);
		// The insert result is ignored, so a failed history insert is not reported to the caller.
		db.insert(DATABASE_TABLE_SRARCH_HISTORY, null,
				initialValues);
		db.close();
		DBHelper.close();
	}
	
}
