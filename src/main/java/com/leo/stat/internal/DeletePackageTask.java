/*
 * Runs deletePackage as a posted job, so the package is removed on the worker thread that
 * deletePackage checks for.
 */
package com.leo.stat.internal;

class DeletePackageTask implements Runnable {
    final PackageService service;
    final String packageID;

    DeletePackageTask(PackageService service, String packageID) {
        this.service = service;
        this.packageID = packageID;
    }

    @Override
    public void run() {
        service.deletePackage(packageID);
    }

}
