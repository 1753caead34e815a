package com.leo.stat.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.stat.StatService;

/**
 * Receives com.android.vending.INSTALL_REFERRER and hands its "referrer" extra to StatService.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Only this receiver can create one, so only it can call StatService.setInstallReferrer.
     */
    public static final class ReferrerToken {
        /**
         * Private, so code outside this receiver cannot create a token.
         */
        private ReferrerToken() {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "referrer" extra is passed on as is, even when it is null.
        StatService.setInstallReferrer(new ReferrerToken(), context, intent.getStringExtra("referrer"));
    }
}
