/*
 * Turns cancellation of the dialog it is attached to into a CANCEL result on the owning
 * FacebookWebDialog.
 */
package com.leo.game.sdk.facebook;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final FacebookWebDialog dialog;

    CancelListener(FacebookWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog.notifyResult(FacebookWebDialog.ShareResult.CANCEL);
    }
}
