/*
 * Builds one DAO per telemetry table for a single unit of work, each on its own copy of the
 * master's DaoConfig, so its identity cache belongs to this session alone. The DAOs are registered
 * by entity class so the generic AbstractDaoSession methods route each entity to its table, and
 * typed getters expose them to callers. clear empties the four caches without touching stored
 * rows.
 */
package com.zalnolin.fmslib.telemetry;

import android.database.sqlite.SQLiteDatabase;

import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryComponentFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryDetailFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryEntryFactory;
import com.zalnolin.fmslib.telemetry.telemetry.FMSTelemetryItemFactory;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryComponent;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryDetail;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryEntry;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DBTelemetrySession extends AbstractDaoSession {

    /**
     * Kept only so clear can reach each DAO's identity scope after construction.
     */
    private final DaoConfig entryFactoryConfig;
    private final DaoConfig detailFactoryConfig;
    private final DaoConfig itemFactoryConfig;
    private final DaoConfig componentFactoryConfig;

    private final FMSTelemetryEntryFactory fmsEntryFactory;
    private final FMSTelemetryDetailFactory fmsDetailsFactory;
    private final FMSTelemetryItemFactory fmsItemFactory;
    private final FMSTelemetryComponentFactory fmsComponetFactory;
    
    public DBTelemetrySession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
                DaoConfig> daoConfigMap) {
        super(db);

        // The map belongs to the master and is shared by every session it opens, so the config is
        // cloned before a scope is attached. A DAO class missing from the map fails here with a
        // NullPointerException.
        entryFactoryConfig = daoConfigMap.get(FMSTelemetryEntryFactory.class).clone();
        // With IdentityScopeType.Session each DAO caches loaded entities by key. clear needs a
        // type other than None, because None creates no scope.
        entryFactoryConfig.initIdentityScope(type);
        
        fmsEntryFactory = new FMSTelemetryEntryFactory(entryFactoryConfig, this);
        
        detailFactoryConfig = daoConfigMap.get(FMSTelemetryDetailFactory.class).clone();
        detailFactoryConfig.initIdentityScope(type);
        
        fmsDetailsFactory = new FMSTelemetryDetailFactory(detailFactoryConfig, this);
        
        itemFactoryConfig = daoConfigMap.get(FMSTelemetryItemFactory.class).clone();
        itemFactoryConfig.initIdentityScope(type);
        
        fmsItemFactory = new FMSTelemetryItemFactory(itemFactoryConfig, this);

        componentFactoryConfig = daoConfigMap.get(FMSTelemetryComponentFactory.class).clone();
        componentFactoryConfig.initIdentityScope(type);
        
        fmsComponetFactory = new FMSTelemetryComponentFactory(componentFactoryConfig, this);
        
        // Maps each entity class to its DAO, which AbstractDaoSession uses when an entity is
        // passed to insert, update, delete or load calls on the session itself.
        registerDao(FMSTelemetryComponent.class, fmsComponetFactory);
        registerDao(FMSTelemetryItem.class, fmsItemFactory);
        registerDao(FMSTelemetryDetail.class, fmsDetailsFactory);
        registerDao(FMSTelemetryEntry.class, fmsEntryFactory);
    }
    
    /**
     * Drops cached objects only, so later loads in this session read fresh rows from the database.
     */
    public void clear() {
        entryFactoryConfig.getIdentityScope().clear();
        detailFactoryConfig.getIdentityScope().clear();
        componentFactoryConfig.getIdentityScope().clear();
        itemFactoryConfig.getIdentityScope().clear();
    }

    public FMSTelemetryEntryFactory getFmsEntryFactory() {
        return fmsEntryFactory;
    }

    public FMSTelemetryDetailFactory getFmsDetailsFactory() {
        return fmsDetailsFactory;
    }

    public FMSTelemetryItemFactory getFmsItemFactory() {
        return fmsItemFactory;
    }

    public FMSTelemetryComponentFactory getFmsComponetFactory() {
        return fmsComponetFactory;
    }
    
    
    
}
