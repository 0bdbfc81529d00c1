/*
 * Shows artwork entries in a RecyclerView, filling each row from an ArtWorkBean with a thumbnail,
 * the author's avatar, work, student, class, guide teacher and type texts, praise and comment
 * counts, and the heart button's praise state. onCreateViewHolder inflates a row and keeps the
 * parent's Context, and onBindViewHolder reuses that Context to load images, so binding depends on
 * a row having been created first. Taps on the praise-person text, the picture and the comment
 * count, and check changes on the heart button, all go to the one OnItemClickListener together
 * with the source view's id, so the receiver tells them apart by that id.
 */
package com.briverix.reading.activity.picture.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class ArtWorkAdapter extends RecyclerView.Adapter<ArtWorkAdapter.ViewHolder> {

    /**
     * Backing list, held by reference; a null list counts as empty in getItemCount.
     */
    private List<ArtWorkBean> beans;

    private OnItemClickListener itemClickListener;
    private Activity activity;
    /**
     * Captured from the parent in onCreateViewHolder and null until the first row is created;
     * onBindViewHolder reads it for image loading and the base URL.
     */
    private Context context;

    public ArtWorkAdapter(List<ArtWorkBean> beans) {
        this.beans = beans;
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be set before any row can be tapped, because every handler in the holder calls it
     * without a null check.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.art_work_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArtWorkBean bean = beans.get(position);
        holder.artWorkCommentCountTxt.setText(bean.commentCount);
        // The thumbnail goes through the rounded-image helper with its path as given, while the
        // avatar below uses the square helper with a path joined to a base URL.
        ImageGlideUtil.roundImgFromNetwork(context, holder.artWorkPicImg, bean.thumbnailPath);
        holder.artWorkPraisePersonTxt.setText(bean.praiseCount);
        // 显示班级
        holder.artWorkClassTxt.setText(bean.className);
        // The avatar URL is plain string concatenation of the CommonUrl base and photoPath, so
        // photoPath must be relative to that base; a null photoPath appends the text "null".
        ImageGlideUtil.squareImgFromNetwork(context, holder.artWorkHeadImg, CommonUrl.getIceBaseUrl(context.getApplicationContext()) + bean.photoPath);
        // Renders as "student(campus)"; a null field shows up as the text "null" through string
        // concatenation.
        holder.artWorkNameCampusTxt.setText(bean.stuName+"("+bean.campus+")");
        holder.artWorkNameTxt.setText(bean.workName);
        holder.artWorkTeacherTxt.setText("指导教师:" + bean.teaName);
        holder.artWorkTypeTxt.setText(bean.pictureType);
        // The heart is checked only when ispraise equals "1"; any other value, null included,
        // unchecks it, and setting false explicitly also clears a tick left on a recycled holder.
        holder.artWorkHeartBtn.setChecked(TextUtils.equals("1", bean.ispraise));

    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    /**
     * Finds each child view once per inflated row and wires the four interactive ones; it is an
     * inner class so the handlers can reach the adapter's itemClickListener.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView artWorkHeadImg;
        TextView artWorkNameCampusTxt;
        TextView artWorkPraisePersonTxt;
        RoundedImageView artWorkPicImg;
        TextView artWorkNameTxt;
        TextView artWorkClassTxt;
        TextView artWorkTypeTxt;
        TextView artWorkTeacherTxt;
        ShineButton artWorkHeartBtn;
        TextView artWorkCommentCountTxt;

        public ViewHolder(View view) {
            super(view);
            artWorkHeadImg = (CircleImageView) view.findViewById(R.id.art_work_head_img);
            artWorkNameCampusTxt = (TextView) view.findViewById(R.id.art_work_name_campus_txt);
            artWorkPraisePersonTxt = (TextView) view.findViewById(R.id.art_work_praise_person_txt);
            artWorkPraisePersonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点赞人
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            artWorkPicImg = (RoundedImageView) view.findViewById(R.id.art_work_pic_img);
            artWorkPicImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 作品点击事件
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            artWorkNameTxt = (TextView) view.findViewById(R.id.art_work_name_txt);
            artWorkTypeTxt = (TextView) view.findViewById(R.id.art_work_type_txt);
            artWorkTeacherTxt = (TextView) view.findViewById(R.id.art_work_teacher_txt);
            artWorkClassTxt = (TextView) view.findViewById(R.id.art_work_class_txt);
            artWorkHeartBtn = (ShineButton) view.findViewById(R.id.art_work_heart_btn);
            // 点赞
            artWorkHeartBtn.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean checked) {
                    // Forwards the heart's check change with its view id and the shifted position;
                    // the new checked value itself is not passed on.
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            artWorkCommentCountTxt = (TextView) view.findViewById(R.id.art_work_comment_count_txt);
            artWorkCommentCountTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 评论
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
        }
    }
}
