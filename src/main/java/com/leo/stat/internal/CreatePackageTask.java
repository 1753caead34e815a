/*
 * Runs createPackage as a posted job, so the package is built on the worker thread that
 * createPackage checks for.
 */
package com.leo.stat.internal;

class CreatePackageTask implements Runnable {
    final PackageService service;
    final String packageID;

    CreatePackageTask(PackageService service, String packageID) {
        this.service = service;
        this.packageID = packageID;
    }

    @Override
    public void run() {
            service.createPackage(packageID);
    }

}
