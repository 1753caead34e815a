/*
 * In-memory store of named packages for real-time sessions, kept in a map created in
 * onBeforeStart. Creation, deletion and commits are posted to the worker handler, and
 * createPackage and deletePackage check that they run on the worker thread. Uploads of stored
 * files run on the upload handler, which also gets a flush whenever the network is available after
 * a change.
 */
package com.leo.stat.internal;

import android.content.Context;

import java.net.URL;
import java.util.HashMap;

public class PackageService extends DataStore {

    /**
     * Fixed upload settings: 10000 connect and read timeouts and 3 retries with an interval of
     * 5000. Only the URL varies.
     */
    public static class ServiceOptions implements DataStore.DataStoreConfig {
        private final URL url;

        ServiceOptions(URL url) {
            this.url = url;
        }

        @Override
        public URL getUploadUrl() {
            return url;
        }

        @Override
        public int getConnectTimeout() {
            return 10000;
        }

        @Override
        public int getReadTimeout() {
            return 10000;
        }

        @Override
        public int getRetryCount() {
            return 3;
        }

        @Override
        public int getRetryInterval() {
            return 5000;
        }
    }

    /**
     * Debug variant that shortens only the two timeouts to 3000 and keeps the retry settings.
     */
    public static class DebugServiceOptions extends ServiceOptions{

        public DebugServiceOptions(URL url) {
            super(url);
        }

        @Override
        public int getConnectTimeout() {
            return 3000;
        }

        @Override
        public int getReadTimeout() {
            return 3000;
        }
    }

    /**
     * Maps package ID to StatPackage, filled by createPackage and emptied by deletePackage.
     */
    private HashMap packages;

    public PackageService(Context context, String name, ServiceOptions options,
                          StatPackage.PackageFactory packageCreator) {
        super(context, name, options, packageCreator);
    }

    @Override
    protected void onBeforeStart() {
        packages = new HashMap();
    }

    public void createPackageAsync(String pkgId)
    {
        workerHandler.post(new CreatePackageTask(this, pkgId));
    }

    public void deletePackageAsync(String pkgId)
    {
        workerHandler.post(new DeletePackageTask(this, pkgId));
    }

    @Override
    protected StatPackage createEventCache(String pkgId) {
        // An unknown ID gives null, which makes CommitTask skip the commit and the upload.
        return (StatPackage) packages.get(pkgId);
    }

    protected void createPackage(String packageID) {
        StatLog.checkThread(workerThread, logTag(), "createPackage");
        StatPackage pkg = packageCreator.create(context);
        // init gives the package its header before it is registered. A second create with the same
        // ID replaces the earlier package.
        pkg.init();

        packages.put(packageID, pkg);
    }

    protected void deletePackage(String packageID) {
        StatLog.checkThread(workerThread, logTag(), "deletePackage");
        packages.remove(packageID);
    }

    public void commitPackage(String packageID, boolean deleteAfterCommit)
    {
        workerHandler.post(new CommitTask(this, packageID, deleteAfterCommit));
    }

    @Override
    protected void onNetworkChanged() {
        if (StatUtils.isNetworkAvailable(context)) {
            uploadHandler.post(new FlushTask(this));
        }
    }

}
