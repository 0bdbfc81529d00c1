/*
 * Lists artworks a teacher has already handled, with the same work details as the pending list
 * plus the handling time and a refused or passed marker. onBindViewHolder picks the marker from
 * the bean's auditState: "2" shows the refuse label and reason, and every other value shows the
 * pass label. The Context captured in onCreateViewHolder feeds the thumbnail loader, and taps on
 * the thumbnail go to the OnItemClickListener with the image's view id.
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
import com.briverix.reading.activity.picture.bean.AuditArtBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 教师美术审核已处理的列表
 * */
public class AuditProsessedAdapter extends RecyclerView.Adapter<AuditProsessedAdapter.ViewHolder> {
    /**
     * Set on first row creation and needed by onBindViewHolder for the thumbnail.
     */
    private Context context;
    private List<AuditArtBean> auditArtBeans;

    private OnItemClickListener itemClickListener;

    public AuditProsessedAdapter(List<AuditArtBean> auditArtBeans) {
        this.auditArtBeans = auditArtBeans;
    }

    /**
     * Must be set before a thumbnail is tapped, because the handler calls it without a null check.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.audit_art_processed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A state of "2" shows the refuse label and fills in the reason; any other value, null
        // included since TextUtils.equals accepts null, counts as passed. Both branches set both
        // labels' visibility and the reason text, because a recycled holder may still carry the
        // other case's state.
        AuditArtBean bean = auditArtBeans.get(position);

        // 拒绝和审核通过的标记与信息
        if (TextUtils.equals("2", bean.auditState)) {
            holder.auditRefuseTxt.setVisibility(View.VISIBLE);
            holder.auditPassTxt.setVisibility(View.GONE);
            // For example, a refusalReasons of "blurry" displays as "拒绝理由:blurry"; a null reason
            // shows "null" after the prefix.
            holder.auditRefuseReasonTxt.setText("拒绝理由:"+bean.refusalReasons);
        } else {
            holder.auditRefuseTxt.setVisibility(View.GONE);
            holder.auditPassTxt.setVisibility(View.VISIBLE);
            // Cleared so a passed item never keeps a reason left by a refused item bound earlier
            // to this holder.
            holder.auditRefuseReasonTxt.setText("");
        }
        // The handling time is set the same way for both outcomes, after the branch has decided
        // the marker.
        holder.auditTimeTxt.setText("处理时间:"+bean.auditTime);

        holder.auditArtNameTxt.setText(bean.workName);
        holder.auditArtTypeTxt.setText(bean.pictureType);
        holder.auditClassTxt.setText(bean.className);
        ImageGlideUtil.squareImgFromNetwork(context, holder.auditImg, bean.thumbnailPath);
        holder.auditStuNameTxt.setText(bean.stuName+"("+ bean.campus+")");
        holder.auditTeaNameTxt.setText("指导教师："+bean.teaName);
        // The submit time gets its own prefix here, kept apart from the handling time shown above.
        holder.auditSubmitTimeTxt.setText("提交时间:"+bean.submitTime);
    }

    @Override
    public int getItemCount() {
        return auditArtBeans == null? 0 : auditArtBeans.size();
    }

    /**
     * Looks up all eleven child views once per row; only the thumbnail gets a click handler.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView auditImg;
        TextView auditArtNameTxt;
        TextView auditArtTypeTxt;
        TextView auditTeaNameTxt;
        TextView auditSubmitTimeTxt;
        TextView auditTimeTxt;
        TextView auditStuNameTxt;
        TextView auditClassTxt;
        TextView auditRefuseReasonTxt;
        TextView auditRefuseTxt;
        TextView auditPassTxt;

        public ViewHolder(View view) {
            super(view);
            auditImg = (RoundedImageView) view.findViewById(R.id.audit_img);
            auditImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends getAdapterPosition() minus one, so adapter position 2 arrives as 1.
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            auditArtNameTxt = (TextView) view.findViewById(R.id.audit_art_name_txt);
            auditArtTypeTxt = (TextView) view.findViewById(R.id.audit_art_type_txt);
            auditTeaNameTxt = (TextView) view.findViewById(R.id.audit_tea_name_txt);
            auditSubmitTimeTxt = (TextView) view.findViewById(R.id.audit_submit_time_txt);
            auditTimeTxt = (TextView) view.findViewById(R.id.audit_time_txt);
            auditStuNameTxt = (TextView) view.findViewById(R.id.audit_stu_name_txt);
            auditClassTxt = (TextView) view.findViewById(R.id.audit_class_txt);
            auditRefuseReasonTxt = (TextView) view.findViewById(R.id.audit_refuse_reason_txt);
            auditRefuseTxt = (TextView) view.findViewById(R.id.audit_refuse_txt);
            auditPassTxt = (TextView) view.findViewById(R.id.audit_pass_txt);
        }
    }
}
