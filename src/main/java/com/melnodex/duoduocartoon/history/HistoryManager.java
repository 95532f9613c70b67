/*
 * Keeps one shared HisDataHelper behind a singleton that is created when the class loads. init
 * must run first: it opens the "history.db" session through CacheDaoMaster with the application
 * context and builds the helper from that session's history dao.
 */
package com.melnodex.duoduocartoon.history;

import android.content.Context;

import com.melnodex.duoduocartoon.dao.HisDataHelper;
import com.melnodex.duoduocartoon.db.greendao.CacheDaoMaster;
import com.melnodex.duoduocartoon.db.greendao.CacheDaoSession;

/**
 * Opens the play-history database and holds its helper.
 */
public class HistoryManager {
    private static final HistoryManager instance = new HistoryManager();
    private HisDataHelper hisDataHelper;

    public static HistoryManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        CacheDaoSession session = CacheDaoMaster.openSession(context.getApplicationContext(), "history.db");
        hisDataHelper = new HisDataHelper(session.getHisDataDao(), session);
    }

    /**
     * Returns null until init has run. Each later init call opens a session again and replaces the
     * helper it returns.
     */
    public HisDataHelper getHisDataHelper() {
        return hisDataHelper;
    }
}
