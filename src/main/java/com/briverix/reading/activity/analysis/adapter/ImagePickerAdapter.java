/*
 * Backs a RecyclerView grid of picked photos with an optional trailing add cell. mData is the
 * adapter's own list: setImages replaces it and getImages hands out a copy, so list changes on
 * either side do not reach the other. getItemCount and onBindViewHolder agree that photos fill
 * positions 0 to size-1 and that the add cell, when present, sits at position size. Taps on either
 * kind of cell go to the single registered listener.
 */
package com.briverix.reading.activity.analysis.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briverix.reading.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos picked with ImagePicker for a homework. With isAdded on, a "+" cell follows
 * the photos while fewer than maxImgCount are picked; tapping it reports position -1
 * (the screens' IMAGE_ITEM_ADD). setImages copies the list, so the screen may pass its own list.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private int maxImgCount;
    private Context mContext;
    private List<ImageItem> mData;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Starts true, so the add cell shows until setIsAdded(false) is called.
     */
    private boolean isAdded = true;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /** false: no "+" cell, photos are added from elsewhere on the screen. */
    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
        notifyDataSetChanged();
    }

    /**
     * data must not be null; it is copied, so later edits to the caller's list show only after
     * another setImages call.
     */
    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * Returns a copy; editing it does not change the grid.
     */
    public List<ImageItem> getImages() {
        return new ArrayList<>(mData);
    }

    @Override
    public int getItemCount() {
        // With max 9: 3 photos give 4 items including the add cell, and 9 photos give 9 with no
        // add cell. With isAdded false the count is the number of photos.
        return isAdded && mData.size() < maxImgCount ? mData.size() + 1 : mData.size();
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectedPicViewHolder holder, int position) {
        holder.delete.setVisibility(View.GONE);
        // Position size is only bound when getItemCount included the add cell, so this test needs
        // no check of isAdded or the limit.
        final boolean isAddCell = position == mData.size();
        if (isAddCell) {
            holder.image.setImageResource(R.drawable.shared_add_image);
        } else {
            Glide.with(mContext).load(mData.get(position).path)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.shared_image_loading))
                    .into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Photos report getAdapterPosition at tap time, not the position they were
                    // bound at, so a shifted row still reports its current index.
                    listener.onItemClick(v, isAddCell ? -1 : holder.getAdapterPosition());
                }
            }
        });
    }

    static class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        SelectedPicViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.grid_image_img);
            delete = (ImageView) view.findViewById(R.id.grid_image_del);
        }
    }
}
