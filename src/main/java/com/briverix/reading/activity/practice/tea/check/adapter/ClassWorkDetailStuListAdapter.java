/*
 * Binds each ClassWorkStudentBean of a caller-supplied list to a row of
 * R.layout.work_detail_class_item, showing the student's name, submit time and five flag icons.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its views once and wires a row
 * click. onBindViewHolder then fills those cached views for a position. Row taps go to the
 * listener given to setOnItemClickListener. That listener needs to be set before any tap, because
 * the click handler calls it without a check.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.bean.ClassWorkStudentBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

/**
 *@描述:作业详情里班级作业的学生适配器
 */
public class ClassWorkDetailStuListAdapter extends RecyclerView.Adapter<ClassWorkDetailStuListAdapter.ViewHolder>{
    /**
     * This is the caller's list, not a copy, so the caller's edits appear after a notify call. A
     * null list is allowed and counts as zero rows.
     */
    private List<ClassWorkStudentBean> studentBeans;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener clickListener;

    public ClassWorkDetailStuListAdapter(List<ClassWorkStudentBean> studentBeans, Context context){
        this.context=context;
        this.studentBeans=studentBeans;
        inflater=LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        clickListener=onItemClickListener;
    }

    @Override
    public ClassWorkDetailStuListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.work_detail_class_item,parent,false);
        return new ClassWorkDetailStuListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassWorkDetailStuListAdapter.ViewHolder holder, int position) {
        ClassWorkStudentBean bean=studentBeans.get(position);
        holder.nameTxt.setText(bean.getStuName());
        holder.sumbitTimeTxt.setText(bean.getSubmitTime());

        // A flag hides its icon only when it equals exactly "0". Null or any other value, such as
        // "1" or "", shows the icon. Every flag sets visibility both ways because a recycled
        // holder still carries the previous row's state.
        if (TextUtils.equals("0",bean.getHasAudio())){
            holder.voiceImg.setVisibility(View.GONE);
        }else {
            holder.voiceImg.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("0",bean.getHasImage())){
            holder.imageImg.setVisibility(View.GONE);
        }else {
            holder.imageImg.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("0",bean.getHasContent())){
            holder.textImg.setVisibility(View.GONE);
        }else {
            holder.textImg.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("0",bean.getHasVideo())){
            holder.videoImg.setVisibility(View.GONE);
        }else {
            holder.videoImg.setVisibility(View.VISIBLE);
        }

        // The warning icon follows the same rule, using getIsInformed.
        if (TextUtils.equals("0",bean.getIsInformed())){
            holder.warningImg.setVisibility(View.GONE);
        }else {
            holder.warningImg.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        // A null list gives 0, so RecyclerView never calls onBindViewHolder on it.
        return studentBeans==null ? 0:studentBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTxt;
        private TextView sumbitTimeTxt;
        private ImageView warningImg;
        private ImageView voiceImg;
        private ImageView textImg;
        private ImageView imageImg;
        private ImageView videoImg;
        private ConstraintLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The click is attached to the row's root layout, so a tap anywhere on the row reports
            // the same view.
            itemLayout=itemView.findViewById(R.id.item_layout);
            nameTxt=itemView.findViewById(R.id.work_detail_item_name_txt);
            sumbitTimeTxt=itemView.findViewById(R.id.work_detail_item_time_txt);
            warningImg=itemView.findViewById(R.id.work_detail_item_warning_img);
            videoImg=itemView.findViewById(R.id.work_detail_item_video_img);
            voiceImg=itemView.findViewById(R.id.work_detail_item_voice_img);
            textImg=itemView.findViewById(R.id.work_detail_item_text_img);
            imageImg=itemView.findViewById(R.id.work_detail_item_pic_img);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                    // pending, and it is passed on unchanged. The id passed is that of the clicked
                    // view, which here is always R.id.item_layout.
                    clickListener.onItemClick(v,getAdapterPosition(),v.getId());
                }
            });

        }

    }
}
