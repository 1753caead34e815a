/*
 * A TimedDataStore whose files live in a leostat folder under the app's private files directory.
 * The path is assigned once the parent's start hook has run.
 */
package com.leo.stat.internal;

import android.content.Context;

class FileStateService extends  TimedDataStore {

    FileStateService(Context context, String name, TimedDataStore.DataStoreConfig options,
                    StatPackage.PackageFactory packageCreator) {
        super(context, name, options, packageCreator);
    }

    @Override
    protected void onBeforeStart() {
        super.onBeforeStart();
        storagePath = context.getFilesDir().getPath() + "/leostat";
    }


}
