package com.leo.game.sdk.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.game.sdk.R;
import com.leo.game.sdk.ad.LeoNaiveAdViewHelper;
import com.leo.game.sdk.ad.engine.LeoAdInfo;
import com.leo.game.sdk.ad.engine.LeoAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A view that shows one placement's ad. It owns the helper that loads its ads and refreshes them
 * while the view is on screen. Subclasses inflate a layout holding some of app_title, app_info,
 * install_btn, app_icon and image.
 */
public class BaseAdRelativeLayout extends RelativeLayout {
    private final LeoNaiveAdViewHelper helper;

    public BaseAdRelativeLayout(Context context, String placementId) {
        super(context);
        // The helper gets this view before the subclass has inflated its layout.
        helper = new LeoNaiveAdViewHelper(context, placementId, this);
    }

    public void setAdListener(LeoAdListener listener) {
        helper.setAdListener(listener);
    }

    public void loadAd() {
        helper.requestAd();
    }

    public void destroy() {
        helper.destroy();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        helper.setAutoRefresh(autoRefresh);
    }

    /** Shows the ad's texts and images; null (no ad yet) leaves the view as it is. */
    public void updateUI(LeoAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        setText(R.id.app_title, adInfo.getTitle());
        setText(R.id.app_info, adInfo.getDescription());
        setText(R.id.install_btn, adInfo.getCta());
        ImageLoader.getInstance().displayImage(adInfo.getIconUrl(), (ImageView) findViewById(R.id.app_icon));
        ImageLoader.getInstance().displayImage(adInfo.getImageUrl(), (ImageView) findViewById(R.id.image));
    }

    /**
     * Each layout holds only some of the ids, and absent ones are skipped.
     */
    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching and a visible window both resume, so the helper may get onResume twice in a
        // row.
        helper.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paused before the view leaves the window.
        helper.onPause();
        super.onDetachedFromWindow();
    }

    /** The window hidden (app in the background) or shown again. */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than VISIBLE, INVISIBLE or GONE alike, pauses.
        if (visibility == View.VISIBLE) {
            helper.onResume();
        } else {
            helper.onPause();
        }
    }
}
