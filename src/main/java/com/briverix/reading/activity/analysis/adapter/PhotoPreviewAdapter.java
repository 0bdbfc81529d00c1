/*
 * Shows picked images as swipeable, zoomable pages, one per list position, each loaded from the
 * image's path through a square Glide helper. Each page view is also the pager's key object, so
 * adding, removing and matching pages all work on that same view.
 */
package com.briverix.reading.activity.analysis.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.imagepicker.bean.ImageItem;
import com.briverix.reading.R;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewAdapter extends PagerAdapter {

    private List<ImageItem> imageItems;
    private Context context;

    public PhotoPreviewAdapter(List<ImageItem> imageItems, Context context){
        this.imageItems  = imageItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of failing.
        return imageItems == null ? 0 : imageItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be cast back and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_preview_popup, null);
        PhotoView photoView = view.findViewById(R.id.photo);
        ImageGlideUtil.squareImgFromNetwork(context, photoView, imageItems.get(position).path);
        // The layout was inflated with no parent, so it is only attached once it is added here.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing identity works because each page's key object is its own view.
        return view == object;
    }
}
