/*
 * Maps FMSTelemetryEntry beans to FMS_TELEMETRY_ENTRY, keyed by a string IDENTIFIER that the
 * caller supplies. An entry's details live in the detail table under ENTRY_ID = IDENTIFIER, and
 * they are not part of this table's columns. The session is kept so loadAllWithDetails can reach
 * the detail DAO and attach each entry's details in memory. The list delete removes details before
 * their entries, both inside one transaction.
 */
package com.zalnolin.fmslib.telemetry.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalnolin.fmslib.telemetry.DBTelemetrySession;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryDetail;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO of table FMS_TELEMETRY_ENTRY: the recorded entries (IDENTIFIER primary key, DATE, ITEM,
 * COMPONENT). Their details are rows of FMS_TELEMETRY_DETAIL with ENTRY_ID = IDENTIFIER.
 */
public class FMSTelemetryEntryFactory extends AbstractDao<FMSTelemetryEntry, String> {

    public static final String TABLENAME = "FMS_TELEMETRY_ENTRY";

    public static class Properties {
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Item = new Property(2, String.class, "item", false, "ITEM");
        public final static Property Component = new Property(3, String.class, "component", false, "COMPONENT");
    }

    /**
     * Used only to reach the detail DAO when attaching details.
     */
    private final DBTelemetrySession daoSession;

    public FMSTelemetryEntryFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + TABLENAME
                + " (IDENTIFIER TEXT PRIMARY KEY NOT NULL, DATE TEXT, ITEM TEXT, COMPONENT TEXT)");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME);
    }

    /** Every stored entry, each with its details. */
    public List<FMSTelemetryEntry> loadAllWithDetails() {
        // For n entries this runs n + 1 queries: one for the entries and one detail query per
        // entry.
        List<FMSTelemetryEntry> entries = loadAll();
        for (FMSTelemetryEntry entry : entries) {
            // The identifier is bound as a parameter, and the list replaces whatever details the
            // bean held.
            entry.setDetails(daoSession.getFmsDetailsFactory().queryRaw("WHERE ENTRY_ID = ?", entry.getIdentifier()));
        }
        return entries;
    }

    /** Deletes the entries and their details in one transaction. */
    public void delete(List<FMSTelemetryEntry> entries) {
        // If anything throws before setTransactionSuccessful, endTransaction rolls back every
        // delete, details included.
        db.beginTransaction();
        try {
            for (FMSTelemetryEntry entry : entries) {
                // Details go first, so no detail row is left pointing at a removed identifier.
                db.delete(FMSTelemetryDetailFactory.TABLENAME, "ENTRY_ID = ?", new String[] { entry.getIdentifier() });
            }
            // deleteInTx opens its own transaction, which nests inside this one, so its deletes
            // commit only with the outer transaction.
            deleteInTx(entries);
            // Without this call, endTransaction in the finally block would roll everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected FMSTelemetryEntry readEntity(Cursor cursor, int offset) {
        return new FMSTelemetryEntry(cursor.getString(offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getString(offset + 3));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, FMSTelemetryEntry entity, int offset) {
        // Fields are refreshed in column order, from offset through offset + 3.
        entity.setIdentifier(cursor.getString(offset));
        entity.setDate(cursor.getString(offset + 1));
        entity.setItem(cursor.getString(offset + 2));
        entity.setComponent(cursor.getString(offset + 3));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FMSTelemetryEntry entity) {
        stmt.clearBindings();
        // The identifier must be non-null, because it is the NOT NULL primary key.
        stmt.bindString(1, entity.getIdentifier());
        // Array slot i goes to bind index i + 2; for example, the component at i = 2 binds to
        // index 4. Null slots stay unbound and so are stored as NULL.
        String[] values = { entity.getDate(), entity.getItem(), entity.getComponent() };
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected String updateKeyAfterInsert(FMSTelemetryEntry entity, long rowId) {
        // The key is the caller's identifier, so the SQLite row id is ignored.
        return entity.getIdentifier();
    }

    @Override
    protected String getKey(FMSTelemetryEntry entity) {
        return entity == null ? null : entity.getIdentifier();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
