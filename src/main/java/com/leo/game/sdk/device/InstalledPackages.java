/*
 * Collects the package names of installed apps whose ApplicationInfo lacks FLAG_SYSTEM and returns
 * them as one string.
 */
package com.leo.game.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public final class InstalledPackages {
    public static String listNonSystemPackages(Context context) {
        List<PackageInfo> installedPkgInfos = context.getPackageManager().getInstalledPackages(0);
        ArrayList<String> nonSystemPkgs = new ArrayList<>();
        for (int i = 0; i < installedPkgInfos.size(); i++) {
            PackageInfo pkgInfo = installedPkgInfos.get(i);
            // A set FLAG_SYSTEM bit makes the AND nonzero, so only packages without it are added.
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                nonSystemPkgs.add(pkgInfo.packageName);
            }
        }
        // ArrayList.toString gives "[a, b]"; with no matches it gives "[]".
        return nonSystemPkgs.toString();
    }
}
