// Stand-in for BoomMenu 2.x (com.nightonke.boommenu), which no registry serves: a round "+" button;
// a tap (or boom()) opens a dialog holding one BoomButton per added builder, in the order added (Ham
// buttons one per row, circle buttons three per row). Tapping entry i calls onClicked(i, button) and
// closes the menu; tapping outside calls onBackgroundClick. The place enums are kept, not drawn.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call to boom() builds a new dialog with no animation. Calling setButtonEnum drops the
 * builders already added, so builders must be added after it. An empty builder list makes boom()
 * do nothing. Ham entries are 260 dp wide; the other kinds are 90 dp squares with 6 dp margins.
 * onBoomWillShow fires just before the dialog shows. Any dismissal, including after a tap on an
 * entry, calls onBoomWillHide and onBoomDidHide one after the other.
 */
public class BoomMenuButton extends FrameLayout {
    private final List<BoomButtonBuilder<?>> builders = new ArrayList<>();
    private ButtonEnum buttonEnum = ButtonEnum.Unknown;
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.Unknown;
    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.Unknown;
    private OnBoomListener onBoomListener;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF3F51B5);
        setBackgroundDrawable(background);
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setTextSize(24);
        plus.setTextColor(Color.WHITE);
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> boom());
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
        this.buttonEnum = buttonEnum;
        builders.clear();
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void addBuilder(BoomButtonBuilder<?> builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    /** Opens the menu. */
    public void boom() {
        if (builders.isEmpty()) return;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int perRow = buttonEnum == ButtonEnum.Ham ? 1 : 3, margin = Util.dp2px(6);
        LinearLayout row = null;
        for (int i = 0; i < builders.size(); i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER);
                column.addView(row);
            }
            final int index = i;
            final BoomButton button = builders.get(i).build(getContext());
            button.setOnClickListener(v -> {
                if (onBoomListener != null) onBoomListener.onClicked(index, button);
                dialog.dismiss();
            });
            LinearLayout.LayoutParams params = perRow == 1
                    ? new LinearLayout.LayoutParams(Util.dp2px(260), LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(Util.dp2px(90), Util.dp2px(90));
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        dialog.setContentView(column);
        dialog.setOnShowListener(d -> {
            if (onBoomListener != null) onBoomListener.onBoomDidShow();
        });
        dialog.setOnCancelListener(d -> {
            if (onBoomListener != null) onBoomListener.onBackgroundClick();
        });
        dialog.setOnDismissListener(d -> {
            if (onBoomListener != null) {
                onBoomListener.onBoomWillHide();
                onBoomListener.onBoomDidHide();
            }
        });
        if (onBoomListener != null) onBoomListener.onBoomWillShow();
        dialog.show();
    }
}
