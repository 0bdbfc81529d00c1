// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.BoomButtons), which no registry serves: a round entry with only an icon.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public class SimpleCircleButton extends BoomButton {

    SimpleCircleButton(Context context, Builder builder) {
        super(context, builder, false);
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        public BoomButton build(Context context) {
            return new SimpleCircleButton(context, this);
        }
    }
}
