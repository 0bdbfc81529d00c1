/*
 * Binds ArtWorkBean records to my_art_item rows. Each row shows a thumbnail, the student's avatar
 * and name with campus, the work's name, type, class and teacher, the praise and comment counts,
 * and a heart button. onCreateViewHolder stores the parent's Context, and onBindViewHolder uses it
 * to load both images, so a holder must exist before binding. The praise count text, the picture,
 * the heart button and the comment count text each forward clicks to the listener from
 * setItemClickListener with a shifted position and the clicked view's id.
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

import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class MyArtAdapter extends RecyclerView.Adapter<MyArtAdapter.ViewHolder> {
    /**
     * Held by reference as passed in. getItemCount treats null as zero rows, and changes show only
     * after the adapter is notified.
     */
    private List<ArtWorkBean> artWorkBeans;
    /**
     * Invoked directly by all four click handlers, so it has to be set before rows are clickable.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Replaced by the parent's Context on each onCreateViewHolder call and shared with
     * onBindViewHolder.
     */
    private Context context;

    public MyArtAdapter(List<ArtWorkBean> artWorkBeans) {
        this.artWorkBeans = artWorkBeans;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.my_art_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArtWorkBean artWorkBean = artWorkBeans.get(position);
        // The thumbnail path is loaded as given. The avatar path is prefixed with the base
        // returned for the application context, so base B and photoPath p.png give Bp.png.
        ImageGlideUtil.squareImgFromNetwork(context, holder.myArtPicImg, artWorkBean.thumbnailPath);
        holder.myArtClassTxt.setText(artWorkBean.className);
        ImageGlideUtil.squareImgFromNetwork(context, holder.myArtHeadImg, CommonUrl.getIceBaseUrl(context.getApplicationContext()) + artWorkBean.photoPath);
        // Name and campus are joined as name(campus), so stuName A and campus C show A(C).
        holder.myArtStuNameTxt.setText(artWorkBean.stuName + "(" + artWorkBean.campus + ")");
        holder.myArtWorkNameTxt.setText(artWorkBean.workName);
        holder.myArtTeacherTxt.setText("指导教师:" + artWorkBean.teaName);
        holder.myArtTypeTxt.setText(artWorkBean.pictureType);
        // The heart is checked only when ispraise is exactly "1"; null or any other value leaves
        // it unchecked. Passing false as ShineButton's second argument sets the state without the
        // animation.
        holder.myArtHeartBtn.setChecked(TextUtils.equals("1", artWorkBean.ispraise), false);
        // Each badge is visible only for the exact string "1". Both branches set visibility so a
        // recycled row hides a badge the new item lacks.
        if (TextUtils.equals("1", artWorkBean.campusState)) {
            holder.myArtCampusTxt.setVisibility(View.VISIBLE);
        } else {
            holder.myArtCampusTxt.setVisibility(View.GONE);
        }
        if (TextUtils.equals("1", artWorkBean.groupState)) {
            holder.myArtGroupTxt.setVisibility(View.VISIBLE);
        } else {
            holder.myArtGroupTxt.setVisibility(View.GONE);
        }
        holder.myPraisePersonTxt.setText(artWorkBean.praiseCount);
        holder.myArtCommentCountTxt.setText(artWorkBean.commentCount);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return artWorkBeans == null ? 0 : artWorkBeans.size();
    }

    /**
     * Finds each row view once per inflation and wires the four clickable views to the shared
     * listener.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView myArtPicImg;
        CircleImageView myArtHeadImg;
        TextView myArtStuNameTxt;
        TextView myArtWorkNameTxt;
        TextView myArtTypeTxt;
        TextView myArtGroupTxt;
        TextView myArtCampusTxt;
        TextView myArtTeacherTxt;
        TextView myArtClassTxt;
        TextView myPraisePersonTxt;
        TextView myArtCommentCountTxt;
        ShineButton myArtHeartBtn;
        public ViewHolder(View itemView) {
            super(itemView);
            myArtHeadImg = itemView.findViewById(R.id.my_art_head_img);
            myArtStuNameTxt = itemView.findViewById(R.id.my_art_stu_name_txt);
            myPraisePersonTxt = itemView.findViewById(R.id.my_art_praise_person_txt);
            myPraisePersonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the adapter position minus one, so position 0 gives -1 and position
                    // 4 gives 3. The view id tells the listener which of the four views was
                    // tapped.
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            myArtPicImg = itemView.findViewById(R.id.my_art_pic_img);
            myArtPicImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            myArtWorkNameTxt = itemView.findViewById(R.id.my_art_work_name_txt);
            myArtTypeTxt = itemView.findViewById(R.id.my_art_type_txt);
            myArtGroupTxt = itemView.findViewById(R.id.my_art_group_txt);
            myArtCampusTxt = itemView.findViewById(R.id.my_art_campus_txt);
            myArtTeacherTxt = itemView.findViewById(R.id.my_art_teacher_txt);
            myArtClassTxt = itemView.findViewById(R.id.my_art_class_txt);
            myArtHeartBtn = itemView.findViewById(R.id.my_art_heart_btn);
            myArtHeartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            myArtCommentCountTxt = itemView.findViewById(R.id.my_art_comment_count_txt);
            myArtCommentCountTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
        }
    }
}
