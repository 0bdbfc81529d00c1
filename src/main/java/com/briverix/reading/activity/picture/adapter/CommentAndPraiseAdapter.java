/*
 * Binds a list of CommentAndPraiseBean records to comment_praise_item rows in a RecyclerView. Each
 * row shows either a praise entry or a reply entry, depending on whether its comment is empty.
 * onCreateViewHolder stores the parent's Context in a field, and onBindViewHolder reuses it to
 * load images, so binding depends on a holder having been created first. Clicks on the praise
 * button and the delete text go to the listener given to setItemClickListener, along with a
 * shifted position and the clicked view's id.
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

import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.CommentAndPraiseBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class CommentAndPraiseAdapter extends RecyclerView.Adapter<CommentAndPraiseAdapter.ViewHolder> {
    /**
     * Held by reference as passed in. getItemCount treats null as an empty list. Later changes to
     * the list appear only after the adapter is notified.
     */
    private List<CommentAndPraiseBean> commentAndPraiseBeans;
    /**
     * Called directly by the praise button and delete text handlers, so it must be set before any
     * row can be clicked.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Overwritten on every onCreateViewHolder call with the parent's Context and read by
     * onBindViewHolder for image loading.
     */
    private Context context;

    public CommentAndPraiseAdapter(List<CommentAndPraiseBean> commentAndPraiseBeans) {
        this.commentAndPraiseBeans = commentAndPraiseBeans;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.comment_praise_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommentAndPraiseBean commentAndPraiseBean = commentAndPraiseBeans.get(position);
        // A null or empty comment marks a praise entry: the praise button is shown and checked,
        // the delete and comment texts are hidden, and the type label reads "like". Otherwise the
        // row is a reply with the opposite visibility and the "reply" label. Each branch sets
        // every toggled view because a recycled holder keeps the state of the row it showed
        // before.
        if (TextUtils.isEmpty(commentAndPraiseBean.comment)) {
            holder.commentPraiseDeleteTxt.setVisibility(View.GONE);
            holder.commentPraisePraiseBtn.setVisibility(View.VISIBLE);
            holder.commentPraisePraiseBtn.setChecked(true);
            holder.commentPraiseCommentTxt.setVisibility(View.GONE);
            holder.commentPraiseTypeTxt.setText("点赞");
        } else {
            holder.commentPraiseDeleteTxt.setVisibility(View.VISIBLE);
            holder.commentPraisePraiseBtn.setVisibility(View.GONE);
            // The hidden button is still unchecked so a holder reused from a praise row does not
            // carry the checked state over.
            holder.commentPraisePraiseBtn.setChecked(false);
            holder.commentPraiseCommentTxt.setVisibility(View.VISIBLE);
            holder.commentPraiseTypeTxt.setText("回复");
        }
        // The artwork thumbnail path is used as given. The avatar path below is prefixed with the
        // base from CommonUrl.getIceBaseUrl, so a base B and photoPath p.png load Bp.png.
        ImageGlideUtil.squareImgFromNetwork(context, holder.commentPraiseArtImg, commentAndPraiseBean.thumbnailPath);
        holder.commentPraiseArtNameTxt.setText(commentAndPraiseBean.workName);
        holder.commentPraiseCommentTxt.setText(commentAndPraiseBean.comment);
        holder.commentPraiseArtTypeTxt.setText(commentAndPraiseBean.pictureType);
        ImageGlideUtil.squareImgFromNetwork(context, holder.commentPraiseHeadImg, CommonUrl.getIceBaseUrl(context) + commentAndPraiseBean.photoPath);
        holder.commentPraiseNameTxt.setText(commentAndPraiseBean.name);
        // Student and teacher names are shown after fixed author and instructor labels.
        holder.commentPraiseStuNameTxt.setText("作者：" + commentAndPraiseBean.stuName);
        holder.commentPraiseTeaNameTxt.setText("指导教师：" + commentAndPraiseBean.teaName);
        holder.commentPraiseTimeTxt.setText(commentAndPraiseBean.time);
    }

    @Override
    public int getItemCount() {
        return commentAndPraiseBeans == null ? 0 : commentAndPraiseBeans.size();
    }

    /**
     * Looks up each row view once per inflated layout so binding only assigns values. Only the
     * praise button and the delete text get click handlers.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView commentPraiseHeadImg;
        TextView commentPraiseNameTxt;
        TextView commentPraiseTypeTxt;
        TextView commentPraiseTimeTxt;
        TextView commentPraiseDeleteTxt;
        TextView commentPraiseCommentTxt;
        RoundedImageView commentPraiseArtImg;
        TextView commentPraiseArtNameTxt;
        TextView commentPraiseArtTypeTxt;
        TextView commentPraiseStuNameTxt;
        TextView commentPraiseTeaNameTxt;
        ShineButton commentPraisePraiseBtn;
        public ViewHolder(View itemView) {
            super(itemView);
            commentPraiseHeadImg = itemView.findViewById(R.id.comment_praise_head_img);
            commentPraiseNameTxt = itemView.findViewById(R.id.comment_praise_name_txt);
            commentPraiseTypeTxt = itemView.findViewById(R.id.comment_praise_type_txt);
            commentPraiseTimeTxt = itemView.findViewById(R.id.comment_praise_time_txt);
            commentPraisePraiseBtn = itemView.findViewById(R.id.comment_praise_praise_btn);
            commentPraisePraiseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the view, the adapter position minus one, and the view id. For
                    // example, the third row (position 2) reports 1. The listener tells the praise
                    // button from the delete text by the id.
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            commentPraiseDeleteTxt = itemView.findViewById(R.id.comment_praise_delete_txt);
            commentPraiseDeleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            commentPraiseCommentTxt = itemView.findViewById(R.id.comment_praise_comment_txt);
            commentPraiseArtImg = itemView.findViewById(R.id.comment_praise_art_img);
            commentPraiseArtNameTxt = itemView.findViewById(R.id.comment_praise_art_name_txt);
            commentPraiseArtTypeTxt = itemView.findViewById(R.id.comment_praise_art_type_txt);
            commentPraiseStuNameTxt = itemView.findViewById(R.id.comment_praise_stu_name_txt);
            commentPraiseTeaNameTxt = itemView.findViewById(R.id.comment_praise_tea_name_txt);
        }
    }
}
