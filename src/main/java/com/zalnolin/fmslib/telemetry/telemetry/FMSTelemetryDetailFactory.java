/*
 * Maps FMSTelemetryDetail beans to FMS_TELEMETRY_DETAIL, where each row is one key and value tied
 * to an entry through ENTRY_ID. On insert, SQLite assigns the AUTOINCREMENT _id, and
 * updateKeyAfterInsert writes it back into the bean so later updates and deletes by key find the
 * row. The entry DAO reads and deletes these rows by ENTRY_ID rather than by _id.
 */
package com.zalnolin.fmslib.telemetry.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalnolin.fmslib.telemetry.DBTelemetrySession;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of table FMS_TELEMETRY_DETAIL: the details of the entries (_id, ENTRY_ID, KEY, VALUE).
 */
public class FMSTelemetryDetailFactory extends AbstractDao<FMSTelemetryDetail, Long> {

    public static final String TABLENAME = "FMS_TELEMETRY_DETAIL";

    public static class Properties {
        /**
         * Each ordinal is the column's position: cursor offset + n when reading, bind index n + 1
         * when writing.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EntryId = new Property(1, String.class, "entryId", false, "ENTRY_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }

    public FMSTelemetryDetailFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ENTRY_ID is required, while KEY and VALUE may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + TABLENAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ENTRY_ID TEXT NOT NULL, KEY TEXT, VALUE TEXT)");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME);
    }

    @Override
    protected FMSTelemetryDetail readEntity(Cursor cursor, int offset) {
        // isNull is checked first so a NULL _id gives a null Long rather than whatever getLong
        // returns for NULL.
        return new FMSTelemetryDetail(cursor.isNull(offset) ? null : cursor.getLong(offset), cursor.getString(offset + 1),
                cursor.getString(offset + 2), cursor.getString(offset + 3));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, FMSTelemetryDetail entity, int offset) {
        // Only the id is refreshed, because the bean has no setters for its other fields.
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FMSTelemetryDetail entity) {
        // Clearing first leaves every index not bound below as NULL rather than holding a value
        // from an earlier use of the statement.
        stmt.clearBindings();
        // A bean without an id leaves _id unbound, so SQLite picks the next id on insert.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // entryId must be non-null, matching the NOT NULL column and bindString's refusal of null.
        stmt.bindString(2, entity.getEntryId());
        bindNullable(stmt, 3, entity.getKey());
        bindNullable(stmt, 4, entity.getValue());
    }

    /**
     * A null value is skipped, so after clearBindings that column is stored as NULL.
     */
    private static void bindNullable(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(FMSTelemetryDetail entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the insert's row id is the new _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FMSTelemetryDetail entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
