package com.melnodex.duoduocartoon.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import h.a.a.m.a;
import h.a.a.m.g_2;
import h.a.a.n.d_2;

public class CacheDaoMaster extends h.a.a.b_2 {
    /**
     * j below drops both tables and recreates them, so no rows survive a change of this number.
     */
    public final static int SCHEMA_VERSION = 2;

    public static void createAllTables(a db, boolean ifNotExists) {
        CacheDataDao.createTable(db, ifNotExists);
        HisDataDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(a db, boolean ifExists) {
        CacheDataDao.dropTable(db, ifExists);
        HisDataDao.dropTable(db, ifExists);
    }

    public static CacheDaoSession openSession(Context context, String dbName) {
        // Sessions from here always use DropAllOpenHelper, so they are subject to the
        // drop-everything upgrade.
        a db = new DropAllOpenHelper(context, dbName).g();
        CacheDaoMaster master = new CacheDaoMaster(db);
        CacheDaoSession session = master.c();
        return session;
    }

    public CacheDaoMaster(SQLiteDatabase db) {
        this(new g_2(db));
    }

    public CacheDaoMaster(a db) {
        super(db, SCHEMA_VERSION);
        // CacheDaoSession looks up both classes in c. A DAO not registered here makes that lookup
        // return null, and the session constructor then throws.
        e(CacheDataDao.class);
        e(HisDataDao.class);
    }

    @Override
    public CacheDaoSession c() {
        return new CacheDaoSession(a_4, d_2.Session, c);
    }

    @Override
    public CacheDaoSession d(d_2 type) {
        return new CacheDaoSession(a_4, type, c);
    }

    /**
     * Creates all tables when the database is first created.
     */
    public static abstract class CreateTablesOpenHelper extends h.a.a.m.b_2 {
        public CreateTablesOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateTablesOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void h(a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: on first creation the tables must not exist yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DropAllOpenHelper extends CreateTablesOpenHelper {
        public DropAllOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void j(a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even when a table is missing. h then recreates
            // both tables with ifNotExists false.
            dropAllTables(db, true);
            h(db);
        }
    }

}
