/*
 * Shows the current user's images in a work detail as RecyclerView items built from a list of
 * image URLs. onBindViewHolder hands each URL and the row's ImageView to ImageGlideUtil to load as
 * a square image. Tapping a thumbnail reports its position to the listener set through
 * setItemOnClickListener, which must be set before any tap.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briverix.reading.R;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 作业详情中我的图片列表
 */
public class WorkDetailMyImgAdapter extends RecyclerView.Adapter<WorkDetailMyImgAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<String> imgsList;
    private OnItemClickListener clickListener;

    public WorkDetailMyImgAdapter(List<String> imgsList, Context context) {
        this.context = context;
        this.imgsList = imgsList;
        inflater = LayoutInflater.from(context);
    }

    public void setItemOnClickListener(OnItemClickListener onItemClickListener){
        clickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.work_detail_my_photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind hands the URL at this position and the holder's ImageView to ImageGlideUtil,
        // so a recycled view is pointed at the new URL.
        String netUrl = imgsList.get(position);
        ImageGlideUtil.squareImgFromNetwork(context, holder.img, netUrl);
    }

    @Override
    public int getItemCount() {
        return imgsList == null ? 0 : imgsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        public ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.work_detail_my_item_img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getAdapterPosition, which matches the index in imgsList. It returns
                    // RecyclerView.NO_POSITION (-1) if the data changed and layout has not run
                    // yet.
                    clickListener.onItemClick(v, getAdapterPosition(), v.getId());
                }
            });
        }
    }
}
