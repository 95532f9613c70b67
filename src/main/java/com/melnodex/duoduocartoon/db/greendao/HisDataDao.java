/*
 * greenDAO mapping of CartoonInfo to the HIS_DATA table. Properties, createTable, bindValues and
 * readEntity share one column order with the key first, so a column index in one must match the
 * others. RID is unique with REPLACE on conflict, so inserting an item already in the history
 * swaps its row for the new one, which carries the new play time.
 */
package com.melnodex.duoduocartoon.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.duoduocartoon.db.entity.CartoonInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of the play history (entity CartoonInfo). One row per item: recording an item again
 * replaces its row, so the new play time counts.
 */
public class HisDataDao extends AbstractDao<CartoonInfo, Long> {

    public static final String TABLENAME = "HIS_DATA";

    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor offsets that readEntity adds to its base; the bind
         * indexes are one higher.
         */
        public final static Property Key = new Property(0, Long.class, "key", true, "_id");
        public final static Property Rid = new Property(1, int.class, "rid", false, "RID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ResType = new Property(3, String.class, "resType", false, "RES_TYPE");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Starpic = new Property(6, String.class, "starpic", false, "STARPIC");
        public final static Property HisType = new Property(7, int.class, "hisType", false, "HIS_TYPE");
        public final static Property RootId = new Property(8, int.class, "rootId", false, "ROOT_ID");
        public final static Property CreateTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
    }

    public HisDataDao(DaoConfig config) {
        super(config);
    }

    public HisDataDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating a table that already exists is then a no-op
        // instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With RID UNIQUE ON CONFLICT REPLACE, inserting rid 5 again deletes the old row and
        // inserts the new one, which gets a fresh _id larger than any used before, since
        // AUTOINCREMENT never reuses ids.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"RID\" INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE ," +
                "\"NAME\" TEXT,\"RES_TYPE\" TEXT,\"COVER\" TEXT,\"URL\" TEXT,\"STARPIC\" TEXT," +
                "\"HIS_TYPE\" INTEGER NOT NULL ,\"ROOT_ID\" INTEGER NOT NULL ,\"CREATE_TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CartoonInfo entity) {
        // Wraps the raw SQLite statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CartoonInfo e) {
        // Clearing first leaves a null field unbound, so it is written as NULL rather than as the
        // previous row's value.
        stmt.clearBindings();
        // A null key leaves _id unbound, so SQLite assigns the row id.
        if (e.getKey() != null) stmt.bindLong(1, e.getKey());
        stmt.bindLong(2, e.getId());
        bindString(stmt, 3, e.getName());
        bindString(stmt, 4, e.getType());
        bindString(stmt, 5, e.getCover());
        bindString(stmt, 6, e.getUrl());
        bindString(stmt, 7, e.getStarpic());
        stmt.bindLong(8, e.getHisType());
        stmt.bindLong(9, e.getRootId());
        stmt.bindLong(10, e.getPlayedTime());
    }

    /**
     * Binds only non-null strings; the null case relies on the clearBindings call above.
     */
    private static void bindString(DatabaseStatement stmt, int i, String s) {
        if (s != null) stmt.bindString(i, s);
    }

    @Override
    public Long getKey(CartoonInfo entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getKey() : null;
    }

    @Override
    public boolean hasKey(CartoonInfo entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public CartoonInfo readEntity(Cursor c, int o) {
        // o is the key column; with o = 0, rid is read at 1 and createTime at 9.
        return new CartoonInfo(readKey(c, o), c.getInt(o + 1), c.getString(o + 2), c.getString(o + 3),
                c.getString(o + 4), c.getString(o + 5), c.getString(o + 6), c.getInt(o + 7),
                c.getInt(o + 8), c.getLong(o + 9));
    }

    @Override
    public void readEntity(Cursor c, CartoonInfo entity, int o) {
        // Refreshing an existing entity from a cursor always throws; only the readEntity overload
        // that builds a new entity works.
        throw new UnsupportedOperationException("CartoonInfo rows are read whole");
    }

    @Override
    protected final Long updateKeyAfterInsert(CartoonInfo entity, long rowId) {
        // The new row id goes back into the entity, so later updates and deletes by key reach this
        // row.
        entity.setKey(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
