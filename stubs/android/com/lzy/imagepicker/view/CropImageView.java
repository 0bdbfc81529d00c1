// Stand-in for lzy ImagePicker (com.lzy.imagepicker), which no registry serves: only the crop-frame
// shape is used (the app turns cropping off), so this is a plain ImageView carrying that enum.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
