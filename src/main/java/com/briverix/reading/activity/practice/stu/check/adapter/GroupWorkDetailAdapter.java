/*
 * Lists each group's submission for a piece of work: the group name, the submit time, icons for
 * the content the group sent and a warning marker. The ViewHolder looks up its views once and puts
 * the click handler on the inner item_layout rather than on the whole row. onBindViewHolder sets
 * every icon's visibility from the bean on each bind. setOnItemClickListener must be called before
 * a row is tapped, since the handler calls the listener directly.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.GroupWorkFinishDetailListBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class GroupWorkDetailAdapter extends RecyclerView.Adapter<GroupWorkDetailAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Kept by reference; getItemCount treats a null list as zero rows.
     */
    private List<GroupWorkFinishDetailListBean> groupsBeans;
    private OnItemClickListener clickListener;

    public GroupWorkDetailAdapter(List<GroupWorkFinishDetailListBean> groupsBeans, Context context) {
        this.groupsBeans = groupsBeans;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        clickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.group_work_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupWorkFinishDetailListBean bean = groupsBeans.get(position);
        holder.timeTxt.setText(bean.getSubmitTime());
        holder.groupNameTxt.setText(bean.getGroupName());

        // These flags are compared as numbers, and only 1 shows the icon. A 0, 2 or any other
        // value hides it with GONE, so the remaining icons close up the gap.
        if(bean.getHasAudio() == 1){//显示音频图标
            holder.audioImg.setVisibility(View.VISIBLE);
        }else{
            holder.audioImg.setVisibility(View.GONE);
        }

        if(bean.getHasImage() == 1){//显示图片图标
            holder.imageImg.setVisibility(View.VISIBLE);
        }else{
            holder.imageImg.setVisibility(View.GONE);
        }

        if(bean.getHasVideo() == 1){//显示视频图标
            holder.videoImg.setVisibility(View.VISIBLE);
        }else{
            holder.videoImg.setVisibility(View.GONE);
        }

        if(bean.getHasContent() == 1){//显示文字图标
            holder.textImg.setVisibility(View.VISIBLE);
        }else{
            holder.textImg.setVisibility(View.GONE);
        }

        // The warning icon follows the same numeric rule and shows only for 1.
        if(bean.getIsInformed() == 1){//显示警告图标
            holder.warningImg.setVisibility(View.VISIBLE);
        }else{
            holder.warningImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return groupsBeans == null ? 0 : groupsBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout;
        private TextView groupNameTxt;//小组名称
        private TextView timeTxt;//作业完成时间
        private ImageView warningImg;//警告图标
        private ImageView textImg;//文字图标
        private ImageView imageImg;//图片图标
        private ImageView audioImg;//音频图标
        private ImageView videoImg;//视频图标

        public ViewHolder(View itemView) {
            super(itemView);

            groupNameTxt = itemView.findViewById(R.id.work_detail_item_name_txt);
            timeTxt = itemView.findViewById(R.id.work_detail_item_time_txt);
            warningImg = itemView.findViewById(R.id.work_detail_item_warning_img);
            textImg = itemView.findViewById(R.id.work_detail_item_text_img);
            imageImg = itemView.findViewById(R.id.work_detail_item_pic_img);
            audioImg = itemView.findViewById(R.id.work_detail_item_voice_img);
            videoImg = itemView.findViewById(R.id.work_detail_item_video_img);

            // Clicks are caught on item_layout, so the view passed to the listener is that layout
            // and v.getId() is its id. getLayoutPosition gives the row's position as currently
            // laid out.
            itemLayout = itemView.findViewById(R.id.item_layout);//外层布局
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
        }
    }
}
