/*
 * Lists the groups of a group assignment, reusing the student row layout
 * R.layout.work_detail_class_item. Each GroupsBean shows its group name in the name slot, plus its
 * submit time and five flag icons. The ViewHolder finds the views by the same ids the student list
 * uses and forwards row taps to the listener from setOnItemClickListener. onBindViewHolder sets
 * every icon's visibility on each bind because holders are recycled.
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
import com.briverix.reading.activity.practice.tea.check.bean.GroupsBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

/**
 *@描述: 小组任务适配器
 */
public class GroupWorkTaskAdapter extends RecyclerView.Adapter<GroupWorkTaskAdapter.ViewHolder> {
    private List<GroupsBean> groupsBeans;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference; a null list counts as zero rows.
     */
    public GroupWorkTaskAdapter(List<GroupsBean> mlist, Context context) {
        groupsBeans=mlist;
        inflater=LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        clickListener=listener;
    }

    @Override
    public GroupWorkTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.work_detail_class_item,parent,false);
        return new GroupWorkTaskAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupWorkTaskAdapter.ViewHolder holder, int position) {
        GroupsBean bean=groupsBeans.get(position);
        holder.timeTxt.setText(bean.getSubmitTime());
        holder.groupNameTxt.setText(bean.getGroupName());

        // Here a flag shows its icon only when it equals exactly "1", and null, "0" or any other
        // value hides it. This is the reverse of ClassWorkDetailStuListAdapter, where only "0"
        // hides. For example, a null hasVideo hides the video icon here but shows it in the
        // student list.
        if (TextUtils.equals("1",bean.getHasAudio())){
            holder.audioImg.setVisibility(View.VISIBLE);
        }else {
            holder.audioImg.setVisibility(View.GONE);
        }

        if (TextUtils.equals("1",bean.getHasImage())){
            holder.imageImg.setVisibility(View.VISIBLE);
        }else {
            holder.imageImg.setVisibility(View.GONE);
        }

        if (TextUtils.equals("1",bean.getHasVideo())){
            holder.videoImg.setVisibility(View.VISIBLE);
        }else {
            holder.videoImg.setVisibility(View.GONE);
        }

        if (TextUtils.equals("1",bean.getHasContent())){
            holder.textImg.setVisibility(View.VISIBLE);
        }else {
            holder.textImg.setVisibility(View.GONE);
        }

        // The warning icon is driven by getIsInformed, using the same "1"-only rule.
        if (TextUtils.equals("1",bean.getIsInformed())){
            holder.warningImg.setVisibility(View.VISIBLE);
        }else {
            holder.warningImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return groupsBeans==null?0:groupsBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView groupNameTxt;
        private TextView timeTxt;
        private ImageView imageImg;
        private ImageView audioImg;
        private ImageView videoImg;
        private ImageView textImg;
        private ImageView warningImg;
        private ConstraintLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's name slot holds the group name in this list.
            groupNameTxt=itemView.findViewById(R.id.work_detail_item_name_txt);
            timeTxt=itemView.findViewById(R.id.work_detail_item_time_txt);
            warningImg=itemView.findViewById(R.id.work_detail_item_warning_img);
            textImg=itemView.findViewById(R.id.work_detail_item_text_img);
            imageImg=itemView.findViewById(R.id.work_detail_item_pic_img);
            audioImg=itemView.findViewById(R.id.work_detail_item_voice_img);
            videoImg=itemView.findViewById(R.id.work_detail_item_video_img);
            itemLayout=itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the position from the last layout pass, which can
                    // briefly differ from the adapter position after a data change. The view id
                    // passed is always R.id.item_layout.
                    clickListener.onItemClick(v,getLayoutPosition(),v.getId());
                }
            });
        }
    }
}
