/*
 * Binds a list of classmates' submitted work to RecyclerView rows, each showing a student name, a
 * submit time, icons for the kinds of content submitted and a warning marker. onCreateViewHolder
 * inflates a row, and its ViewHolder looks up the views once and wires the row click.
 * onBindViewHolder then fills those views from the bean at that position. setClickListener has to
 * be called before any row is tapped, because the click handler forwards straight to that
 * listener.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.ClassmateWorkBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

/**
 * 同学完成作业列表
 */
public class ClassmateListAdapter extends RecyclerView.Adapter<ClassmateListAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, not copied. getItemCount counts a null list as zero
     * rows, and changes the caller makes to this list appear once the adapter is notified.
     */
    private List<ClassmateWorkBean> classmateWorkBeans;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private Context context;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ClassmateListAdapter(List<ClassmateWorkBean> classmateWorkBeans, Context context) {
        this.classmateWorkBeans = classmateWorkBeans;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.classmate_work_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClassmateWorkBean classmateWorkBean = classmateWorkBeans.get(position);
        holder.nameTxt.setText(classmateWorkBean.getStuName());
        holder.submitTimeTxt.setText(classmateWorkBean.getSubmitTime());
        // Each flag is a string, and the icon is hidden only when the flag is exactly "0". Any
        // other value shows it, including null or "1", because TextUtils.equals("0", null) is
        // false. Both branches set visibility, so a recycled row never keeps the previous
        // student's icon state.
        if(TextUtils.equals("0", classmateWorkBean.getHasAudio())){
            holder.voiceImg.setVisibility(View.GONE);
        }else{
            holder.voiceImg.setVisibility(View.VISIBLE);
        }
        if(TextUtils.equals("0", classmateWorkBean.getHasImage())){
            holder.imageImg.setVisibility(View.GONE);
        }else{
            holder.imageImg.setVisibility(View.VISIBLE);
        }
        if(TextUtils.equals("0", classmateWorkBean.getHasContent())){
            holder.textImg.setVisibility(View.GONE);
        }else{
            holder.textImg.setVisibility(View.VISIBLE);
        }
        if(TextUtils.equals("0", classmateWorkBean.getHasVideo())){
            holder.videoImg.setVisibility(View.GONE);
        }else{
            holder.videoImg.setVisibility(View.VISIBLE);
        }
        // The warning marker follows the same rule: GONE on "0", visible for anything else.
        if(TextUtils.equals("0", classmateWorkBean.getIsInformed())){
            holder.warningImg.setVisibility(View.GONE);
        }else{
            holder.warningImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return classmateWorkBeans == null ? 0 : classmateWorkBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView warningImg;
        private TextView nameTxt;
        private TextView submitTimeTxt;
        private ImageView imageImg;
        private ImageView videoImg;
        private ImageView voiceImg;
        private ImageView textImg;

        public ViewHolder(View itemView) {
            super(itemView);

            warningImg = itemView.findViewById(R.id.work_detail_item_warning_img);
            nameTxt = itemView.findViewById(R.id.work_detail_item_name_txt);
            submitTimeTxt = itemView.findViewById(R.id.work_detail_item_time_txt);
            imageImg = itemView.findViewById(R.id.work_detail_item_pic_img);
            videoImg = itemView.findViewById(R.id.work_detail_item_video_img);
            voiceImg = itemView.findViewById(R.id.work_detail_item_voice_img);
            textImg = itemView.findViewById(R.id.work_detail_item_text_img);

            // The whole row is the click target. getLayoutPosition gives the row's position as
            // currently drawn, and the tapped view's own id goes in as the third argument.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
        }
    }
}
