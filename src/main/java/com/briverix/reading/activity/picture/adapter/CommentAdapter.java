/*
 * Lists the comments on a work, each row showing the commenter's avatar, name with an optional
 * campus, comment time and text from a CommentBean. onCreateViewHolder stores the parent's
 * Context, and onBindViewHolder needs it both for the image loader and for reading the base URL
 * that the avatar path is joined to. Rows have no click handling, so no listener is set.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.CommentBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 评论adapter，针对作品的评论
 * */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * Set on first row creation and read by every bind.
     */
    private Context context;

    private List<CommentBean> commentBeans;

    public CommentAdapter(List<CommentBean> commentBeans) {
        this.commentBeans = commentBeans;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommentBean bean = commentBeans.get(position);
        holder.commentContentTxt.setText(bean.comment);
        holder.commentTimeTxt.setText(bean.comment_time);
        // A null or empty campus shows the name alone; otherwise the name is followed by the
        // campus in brackets, e.g. name "A" and campus "B" give "A(B)".
        if (TextUtils.isEmpty(bean.campus)) {
            holder.commentNameCampusTxt.setText(bean.name);
        }else {
            holder.commentNameCampusTxt.setText(bean.name+ "("+ bean.campus +")");
        }
        // The avatar URL is the CommonUrl base plus photo_path by plain concatenation, so
        // photo_path must be relative to that base.
        ImageGlideUtil.squareImgFromNetwork(context, holder.commentHeadImg, CommonUrl.getIceBaseUrl(context.getApplicationContext()) + bean.photo_path);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return commentBeans == null? 0 :commentBeans.size();
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView commentHeadImg;
        TextView commentNameCampusTxt;
        TextView commentTimeTxt;
        TextView commentContentTxt;

        public ViewHolder(View view) {
            super(view);
            commentHeadImg = (CircleImageView) view.findViewById(R.id.comment_head_img);
            commentNameCampusTxt = (TextView) view.findViewById(R.id.comment_name_campus_txt);
            commentTimeTxt = (TextView) view.findViewById(R.id.comment_time_txt);
            commentContentTxt = (TextView) view.findViewById(R.id.comment_content_txt);
        }
    }
}
