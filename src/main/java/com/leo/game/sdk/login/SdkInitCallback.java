/*
 * Once the account SDK finishes initializing, registers the controller's FacebookLoginCallback
 * with the SDK's login manager so that Facebook results reach the controller.
 */
package com.leo.game.sdk.login;

import com.velvilix.leoaccount.LeoAccountSdk;

class SdkInitCallback implements LeoAccountSdk.InitializeCallback {
    final LoginController controller;

    SdkInitCallback(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onInitialized() {
        LeoAccountSdk.getLoginManager().setCallback(controller.loginCallback);
    }
}
