/*
 * Value object naming an application by display name, package name and extra info, carried across
 * processes as a Parcelable. Ordering, equality and hashing all use the same three fields, so
 * instances work as sorted or hashed keys.
 */
package com.velvilix.leoaccount;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LeoApplicationInfo implements Parcelable, Comparable {
    public static final Creator CREATOR = new LeoApplicationInfoCreator();
    private String displayName = "";
    private String extraInfo = "";
    private String packageName = "";

    /**
     * Reads the fields in the order writeToParcel writes them: display name, package name, extra
     * info; changing one order without the other mixes the fields up.
     */
    public LeoApplicationInfo(Parcel parcel) {
        this.displayName = parcel.readString();
        this.packageName = parcel.readString();
        this.extraInfo = parcel.readString();
    }

    /**
     * A null extra info keeps the empty-string default, so compareTo can compare it.
     */
    public LeoApplicationInfo(String appDisplayName, String appPackageName, String appExtraInfo) {
        this.displayName = appDisplayName;
        this.packageName = appPackageName;
        if (appExtraInfo != null) {
            this.extraInfo = appExtraInfo;
        }
    }

    /**
     * Orders by display name, then package name, then extra info; for example ("A","z","") sorts
     * before ("B","a","").
     */
    public int compareTo(LeoApplicationInfo another) {
        int result = this.displayName.compareTo(another.displayName);
        if (result == 0) {
            result = this.packageName.compareTo(another.packageName);
            if (result == 0) {
                result = this.extraInfo.compareTo(another.extraInfo);
            }
        }
        return result;
    }

    /**
     * Equal when compareTo gives 0, so a HashMap keyed by this (LoginSessionRegistry) finds an
     * application again after its info crossed a Binder call.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof LeoApplicationInfo && compareTo((LeoApplicationInfo) another) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, packageName, extraInfo);
    }

    /**
     * The raw Comparable entry point casts, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareTo((LeoApplicationInfo) another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.packageName);
        dest.writeString(this.extraInfo);
    }
}
