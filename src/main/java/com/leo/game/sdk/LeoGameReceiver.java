/*
 * Listens for broadcasts and reports newly installed packages to StatReporter through the SDK's
 * stat service. Other actions are only logged.
 */
package com.leo.game.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.analytics.StatReporter;

import java.util.ArrayList;

public class LeoGameReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogEx.d("LeoGameReceiver", "onReceive action = " + action);

        // TextUtils.equals accepts a null action.
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            // 安装应用完成后触发
            String packageName = intent.getData().getSchemeSpecificPart();
            // Wrapping the name in a list means the reported value has list form, for example
            // "[pkg]".
            ArrayList<String> packageNames = new ArrayList<String>();
            packageNames.add(packageName);
            StatReporter.reportAction(GameAgentImpl.getInstance().getStatService(), packageNames.toString());
        }
    }

}
