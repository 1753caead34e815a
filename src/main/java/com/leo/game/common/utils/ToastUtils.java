/*
 * Shows short or long toasts from a string or a string resource, optionally drawing an icon in
 * place of a "%001%" marker in the text. Each public overload resolves its text and passes it to
 * show, which drops empty text and moves to the UI thread through ThreadManager when called from
 * another thread. Only the WithLogo variants set withLogo, so only they call addImageSpan, which
 * swaps the toast text for a spanned copy before it is shown.
 */
package com.leo.game.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.Toast;

public class ToastUtils {


    public static void showShortToast(Context context,String s){
       show(context,s,Toast.LENGTH_SHORT,false,0,0);
    }
    public static void showLongToast(Context context,String s){
        show(context,s,Toast.LENGTH_LONG,false,0,0);
    }

    public static void showLongToast(Context context, int resId) {
        String s = context.getResources().getString(resId);
        show(context,s,Toast.LENGTH_LONG,false,0,0);
    }

    public static void showShortToast(Context context, int resId) {
        String s = context.getResources().getString(resId);
        show(context,s,Toast.LENGTH_SHORT,false,0,0);
    }


    /**
     * 显示toast
     * @param context
     * @param msg
     */
    private static void show(final Context context,final String msg, final int duration,final boolean withLogo,final int iconResId,final int width){
        // A null or empty message shows nothing, including a string resource that resolves to
        // empty text.
        if (TextUtils.isEmpty(msg)){
            return;
        }

        // Creating a Toast on a thread without a Looper throws, so calls from other threads are
        // posted to the UI thread and build the toast there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(context,msg,duration);
                    if (withLogo){
                        addImageSpan(context,t,msg,iconResId,width);
                    }
                    t.show();
                }
            });
        } else {
            Toast t = Toast.makeText(context,msg,duration);
            if (withLogo){
                addImageSpan(context,t,msg,iconResId,width);
            }
            t.show();
        }

    }


    /**
     * The icon appears only if the resolved message contains the "%001%" marker; otherwise this
     * shows a plain long toast.
     */
    public static void showLongToastWithLogo(Context context,int msgResId,int iconResId,int width){
        String msg = context.getResources().getString(msgResId);
        show(context,msg,Toast.LENGTH_LONG,true,iconResId,width);
    }
    public static void showShortToastWithLogo(Context context,int msgResId,int iconResId,int width){
        String msg = context.getResources().getString(msgResId);
        show(context,msg,Toast.LENGTH_SHORT,true,iconResId,width);
    }

    /**
     * For example, with "Win %001% now" the marker starts at index 4, so the span covers
     * characters 4 to 9 and those five characters are drawn as the icon. With no marker the toast
     * keeps the plain text from makeText.
     */
    private static void addImageSpan(Context context, Toast tv, String cs, int iconResId,int width) {
        int start = cs.indexOf("%001%");
        if (start > -1) {
            int end = start + 5;
            SpannableString spanString = new SpannableString(cs);
            Drawable d = context.getResources().getDrawable(iconResId);
            // The icon is drawn as a square, width pixels on each side, whatever the drawable's
            // own size.
            d.setBounds(0, 0, width, width);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This replaces the text set by makeText, so it must run before show.
            tv.setText(spanString);
        }
    }


}
