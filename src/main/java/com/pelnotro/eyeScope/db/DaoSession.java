package com.pelnotro.eyeScope.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnotro.eyeScope.bean.City;

import i.a.a.c;
import i.a.a.k.d_2;
import i.a.a.l.a;

import java.util.Map;

/**
 * 持有 {@link CityDao} 的会话。
 */
public class DaoSession extends c {
    private final a cityDaoConfig;
    private final CityDao cityDao;

    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends i.a.a.a<?, ?>>, a>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session keeps its own copy and identity scope rather than
        // altering the shared master config.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.a(type);

        cityDao = new CityDao(cityDaoConfig, this);

        registerDao(City.class, cityDao);
    }
    
    public void clear() {
        // Empties this session's identity scope, so later reads load entities again from the
        // database.
        cityDaoConfig.a().clear();
    }

    public CityDao getCityDao() {
        return cityDao;
    }

}
