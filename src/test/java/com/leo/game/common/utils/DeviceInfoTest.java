/*
 * Checks that DeviceInfo.getDeviceId gives two different ids to two devices that differ only in
 * their Android ID. An anonymous subclass fixes the market id and app key and makes encrypt hand
 * back its input, so the Android ID is the only input that varies between the two instances.
 */
package com.leo.game.common.utils;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the given Android ID into the Robolectric secure settings before DeviceInfo is built,
     * so each instance sees its own ID. Each call builds a fresh DeviceInfo, and the settings
     * value is overwritten by the next call.
     */
    private DeviceInfo device(String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return new DeviceInfo(context) {
            @Override
            public String getMarketId() {
                return "market1";
            }

            @Override
            public String getAppKey() {
                return "key1";
            }

            @Override
            public String encrypt(String in) {
                return in;
            }
        };
    }

    // The Wi-Fi MAC reads as 02:00:00:00:00:00 here, as it does for apps from Android 6 on.
    @Test
    public void devicesWhoseWifiMacIsThePlatformPlaceholderGetTheirOwnIds() {
        // Both ids are computed inside one expression, each right after its own settings write.
        assertNotEquals(device("9774d56d682e549c").getDeviceId(), device("5a1f3c2b8e7d6049").getDeviceId());
    }
}
