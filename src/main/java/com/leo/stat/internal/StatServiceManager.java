/*
 * Holds the process-wide stat manager. init builds it on the main thread, prepares the global data
 * store, optionally starts the default service, and then builds each requested instance. An
 * instance that fails to build is replaced by a shared null-object service chosen by builder type,
 * so callers still get a usable object. Successful builds are also recorded by name.
 */
package com.leo.stat.internal;

import android.content.Context;

import com.leo.stat.RealtimeStatServiceInstance;
import com.leo.stat.StatService;
import com.leo.stat.StatServiceInstance;
import com.leo.stat.TimingStatServiceInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A manager for stat service instances, default stat services and a registry of stat instances by name
 */
public class StatServiceManager {
    /**
     * Replaced on every init call and null until the first one.
     */
    private static StatServiceManager instance = null;

    /**
     * Maps builder name to built instance. Failed builds are not added, and a repeated name
     * overwrites the earlier entry.
     */
    private HashMap instancesByName;

    private static NullTimingStatServiceInstance nullTimingService = new NullTimingStatServiceInstance();

    private static NullRealtimeStatService nullRealtimeService = new NullRealtimeStatService();


    private DefaultStateService defaultService;

    //get the instance
    public static StatServiceManager getInstance() {

        // A missing initialization is only reported through StatLog; the field is returned anyway
        // and may still be null.
        StatLog.checkCondition(StatService.isInitialized(), StatServiceManager.class.getName(), "not initialized");

        return instance;
    }

    //initialize the instance
    public static Map init(Context context, boolean startDefaultStatService, Set instances) {

        // The static field must be assigned before createInstances runs, because that method
        // builds through the static instance.
        instance = new StatServiceManager(context, startDefaultStatService);

        return instance.createInstances(instances);
    }

    //create the default service
    private StatServiceManager(Context context, boolean startDefaultStatService) {
        StatLog.checkMainThread(StatServiceManager.class.getName(), "StatServiceManager.init");
        // The global data store is initialized before this constructor creates any service, and
        // before createInstances runs.
        DataStore.DataStoreGlobal.initialize(context);

        if (startDefaultStatService) {
            defaultService = new DefaultStateService(context);
            // A failed start is only reported; defaultService stays assigned.
            StatLog.checkCondition(defaultService.initialize(), this.getClass().getName(), "can't start default stat service");
        }

        instancesByName = new HashMap();
    }


    //create the instances
    public StatServiceInstance createInstance(StatServiceInstance.Builder instanceBuilder) {
        StatServiceInstance instance = instanceBuilder.build();

        StatLog.checkCondition(instance!=null, StatServiceManager.class.getName(), "stat service instance named " + instanceBuilder.name() + " can't be initialized");

        if (instance != null) {
            instancesByName.put(instanceBuilder.name(), instance);
        }

        // Example: a TimingStatServiceInstance.Builder whose build() returns null yields the
        // shared null timing service, while an unrecognised builder type yields null.
        if (instance == null) {
            //use an inner mock instance for null service instance
            if (TimingStatServiceInstance.Builder.class.isInstance(instanceBuilder)) {
                instance = getNullTimingService();
            } else if (RealtimeStatServiceInstance.Builder.class.isInstance(instanceBuilder)) {
                instance = getNullRealtimeService();
            } else {
                StatLog.checkCondition(false, StatServiceManager.class.getName(), "invalid instance builder");
                instance = null;
            }
        }

        return instance;
    }

    /**
     * Maps each builder's name to its result. A null set gives an empty map, and builders with
     * equal names keep only the last result.
     */
    public Map createInstances(Set instanceBuilders) {
        HashMap ret = new HashMap();

        if (instanceBuilders != null) {
            for (Iterator itr = instanceBuilders.iterator(); itr.hasNext(); ) {
                StatServiceInstance.Builder builder = (StatServiceInstance.Builder)itr.next();
                ret.put(builder.name(), instance.createInstance(builder));
            }
        }

        return ret;
    }


    public static TimingStatServiceInstance getNullTimingService() {
        return nullTimingService;
    }


    public static NullRealtimeStatService getNullRealtimeService() {
        return nullRealtimeService;
    }

    public DefaultStateService getDefaultService() {
        // defaultService is null when init ran with startDefaultStatService false; that case is
        // reported and null is returned.
        StatLog.checkCondition(defaultService != null, this.getClass().getName(), "not initialized");
        return defaultService;
    }
}
