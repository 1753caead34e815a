/*
 * Upload-handler job that sends previously stored package files through uploadFormerFiles.
 */
package com.leo.stat.internal;

class FlushTask implements Runnable {
    final PackageService service;

    FlushTask(PackageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.uploadFormerFiles();
    }
}
