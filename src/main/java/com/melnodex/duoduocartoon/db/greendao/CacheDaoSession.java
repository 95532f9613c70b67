package com.melnodex.duoduocartoon.db.greendao;

import com.melnodex.duoduocartoon.model.entity.CartoonInfo;
import com.melnodex.duoduocartoon.model.entity.CacheData;

import h.a.a.c_2;
import h.a.a.n.d_2;

import java.util.Map;

public class CacheDaoSession extends c_2 {
    private final h.a.a.o.a cacheDataScope;
    private final h.a.a.o.a hisDataScope;

    private final CacheDataDao cacheDataDao;
    private final HisDataDao hisDataDao;

    /**
     * A DAO class missing from designedBMap makes get return null, and clone then throws.
     */
    public CacheDaoSession(h.a.a.m.a db, d_2 type, Map<Class<? extends h.a.a.a<?, ?>>, h.a.a.o.a> designedBMap) {
        super(db);
        // type is applied to this session's clone, not to the map's entry.
        cacheDataScope = designedBMap.get(CacheDataDao.class).clone();
        cacheDataScope.d(type);
        hisDataScope = designedBMap.get(HisDataDao.class).clone();
        hisDataScope.d(type);
        cacheDataDao = new CacheDataDao(cacheDataScope, this);
        hisDataDao = new HisDataDao(hisDataScope, this);
        m(CacheData.class, cacheDataDao);
        // HisDataDao is registered under CartoonInfo.
        m(CartoonInfo.class, hisDataDao);
    }

    /**
     * Affects only the two scopes held by this session.
     */
    public void clearIdentityScopes() {
        cacheDataScope.a();
        hisDataScope.a();
    }

    public CacheDataDao getCacheDataDao() {
        return cacheDataDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

}
