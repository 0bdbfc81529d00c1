// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.BoomButtons), which no registry serves: a wide bar
// entry with a text and a sub text.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public class HamButton extends BoomButton {

    HamButton(Context context, Builder builder) {
        super(context, builder, true);
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        public Builder subNormalText(String text) {
            subNormalText = text;
            return this;
        }

        @Override
        public BoomButton build(Context context) {
            return new HamButton(context, this);
        }
    }
}
