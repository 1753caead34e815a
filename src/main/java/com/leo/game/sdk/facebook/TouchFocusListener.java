/*
 * Gives the touched view focus if it lacks it and returns false so the view still handles the
 * touch itself.
 */
package com.leo.game.sdk.facebook;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
    final FacebookWebDialog dialog;

    TouchFocusListener(FacebookWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
