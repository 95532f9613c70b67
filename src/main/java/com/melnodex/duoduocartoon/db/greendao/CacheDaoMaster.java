package com.melnodex.duoduocartoon.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class CacheDaoMaster extends AbstractDaoMaster {
    /**
     * onUpgrade below drops both tables and recreates them, so no rows survive a change of this number.
     */
    public final static int SCHEMA_VERSION = 2;

    public static void createAllTables(Database db, boolean ifNotExists) {
        CacheDataDao.createTable(db, ifNotExists);
        HisDataDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CacheDataDao.dropTable(db, ifExists);
        HisDataDao.dropTable(db, ifExists);
    }

    public static CacheDaoSession openSession(Context context, String dbName) {
        // Sessions from here always use DropAllOpenHelper, so they are subject to the
        // drop-everything upgrade.
        Database db = new DropAllOpenHelper(context, dbName).getWritableDb();
        CacheDaoMaster master = new CacheDaoMaster(db);
        CacheDaoSession session = master.newSession();
        return session;
    }

    public CacheDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public CacheDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // CacheDaoSession looks up both classes in daoConfigMap. A DAO not registered here makes that lookup
        // return null, and the session constructor then throws.
        registerDaoClass(CacheDataDao.class);
        registerDaoClass(HisDataDao.class);
    }

    @Override
    public CacheDaoSession newSession() {
        return new CacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CacheDaoSession newSession(IdentityScopeType type) {
        return new CacheDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is first created.
     */
    public static abstract class CreateTablesOpenHelper extends DatabaseOpenHelper {
        public CreateTablesOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateTablesOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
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
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even when a table is missing. onCreate then recreates
            // both tables with ifNotExists false.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
