/*
 * Builds a greenDAO session that holds one DAO for CacheData and one for CartoonInfo. The
 * constructor clones each DaoConfig from the map that CacheDaoMaster.newSession passes in and
 * gives each clone its own identity scope of the requested type. It then creates both DAOs and
 * registers them by entity class. clearIdentityScopes empties both scopes.
 */
package com.melnodex.duoduocartoon.db.greendao;

import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.model.entity.CacheData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class CacheDaoSession extends AbstractDaoSession {
    private final DaoConfig cacheDataScope;
    private final DaoConfig hisDataScope;

    private final CacheDataDao cacheDataDao;
    private final HisDataDao hisDataDao;

    public CacheDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> designedBMap) {
        super(db);
        // Each session clones the config, so sessions built from one master keep separate entity
        // caches.
        cacheDataScope = designedBMap.get(CacheDataDao.class).clone();
        cacheDataScope.initIdentityScope(type);
        hisDataScope = designedBMap.get(HisDataDao.class).clone();
        hisDataScope.initIdentityScope(type);
        cacheDataDao = new CacheDataDao(cacheDataScope, this);
        hisDataDao = new HisDataDao(hisDataScope, this);
        registerDao(CacheData.class, cacheDataDao);
        // Session calls for CartoonInfo entities are routed to HisDataDao.
        registerDao(CartoonInfo.class, hisDataDao);
    }

    public void clearIdentityScopes() {
        cacheDataScope.clearIdentityScope();
        hisDataScope.clearIdentityScope();
    }

    public CacheDataDao getCacheDataDao() {
        return cacheDataDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

}
