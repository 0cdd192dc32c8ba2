/*
 * Defines the greenDAO master for the telemetry database. It creates and drops the four telemetry
 * tables, registers one DAO class per table so each gets a shared DaoConfig, and hands out
 * sessions built from those configs. The nested open helpers tie table creation and upgrade to
 * SCHEMA_VERSION through SQLiteOpenHelper, and the master must be built on the database that a
 * helper opened.
 */
package com.zalnolin.fmslib.telemetry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryComponentFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryDetailFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryEntryFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryItemFactory;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DBTelemetryMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster. Raising it makes SQLiteOpenHelper
     * call onUpgrade on an existing database, which with DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FMSTelemetryDetailFactory.createTable(db, ifNotExists);
        FMSTelemetryItemFactory.createTable(db, ifNotExists);
        FMSTelemetryComponentFactory.createTable(db, ifNotExists);
        FMSTelemetryEntryFactory.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FMSTelemetryDetailFactory.dropTable(db, ifExists);
        FMSTelemetryItemFactory.dropTable(db, ifExists);
        FMSTelemetryComponentFactory.dropTable(db, ifExists);
        FMSTelemetryEntryFactory.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so every concrete helper must decide how an older database is
     * brought to SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls onCreate only for a new database, so tables are created
            // without IF NOT EXISTS; a table that already existed would make this throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop pass even when some tables are missing, and onCreate then
            // rebuilds all four empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DBTelemetryMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig into daoConfigMap. DBTelemetrySession reads all
        // four entries from that map, so a DAO left out here breaks session creation.
        registerDaoClass(FMSTelemetryComponentFactory.class);
        registerDaoClass(FMSTelemetryDetailFactory.class);
        registerDaoClass(FMSTelemetryItemFactory.class);
        registerDaoClass(FMSTelemetryEntryFactory.class);
    }
    
    public DBTelemetrySession newSession() {
        return new DBTelemetrySession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DBTelemetrySession newSession(IdentityScopeType type) {
        return new DBTelemetrySession(db, type, daoConfigMap);
    }
    
}
