// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.BoomButtons), which no registry serves: the
// settings shared by the button builders (icon, text, padding, shape); build() makes the button.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Rect;

public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {
    int normalImageRes;
    String normalText, subNormalText;
    Rect imagePadding = new Rect();
    int shadowColor, shadowCornerRadius, buttonCornerRadius;
    boolean round = true;

    public abstract BoomButton build(Context context);

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    public T normalImageRes(int resId) {
        normalImageRes = resId;
        return self();
    }

    public T normalText(String text) {
        normalText = text;
        return self();
    }

    public T imagePadding(Rect padding) {
        imagePadding = padding;
        return self();
    }

    public T shadowColor(int color) {
        shadowColor = color;
        return self();
    }

    public T shadowCornerRadius(int radius) {
        shadowCornerRadius = radius;
        return self();
    }

    public T buttonCornerRadius(int radius) {
        buttonCornerRadius = radius;
        return self();
    }

    public T isRound(boolean round) {
        this.round = round;
        return self();
    }
}
