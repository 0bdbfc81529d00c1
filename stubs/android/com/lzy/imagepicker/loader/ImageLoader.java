// Stand-in for lzy ImagePicker (com.lzy.imagepicker), which no registry serves: the app supplies this
// (GlideImageLoader) to draw an image path into the picker's and preview's ImageViews.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
