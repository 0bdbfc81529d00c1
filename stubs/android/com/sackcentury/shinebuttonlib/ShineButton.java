// Stand-in for ShineButton (com.sackcentury.shinebuttonlib), which no registry serves (its served
// release is AndroidX-based): a support-library image button that a tap toggles between checked (red,
// with a short pop) and unchecked (grey). A tap first toggles, then calls the check listener and the
// click listener; setChecked from code calls neither. Shows a star unless the layout gives a src.
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ShineButton extends AppCompatImageView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener checkListener;
    private OnClickListener clickListener;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getDrawable() == null) setImageResource(android.R.drawable.btn_star_big_on);
        super.setOnClickListener(v -> {
            setChecked(!checked, true);
            if (checkListener != null) checkListener.onCheckedChanged(this, checked);
            if (clickListener != null) clickListener.onClick(this);
        });
        setChecked(false);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnCheckStateChangeListener(OnCheckedChangeListener listener) {
        checkListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean anim) {
        this.checked = checked;
        setColorFilter(checked ? 0xFFFF4081 : 0xFFBDBDBD);
        if (anim && checked) {
            animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(120));
        }
    }
}
