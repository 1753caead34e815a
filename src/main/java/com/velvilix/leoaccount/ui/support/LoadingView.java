/*
 * Builds the loading overlay from the host app's "leoaccount_default_ui_loading" layout and
 * drawable, looked up through LeoAccountDefaultUI, so that class must be initialized first. Each
 * show call inflates a new view, sets its icon and starts an endless linear rotation. hide stops
 * the animation on the icon of the last inflated view, and getView hands that view to the caller
 * to attach or remove.
 */
package com.velvilix.leoaccount.ui.support;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.velvilix.leoaccount.ui.LeoAccountDefaultUI;

/**
 * default loading layout.
 */
public class LoadingView {

    private ViewGroup view;
    /**
     * Full turns per cycle; a negative value rotates anticlockwise.
     */
    private int rotations;
    private int duration;

    public LoadingView(final int rotations, final int duration) {
        this.rotations = rotations;
        this.duration = duration;
    }

    public void show() {
        ContextResource resource = LeoAccountDefaultUI.getResource();

        XmlResourceParser layoutResource = resource.getLayout("leoaccount_default_ui_loading");
        UiLog.checkNotNull(layoutResource, "leoaccount.ui.LoadingLayout", "layout resource");

        LayoutInflater inflater = (LayoutInflater) LeoAccountDefaultUI.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try{
            // Inflated without a parent; Callback adds it to the web view's parent itself.
            this.view = (ViewGroup)inflater.inflate(layoutResource, null);
        } catch(InflateException e) {
            UiLog.logException(e, "leoaccount.ui.LoadingLayout", "inflate LoadingLayout");
        } finally {
            // The finally block closes the parser whether or not inflation throws.
            layoutResource.close();
        }

        int imageResourceId = resource.getResourceId("loading_icon");
        ImageView imageView = (ImageView) view.findViewById(imageResourceId);

        Drawable imageDrawable = resource.getDrawable("leoaccount_default_ui_loading");
        UiLog.checkNotNull(imageDrawable, "leoaccount.ui.LoadingLayout", "drawable resource");
        imageView.setImageDrawable(imageDrawable);


        // End angle is rotations × 360, so with -1 the icon goes from 0 to -360 degrees. It pivots
        // on its centre, at 0.5 of its own width and height.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, rotations * 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // Each cycle lasts duration ms (2000 by default) and repeats until hide clears the
        // animation.
        rotateAnimation.setDuration(this.duration);
        imageView.startAnimation(rotateAnimation);
    }

    public void hide() {
        ContextResource resource = LeoAccountDefaultUI.getResource();
        int imageResourceId = resource.getResourceId("loading_icon");

        ImageView imageView = (ImageView)view.findViewById(imageResourceId);
        // hide only stops the animation; the view stays attached.
        imageView.clearAnimation();
    }

    public View getView() {
        return view;
    }
}
