package com.leo.stat.internal;

import android.content.Context;

class FileStateService extends  DataStore2 {

    FileStateService(Context context, String logTag, DataStore2.DataStoreConfig options,
                    StatPackage.PackageFactory packageCreator) {
        super(context, logTag, options, packageCreator);
    }

    @Override
    protected void onBeforeStart() {
        super.onBeforeStart();
        storagePath = context.getFilesDir().getPath() + "/leostat";
    }


}
