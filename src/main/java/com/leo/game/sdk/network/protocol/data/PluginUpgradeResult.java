/*
 * Response describing a plugin package: an MD5 string, package name, version name and numeric
 * code, and a url. versionCode is a primitive long, so it reads 0 when never set. toString prints
 * the MD5 field under the lowercase label md5.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

public class PluginUpgradeResult extends HttpResult {

    public Data data;

    public static class Data implements NoProGuard {
        public String MD5;
        public String packageName;
        public String versionName;
        public long versionCode;
        public String url;

        @Override
        public String toString() {
            return "Data{" +
                    "md5='" + MD5 + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", versionCode=" + versionCode +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
