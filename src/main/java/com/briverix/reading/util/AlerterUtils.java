/*
 * Shows Alerter banners on an Activity: one titled and coloured for 700 ms, one with an icon and
 * text.
 */
package com.briverix.reading.util;

import android.app.Activity;

import com.tapadoo.alerter.Alerter;

public class AlerterUtils {

    public static void showAlerter(final Activity ac,final String title,final String text,final int backColor) {
        Alerter.create(ac)
                .setTitle(title)
                .setText(text)
                .setDuration(700L)
                .setBackgroundColor(backColor)
                .show();
    }


    //该方法用来在已经是UI线程中使用
    public static void showAlerter(Activity ac,int resId,String text) {
        // No duration is set here, so the banner stays for the library's default time rather than
        // the 700 ms above.
        Alerter.create(ac)
                .setText(text)
                .setIcon(resId)
                .show();
    }
}
