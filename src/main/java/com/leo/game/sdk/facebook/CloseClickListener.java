/*
 * Handles clicks on the web dialog's close button by reporting CANCEL, which also dismisses a
 * showing dialog.
 */
package com.leo.game.sdk.facebook;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FacebookWebDialog dialog;

    CloseClickListener(FacebookWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.notifyResult(FacebookWebDialog.ShareResult.CANCEL);
    }
}
