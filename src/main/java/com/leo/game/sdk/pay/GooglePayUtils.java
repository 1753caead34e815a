/*
 * Static helpers for the Google Play flow: one sends a purchase check to the server through a
 * GoogleCheckTask, and the other tells whether the Play Store app is installed.
 */
package com.leo.game.sdk.pay;

import android.content.Context;

import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.common.utils.Utility;
import com.leo.game.sdk.network.protocol.data.GoogleCheckData;
import com.leo.game.sdk.network.protocol.data.GoogleCheckResult;
import com.leo.game.sdk.network.protocol.task.GoogleCheckTask;

public final class GooglePayUtils {

    public static void submitGoogleCheck(String orderId, String productId, String token,
                                                HttpListener<GoogleCheckResult> listener) {
        GoogleCheckData checkData = new GoogleCheckData();
        checkData.orderId = orderId;
        // The product id travels in the productsku field of the request.
        checkData.productsku = productId;
        checkData.token = token;
        new GoogleCheckTask(listener, checkData).execute();
    }

    public static boolean isGooglePlayInstalled(Context context) {
        // com.android.vending is the package name of the Play Store app.
        return Utility.isAppInstalled(context, "com.android.vending");
    }
}
