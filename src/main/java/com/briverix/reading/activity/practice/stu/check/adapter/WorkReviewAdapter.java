/*
 * Renders a list of WorkReviewItemBean entries as RecyclerView rows built from the
 * work_review_item layout, with one row per entry. onCreateViewHolder inflates a row, and its
 * ViewHolder looks up the child views once. onBindViewHolder then fills those views from the bean
 * at that position: time, name, optional content, a star rating parsed from text, and an avatar
 * loaded through ImageGlideUtil. Taps on the delete view go to the listener given to setOnClick.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewItemBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 批阅list数据
 */
public class WorkReviewAdapter extends RecyclerView.Adapter<WorkReviewAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference and may be null; getItemCount turns a null list into zero rows, so binding
     * never reaches it.
     */
    private List<WorkReviewItemBean> beans;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;

    public WorkReviewAdapter(List<WorkReviewItemBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
        this.inflater=LayoutInflater.from(context);
    }

    /**
     * The row click handler reads this field at tap time, so it may be set after rows already
     * exist.
     */
    public void setOnClick(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public WorkReviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.work_review_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(WorkReviewAdapter.ViewHolder holder, int position) {
        WorkReviewItemBean bean = beans.get(position);

        holder.timeTxt.setText(bean.getEvaluateTime());

        // Both branches set visibility because holders are reused; without VISIBLE, a row that hid
        // empty content would stay hidden for a later bean that has text.
        if (TextUtils.isEmpty(bean.getEvaluateContent())) {
            holder.contentTxt.setVisibility(View.GONE);
        } else {
            holder.contentTxt.setText(bean.getEvaluateContent());
            holder.contentTxt.setVisibility(View.VISIBLE);
        }

        //隐藏删除按钮
        holder.deleteTxt.setVisibility(View.GONE);

        holder.nameTxt.setText(bean.getName());

        // The star value arrives as text, so "3.5" becomes 3.5f; null or non-numeric text makes
        // Float.valueOf throw.
        holder.ratingBar.setRating(Float.valueOf(bean.getEvaluateStar()));

        ImageGlideUtil.circleImgFromNetwork(context, holder.headImg, bean.getPhotoPath());

    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTxt, contentTxt, timeTxt, deleteTxt;
        private CircleImageView headImg;
        private RatingBar ratingBar;

        public ViewHolder(View view) {
            super(view);

            deleteTxt = (TextView) view.findViewById(R.id.work_review_item_delete_txt);
            deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position at tap time, and the third
                    // argument is the tapped view's id.
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });

            nameTxt = (TextView) view.findViewById(R.id.work_review_item_name_txt);
            ratingBar = (RatingBar) view.findViewById(R.id.work_review_item_rabar);
            contentTxt = (TextView) view.findViewById(R.id.work_review_item_reviews_txt);
            timeTxt = (TextView) view.findViewById(R.id.work_review_item_time_txt);
            headImg = (CircleImageView) view.findViewById(R.id.work_review_item_head);
        }
    }
}
