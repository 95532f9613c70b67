/*
 * Stores and looks up CacheData rows keyed by an srid string, building the entity from a key/value
 * pair and leaving insertion to the base helper.
 */
package com.melnodex.duoduocartoon.dao;

import com.melnodex.duoduocartoon.model.entity.CacheData;
import com.melnodex.duoduocartoon.db.greendao.CacheDataDao;

public class CacheDataHelper extends DaoHelper<Long, CacheData, CacheDataDao> {
    public CacheDataHelper(CacheDataDao dao) {
        super(dao);
    }

    public CacheData findBySrid(String srid) {
        // greenDAO's unique() gives null when no row matches and throws when several do; insert
        // does not stop the same key being stored twice.
        return dao.queryBuilder().where(CacheDataDao.Properties.SRid.eq(srid)).unique();
    }

    public void insert(String key, String value) {
        CacheData data = new CacheData();
        data.setSRid(key);
        data.setUrl(value);
        insert(data);
    }
}
