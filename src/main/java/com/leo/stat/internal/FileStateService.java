package com.leo.stat.internal;

import android.content.Context;

class FileStateService extends  TimedDataStore {

    FileStateService(Context context, String logTag, TimedDataStore.DataStoreConfig options,
                    StatPackage.PackageFactory packageCreator) {
        super(context, logTag, options, packageCreator);
    }

    @Override
    protected void onBeforeStart() {
        super.onBeforeStart();
        storagePath = context.getFilesDir().getPath() + "/leostat";
    }


}
