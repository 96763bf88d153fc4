/*
 * Holds one CityDao per session, built from a clone of the master's config so that each session
 * gets its own identity scope; clear() empties only that cache, not the table.
 */
package com.pelnotro.eyeScope.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnotro.eyeScope.bean.City;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 持有 {@link CityDao} 的会话。
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig cityDaoConfig;
    private final CityDao cityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's shared config and
        // from other sessions.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        cityDao = new CityDao(cityDaoConfig, this);

        registerDao(City.class, cityDao);
    }
    
    public void clear() {
        cityDaoConfig.getIdentityScope().clear();
    }

    public CityDao getCityDao() {
        return cityDao;
    }

}
