// Stand-in for BoomMenu 2.x (com.nightonke.boommenu.BoomButtons), which no registry serves: one menu
// entry, an icon with its text (a bar for Ham buttons, a round or rounded tile otherwise). Its content
// description is its text.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.Util;

public class BoomButton extends LinearLayout {

    BoomButton(Context context, BoomButtonBuilder<?> builder, boolean ham) {
        super(context);
        setOrientation(ham ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setContentDescription(builder.normalText);
        int padding = Util.dp2px(10);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF3F51B5);
        if (builder.round && !ham) background.setShape(GradientDrawable.OVAL);
        else background.setCornerRadius(builder.buttonCornerRadius);
        setBackgroundDrawable(background);
        ImageView image = new ImageView(context);
        if (builder.normalImageRes != 0) image.setImageResource(builder.normalImageRes);
        Rect p = builder.imagePadding;
        image.setPadding(p.left / 3, p.top / 3, p.right / 3, p.bottom / 3);
        addView(image, new LayoutParams(Util.dp2px(48), Util.dp2px(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        for (String text : new String[]{builder.normalText, builder.subNormalText}) {
            if (text == null) continue;
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            texts.addView(view);
        }
        addView(texts);
    }
}
