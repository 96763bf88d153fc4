/*
 * Opens the eyeScope-db database, keeps its CityDao in static fields, fills the CITY table from
 * CityLoader when it is empty, and answers city queries. getInstance must run before any query
 * method, because they read the static dao it sets.
 */
package com.pelnotro.eyeScope.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotro.eyeScope.bean.City;
import com.pelnotro.eyeScope.util.CityLoader;

import java.util.List;

public class DataBaseManager {

    private static Context context;

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private static CityDao cityDao;
    private static SQLiteDatabase db;
    private static DataBaseManager cityManager = new DataBaseManager();
    private static String dbName = "eyeScope-db";

    private DataBaseManager() {
    }

    private static void addDataToDB() {
        try {
            List<City> list = CityLoader.loadCities(context);
            if (list != null) {
                // insertInTx writes the whole list in one transaction; load or insert errors are
                // printed and dropped, leaving the table to be filled on a later start.
                cityDao.insertInTx(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DataBaseManager(Context context) {

    }


    /**
     * Each call reopens the helper, replaces db, master, session and dao, and starts another fill
     * thread, yet always returns the same instance.
     */
    public static DataBaseManager getInstance(Context con) {
        DataBaseManager.context = con;

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(DataBaseManager.context, dbName, null);
        db = helper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        cityDao = daoSession.getCityDao();

        initLocalData(DataBaseManager.context);

        return cityManager;
    }

    /**
     * @desp 初始化城市数据
     */

    private static void initLocalData(Context context) {
        new Thread() {
            public void run() {
                // Locking the class makes the count check and the insert one step, so two fill
                // threads from repeated getInstance calls cannot both see 0 and insert twice.
                synchronized (DataBaseManager.class) {
                    long count = cityDao.count();
                    if (count == 0) {
                        addDataToDB();
                    }
                }
            }
        }.start();
    }


    /**
     * 通过City的name查询实体
     *
     * @param cityName locationCity
     * @return modle
     */

    public City getCityBycityName(String cityName) {
        // unique() gives null when no city matches and throws when several share the name.
        return cityDao.queryBuilder().where(CityDao.Properties.CityName.eq(cityName)).unique();
    }

    /**
     * 获取省份
     *
     * @return modle
     */

    public List<City> getPro() {
        // Rows at level "1", sorted by name.
        return cityDao.queryBuilder().where(CityDao.Properties.CityLevel.eq("1"))
                .orderAsc(CityDao.Properties.CityName).list();
    }

    /**
     * 获取下级城市
     *
     * @return modle
     */

    public List<City> getSubCity(String cityParentCode) {
        // Children are the rows whose parent code equals the given code, sorted by name.
        return cityDao.queryBuilder().where(CityDao.Properties.CityParentCode.eq(cityParentCode))
                .orderAsc(CityDao.Properties.CityName).list();
    }
}
