// Stand-in for Alerter (com.tapadoo.alerter), which no registry serves: a banner at the top of the
// activity's window with an optional icon, a title and a text, on the background colour resource
// given; it goes away after the duration (default 3 s) or when tapped, and a new one replaces it.
// Its TextViews carry the tags "alerter_title" and "alerter_text", so a test can find them in the
// window's decor view.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The banner is added to and removed from the decor view at once, with no animation. One static
 * weak reference tracks the latest banner across all activities, so showing a new one removes it
 * first. The delayed hide of a banner that was already replaced or tapped away does nothing,
 * because it has no parent. A title or text that is null or empty leaves its line hidden. With no
 * colour resource given, the background is fixed orange.
 */
public class Alerter {
    private static WeakReference<View> current = new WeakReference<>(null);
    private final Activity activity;
    private String title, text;
    private long duration = 3000;
    private int backgroundColorRes, iconRes;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setBackgroundColor(int colorRes) {
        backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter show() {
        activity.runOnUiThread(() -> {
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout alert = new LinearLayout(activity);
            alert.setGravity(Gravity.CENTER_VERTICAL);
            alert.setPadding((int) (16 * density), (int) (32 * density), (int) (16 * density), (int) (16 * density));
            alert.setBackgroundColor(backgroundColorRes != 0 ? activity.getResources().getColor(backgroundColorRes) : 0xFFFF9800);
            if (iconRes != 0) {
                ImageView icon = new ImageView(activity);
                icon.setImageResource(iconRes);
                alert.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            }
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding((int) (12 * density), 0, 0, 0);
            texts.addView(line(title, "alerter_title", true));
            texts.addView(line(text, "alerter_text", false));
            alert.addView(texts);
            alert.setOnClickListener(v -> hide(v));
            if (current.get() != null) hide(current.get());
            ((ViewGroup) activity.getWindow().getDecorView()).addView(alert, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            current = new WeakReference<View>(alert);
            alert.postDelayed(() -> hide(alert), duration);
        });
        return this;
    }

    private TextView line(String value, String tag, boolean bold) {
        TextView view = new TextView(activity);
        view.setTag(tag);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }

    private static void hide(View alert) {
        if (alert.getParent() != null) ((ViewGroup) alert.getParent()).removeView(alert);
    }
}
