/*
 * Binds ranking categories to rows. Each row shows the category name, up to three artwork
 * thumbnails from its artList, and a "more" text whose taps go to the listener passed to
 * setItemClickListener. onCreateViewHolder inflates rank_all_item and stores the parent's context,
 * and onBindViewHolder reuses that context for image loading. The number of thumbnail frames shown
 * follows the artwork count.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.RankTypeBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 排行
 */
public class RankAllAdapter extends RecyclerView.Adapter<RankAllAdapter.ViewHolder> {

    /**
     * Read on each bind; when null, getItemCount reports zero rows.
     */
    private List<RankTypeBean> lists;
    private OnItemClickListener itemClickListener;
    private Context context;

    public RankAllAdapter(List<RankTypeBean> lists) {
        this.lists = lists;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RankAllAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView creates a holder before binding it, so this field is set before
        // onBindViewHolder passes it to the image loader.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rank_all_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankAllAdapter.ViewHolder holder, int position) {
        RankTypeBean bean = lists.get(position);

        holder.rankAllTypeTxt.setText(bean.typeName);

        // The first thumbnail loads before any size check, so each bean needs at least one entry
        // in artList.
        ImageGlideUtil.squareImgFromNetwork(context, holder.rankAllOneImg, bean.artList.get(0).thumbnailPath);

        // Every branch sets both frames' visibility because holders are recycled. INVISIBLE keeps
        // a frame's space in the layout, unlike GONE.
        if (bean.artList.size() == 2) {

            ImageGlideUtil.squareImgFromNetwork(context, holder.rankAllTwoImg, bean.artList.get(1).thumbnailPath);

            holder.rankAllTwoFrame.setVisibility(View.VISIBLE);
            holder.rankAllThreeFrame.setVisibility(View.INVISIBLE);

        } else if (bean.artList.size() >= 3) {

            // Three or more artworks fill all three frames, and entries past index 2 are not
            // shown.
            ImageGlideUtil.squareImgFromNetwork(context, holder.rankAllTwoImg, bean.artList.get(1).thumbnailPath);
            ImageGlideUtil.squareImgFromNetwork(context, holder.rankAllThreeImg, bean.artList.get(2).thumbnailPath);

            holder.rankAllThreeFrame.setVisibility(View.VISIBLE);
            holder.rankAllTwoFrame.setVisibility(View.VISIBLE);

        } else {

            // A size of one ends up here and shows only the first image.
            holder.rankAllThreeFrame.setVisibility(View.INVISIBLE);
            holder.rankAllTwoFrame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankAllTypeTxt;
        ImageView rankAllOneImg;
        ImageView rankAllTwoImg;
        FrameLayout rankAllTwoFrame;
        ImageView rankAllThreeImg;
        FrameLayout rankAllThreeFrame;
        TextView rankAllMoreTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            rankAllTypeTxt = itemView.findViewById(R.id.rank_all_type_txt);
            rankAllOneImg = itemView.findViewById(R.id.rank_all_one_img);
            rankAllTwoImg = itemView.findViewById(R.id.rank_all_two_img);
            rankAllTwoFrame = itemView.findViewById(R.id.rank_all_two_frame);
            rankAllThreeImg = itemView.findViewById(R.id.rank_all_three_img);
            rankAllThreeFrame = itemView.findViewById(R.id.rank_all_three_frame);
            rankAllMoreTxt = itemView.findViewById(R.id.rank_all_more_txt);
            rankAllMoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter position minus one and the tapped view's id, so the row
                    // at adapter position 3 reports 2. A listener must be set before any tap
                    // arrives.
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
        }
    }
}
