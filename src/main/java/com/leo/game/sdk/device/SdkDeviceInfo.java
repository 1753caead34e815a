/*
 * Lazily created single DeviceInfo whose encryption, app key and market id come from CryptoHelper
 * and LeoGameAgent.
 */
package com.leo.game.sdk.device;

import com.leo.game.common.utils.DeviceInfo;
import com.leo.game.sdk.LeoGameAgent;

public class SdkDeviceInfo extends DeviceInfo {
    private static volatile SdkDeviceInfo instance = null;

    private SdkDeviceInfo() {
        // LeoGameAgent must already have an app context when getInstance is first called.
        super(LeoGameAgent.getAppContext());
    }

    /**
     * Double-checked locking on a volatile field creates at most one instance.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new SdkDeviceInfo();
                }
            }
        }
        return instance;
    }

    @Override
    public String encrypt(String data) {
        return CryptoHelper.encrypt(data);
    }

    @Override
    public String getAppKey() {
        return LeoGameAgent.mAppKey;
    }

    @Override
    public String getMarketId() {
        return LeoGameAgent.mMarketId;
    }
}
