/*
 * Wraps a greenDAO AbstractDao so subclasses can delete and insert entities without handling
 * exceptions. Each write catches any Exception, logs a fixed debug message and returns normally,
 * so callers cannot tell success from failure. Subclasses run their queries on the protected dao
 * field directly.
 */
package com.melnodex.duoduocartoon.dao;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public abstract class DaoHelper<K, H, T extends AbstractDao<H, K>> {
    private static final String TAG = "DaoDbHelper";
    protected T dao;

    public DaoHelper(T dao) {
        this.dao = dao;
    }

    protected void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "deleteAll error");
        }
    }

    protected void delete(H item) {
        try {
            dao.delete(item);
        } catch (Exception e) {
            Logger.d(TAG, "remove error");
        }
    }

    protected void insert(H item) {
        try {
            dao.insert(item);
        } catch (Exception e) {
            Logger.d(TAG, "insert error");
        }
    }

    protected void insert(List<H> list) {
        // An empty list returns before any transaction is opened.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        try {
            // insertInTx writes the whole list in one transaction.
            dao.insertInTx(list);
        } catch (Exception e) {
            Logger.d(TAG, "insert list error");
        }
    }
}
