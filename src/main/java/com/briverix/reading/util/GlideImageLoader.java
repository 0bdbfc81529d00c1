/*
 * Lets ImagePicker show local picture files through Glide, center-cropped, with one drawable as
 * both the placeholder and the error image.
 */
package com.briverix.reading.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briverix.reading.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Image loader given to ImagePicker: shows local picture files with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // width and height go unused; Glide sizes the image to the ImageView.
        Glide.with(activity)
                .load(new File(path))
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.shared_image_loading)
                        .error(R.drawable.shared_image_loading))
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
