/*
 * Shows artwork thumbnails, each with a delete text, plus one add-image slot. onCreateViewHolder
 * inflates release_art_item and stores the parent's context for image loading in onBindViewHolder.
 * Taps on the image and on the delete text both go to the listener from setItemClickListener, with
 * the holder's adapter position and the tapped view's id, so the caller can tell the two taps
 * apart by id.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class ReleaseArtAdapter extends RecyclerView.Adapter<ReleaseArtAdapter.ViewHolder> {

    private List<PictureGalleryItemBean> beanList;
    private Context context;
    private OnItemClickListener itemClickListener;

    public ReleaseArtAdapter(List<PictureGalleryItemBean> beanList) {
        this.beanList = beanList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ReleaseArtAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.release_art_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReleaseArtAdapter.ViewHolder holder, int position) {
        PictureGalleryItemBean bean = beanList.get(position);

        // id "-1" marks the "add image" placeholder item
        if (TextUtils.equals("-1", bean.id)) {
            holder.releaseArtImg.setImageResource(R.drawable.ic_add_img);
            holder.releaseArtDeleteTxt.setVisibility(View.GONE);
        } else {
            holder.releaseArtDeleteTxt.setVisibility(View.VISIBLE);
            ImageGlideUtil.squareImgFromNetwork(context, holder.releaseArtImg, bean.thumbnailPath);
        }

    }

    @Override
    public int getItemCount() {
        return beanList == null ? 0 : beanList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView releaseArtImg;
        TextView releaseArtDeleteTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            releaseArtImg = itemView.findViewById(R.id.release_art_img);
            releaseArtImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed unchanged, so the first item reports 0. Image taps on
                    // the placeholder also arrive here.
                    itemClickListener.onItemClick(v, getAdapterPosition(), v.getId());
                }
            });
            releaseArtDeleteTxt = itemView.findViewById(R.id.release_art_delete_txt);
            releaseArtDeleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only real items can send delete taps, since the placeholder's delete text is
                    // GONE.
                    itemClickListener.onItemClick(v, getAdapterPosition(), v.getId());
                }
            });

        }
    }
}
