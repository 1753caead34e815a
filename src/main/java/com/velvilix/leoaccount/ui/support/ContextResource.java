/*
 * Resolves drawables, layouts and view ids by name in the context's own package through
 * getIdentifier, where an id of 0 means the name was not found. A missing name is reported through
 * UiLog.check. After that, getDrawable and getLayout return null, while getResourceId returns the
 * 0.
 */
package com.velvilix.leoaccount.ui.support;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * Looks up resources of the host application by name.
 */
public class ContextResource {

    private Context context;

    public ContextResource(final Context context) {
        this.context = context;
    }

    public Drawable getDrawable(final String name) {
        int id = this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
        Drawable drawable;

        if(id == 0) {
            UiLog.check(false, "leoaccount.ui.ContextResource", "invalid drawable id " + name);
            // Reached only when UiLog.check returned, that is with debug off.
            drawable = null;
        } else {
            drawable = this.context.getResources().getDrawable(id);
        }

        return drawable;
    }

    public XmlResourceParser getLayout(final String name) {
        int id = this.context.getResources().getIdentifier(name, "layout", this.context.getPackageName());
        XmlResourceParser layout;

        if(id == 0) {
            UiLog.check(false, "leoaccount.ui.ContextResource", "invalid drawable id " + name);
            layout = null;
        } else {
            // The caller closes the returned parser, as LoadingView.show does.
            layout = this.context.getResources().getLayout(id);
        }

        return layout;
    }

    public int getResourceId(final String name) {
        int id = this.context.getResources().getIdentifier(name, "id", this.context.getPackageName());

        UiLog.check(id != 0, "leoaccount.ui.ContextResource", "invalid id " + name);
        return id;
    }
}
