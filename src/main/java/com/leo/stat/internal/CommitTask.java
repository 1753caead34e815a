/*
 * Commits one package on the worker handler. It looks the package up by ID and zips its cached
 * contents. It then drops the package or resets it for reuse, and queues an upload on the upload
 * handler.
 */
package com.leo.stat.internal;

class CommitTask implements  Runnable{
    final PackageService service;
    final String packageID;
    final boolean deleteAfterCommit;

    CommitTask(PackageService service, String packageID, boolean deleteAfterCommit) {
        this.service = service;
        this.packageID = packageID;
        this.deleteAfterCommit = deleteAfterCommit;
    }

    @Override
    public void run() {
        StatPackage pkg = service.createEventCache(packageID);
        // An unknown ID does nothing, and no upload is queued.
        if (pkg != null) {
            service.zipCachedPackage(pkg);
            if (deleteAfterCommit) {
                service.deletePackage(packageID);
            } else {
                pkg.init();
            }

            service.uploadHandler.post(new CommitDoneTask(this));
        }
    }
}
