/*
 * Lists artworks waiting for a teacher's review, binding each AuditArtBean to a row with
 * thumbnail, work name, type, class, student and campus, guide teacher, submit time and audit
 * state. The parent's Context is kept in onCreateViewHolder and reused in onBindViewHolder to load
 * the thumbnail. Only the thumbnail is clickable, and its taps go to the OnItemClickListener with
 * the image view's id.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.AuditArtBean;
import com.briverix.reading.activity.picture.common.PicCommonUtils;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 教师美术审核的列表
 * */
public class AuditArtAdapter extends RecyclerView.Adapter<AuditArtAdapter.ViewHolder> {
    /**
     * Set when the first row is created and reused by every later bind for image loading.
     */
    private Context context;
    private List<AuditArtBean> auditArtBeans;

    private OnItemClickListener itemClickListener;

    public AuditArtAdapter(List<AuditArtBean> auditArtBeans) {
        this.auditArtBeans = auditArtBeans;
    }

    /**
     * Has to be set before a thumbnail can be tapped, since the click handler calls it without a
     * null check.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.audit_art_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AuditArtBean bean = auditArtBeans.get(position);

        holder.auditArtNameTxt.setText(bean.workName);
        holder.auditArtTypeTxt.setText(bean.pictureType);
        holder.auditClassTxt.setText(bean.className);
        // thumbnailPath is handed to the loader as is, without a base URL in front.
        ImageGlideUtil.squareImgFromNetwork(context, holder.auditImg, bean.thumbnailPath);
        // Shows "student(campus)"; a null part becomes the text "null".
        holder.auditStuNameTxt.setText(bean.stuName+"("+ bean.campus+")");
        holder.auditTeaNameTxt.setText("指导教师："+bean.teaName);
        // The submit time is shown raw, but the audit state after it is not shown as its code: the
        // row displays whatever PicCommonUtils.auditCodeConvertValue returns for that code.
        holder.auditTimeTxt.setText(bean.submitTime);
        // 审核状态
        holder.auditStateTxt.setText(PicCommonUtils.auditCodeConvertValue(bean.auditState));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return auditArtBeans == null? 0 : auditArtBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView auditImg;
        TextView auditArtNameTxt;
        TextView auditArtTypeTxt;
        TextView auditTeaNameTxt;
        TextView auditTimeTxt;
        TextView auditStuNameTxt;
        TextView auditClassTxt;
        TextView auditStateTxt;

        public ViewHolder(View view) {
            super(view);
            auditImg = (RoundedImageView) view.findViewById(R.id.audit_img);
            auditImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes getAdapterPosition() minus one, so the row at adapter position 5
                    // reports 4 and position 0 reports -1.
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            auditArtNameTxt = (TextView) view.findViewById(R.id.audit_art_name_txt);
            auditArtTypeTxt = (TextView) view.findViewById(R.id.audit_art_type_txt);
            auditTeaNameTxt = (TextView) view.findViewById(R.id.audit_tea_name_txt);
            auditTimeTxt = (TextView) view.findViewById(R.id.audit_time_txt);
            auditStuNameTxt = (TextView) view.findViewById(R.id.audit_stu_name_txt);
            auditClassTxt = (TextView) view.findViewById(R.id.audit_class_txt);
            auditStateTxt = (TextView) view.findViewById(R.id.audit_state_txt);
        }
    }
}
