/*
 * Maps CacheData entities to the CACHE_DATA table through greenDAO. createTable and dropTable
 * manage the schema, and bindValues writes an entity into an insert or update statement.
 * readEntity builds or refills an entity from a cursor row, and updateKeyAfterInsert copies the
 * new row id back. A null id is left unbound, so SQLite assigns one through AUTOINCREMENT and the
 * entity then receives it.
 */
package com.melnodex.duoduocartoon.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.duoduocartoon.model.entity.CacheData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Column order id, sRid, url must agree in four places: the Properties ordinals 0-2, the bind
 * indexes 1-3 in both bindValues, the cursor offsets in both readEntity, and createTable.
 */
public class CacheDataDao extends AbstractDao<CacheData, Long> {

    public static final String TABLENAME = "CACHE_DATA";

    /**
     * Properties of entity CacheData, with their column names.
     */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key. Each ordinal is also the offset added in
         * readEntity and readKey.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SRid = new Property(1, String.class, "sRid", false, "S_RID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    }


    public CacheDataDao(DaoConfig config) {
        super(config);
    }

    public CacheDataDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS "CACHE_DATA" (...), so calling
        // it again does not fail. CacheDaoMaster.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // S_RID is UNIQUE, so inserting a second row with the same non-null sRid fails with a
        // constraint error. Several NULL values do not clash in SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"S_RID\" TEXT UNIQUE ," + // 1: sRid
                "\"URL\" TEXT);"); // 2: url
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With true this gives DROP TABLE IF EXISTS "CACHE_DATA", which does nothing when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheData entity) {
        // Statements are reused, so without this a null field skipped below would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, so an insert gets the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sRid = entity.getSRid();
        if (sRid != null) {
            stmt.bindString(2, sRid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheData entity) {
        // Same binding order and null rules as the SQLiteStatement form.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sRid = entity.getSRid();
        if (sRid != null) {
            stmt.bindString(2, sRid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CacheData entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(CacheData entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update existing rows from changed entities by their key.
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    public CacheData readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 url comes from column
        // 2. The isNull checks keep SQL NULL as null instead of 0 for id.
        CacheData entity = new CacheData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sRid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CacheData entity, int offset) {
        // Overwrites every field of the given instance, setting null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSRid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CacheData entity, long rowId) {
        // For this INTEGER PRIMARY KEY table, rowId is the new _id, so the entity now carries its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
