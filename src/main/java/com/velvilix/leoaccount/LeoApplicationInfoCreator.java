/*
 * Recreates LeoApplicationInfo objects from a Parcel for Android's Parcelable machinery; the
 * untyped Creator methods delegate to the typed parseInfo and newInfoArray helpers.
 */
package com.velvilix.leoaccount;

import android.os.Parcel;
import android.os.Parcelable;

final class LeoApplicationInfoCreator implements Parcelable.Creator {

    public LeoApplicationInfo parseInfo(Parcel parcel) {
        return new LeoApplicationInfo(parcel);
    }

    public LeoApplicationInfo[] newInfoArray(int size) {
        return new LeoApplicationInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return parseInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newInfoArray(size);
    }

}
