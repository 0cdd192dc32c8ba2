/*
 * Maps FMSTelemetryComponent beans to the one-column table FMS_TELEMETRY_COMPONENT, where NAME is
 * both the only column and the primary key. greenDAO calls bindValues to write a bean and
 * readEntity or readKey to build one from a cursor. Schema code calls the static createTable and
 * dropTable with an open database. loadComponentByName lets callers check whether a name is
 * already stored before adding it.
 */
package com.zalnolin.fmslib.telemetry.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalnolin.fmslib.telemetry.DBTelemetrySession;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryComponent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO of table FMS_TELEMETRY_COMPONENT: the known telemetry component names (NAME, primary key).
 */
public class FMSTelemetryComponentFactory extends AbstractDao<FMSTelemetryComponent, String> {

    public static final String TABLENAME = "FMS_TELEMETRY_COMPONENT";

    public static class Properties {
        /**
         * Ordinal 0 is the column's position, matching the cursor offset in readEntity and bind
         * index 1 in bindValues; true marks it as the primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
    }

    public FMSTelemetryComponentFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again is a no-op rather than an SQL error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + TABLENAME + " (NAME TEXT PRIMARY KEY NOT NULL)");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME);
    }

    /** The stored row of this name, or null. */
    public FMSTelemetryComponent loadComponentByName(String name) {
        // The name is bound as a parameter, not spliced into the SQL; since NAME is the primary
        // key, at most one row can match.
        List<FMSTelemetryComponent> found = queryRaw("WHERE NAME = ?", name);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    protected FMSTelemetryComponent readEntity(Cursor cursor, int offset) {
        return new FMSTelemetryComponent(cursor.getString(offset));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    /**
     * Nothing to refresh, because the key is the whole row.
     */
    @Override
    protected void readEntity(Cursor cursor, FMSTelemetryComponent entity, int offset) {
        // The name is the whole row and never changes.
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FMSTelemetryComponent entity) {
        stmt.clearBindings();
        // The name must not be null, because the column is NOT NULL and bindString rejects null.
        stmt.bindString(1, entity.getName());
    }

    @Override
    protected String updateKeyAfterInsert(FMSTelemetryComponent entity, long rowId) {
        // The key is the name itself, so the SQLite row id is not used.
        return entity.getName();
    }

    @Override
    protected String getKey(FMSTelemetryComponent entity) {
        return entity == null ? null : entity.getName();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
