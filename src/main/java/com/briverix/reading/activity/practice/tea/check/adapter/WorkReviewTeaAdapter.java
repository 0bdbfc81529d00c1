/*
 * Fills a RecyclerView with review entries, one WorkReviewItemBean per row, each row inflated from
 * work_review_item. The ViewHolder looks up a row's views once. onBindViewHolder then sets the
 * time, name, rating and head image, hides empty content, and shows the delete label only for
 * entries whose isMine is "1". A tap on that label goes to the listener from setOnClick, along
 * with the row position and the label's view id.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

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

public class WorkReviewTeaAdapter extends RecyclerView.Adapter<WorkReviewTeaAdapter.ViewHolder>{
    private List<WorkReviewItemBean> beans;
    private LayoutInflater inflater;
    /**
     * Must be set through setOnClick before any delete label is tapped, because the click handler
     * calls it without a null check.
     */
    private OnItemClickListener clickListener;
    private Context context;

    public WorkReviewTeaAdapter(List<WorkReviewItemBean> beans, Context context){
        this.beans = beans;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnClick(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.work_review_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WorkReviewItemBean bean = beans.get(position);
        holder.timeTxt.setText(bean.getEvaluateTime());
        // Both branches set visibility because holders are reused; without the else branch, a row
        // hidden for one bean would stay hidden for the next.
        if(TextUtils.isEmpty(bean.getEvaluateContent())) {
            holder.contentTxt.setVisibility(View.GONE);
        }else{
            holder.contentTxt.setText(bean.getEvaluateContent());
            holder.contentTxt.setVisibility(View.VISIBLE);
        }
        //自己的点评（"1"）可以删除
        if(TextUtils.equals(bean.getIsMine(), "1")){
            holder.deleteTxt.setVisibility(View.VISIBLE);
        }else{
            holder.deleteTxt.setVisibility(View.GONE);
        }
        holder.nameTxt.setText(bean.getName());
        // evaluateStar must be numeric text: "3.5" gives a rating of 3.5, while null or
        // non-numeric text makes Float.valueOf throw.
        holder.ratingBar.setRating(Float.valueOf(bean.getEvaluateStar()));
        //加载图片
        ImageGlideUtil.squareImgFromNetwork(context, holder.headImg, bean.getPhotoPath());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound.
        return beans == null? 0 : beans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView deleteTxt, nameTxt, contentTxt, timeTxt;
        private RatingBar ratingBar;
        private CircleImageView headImg;
        public ViewHolder(View view) {
            super(view);
            deleteTxt = view.findViewById(R.id.work_review_item_delete_txt);
            deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so it gives where the row is now
                    // rather than where it was when bound.
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
            nameTxt = view.findViewById(R.id.work_review_item_name_txt);
            ratingBar = view.findViewById(R.id.work_review_item_rabar);
            contentTxt = view.findViewById(R.id.work_review_item_reviews_txt);
            timeTxt = view.findViewById(R.id.work_review_item_time_txt);
            headImg = view.findViewById(R.id.work_review_item_head);

        }
    }
}
