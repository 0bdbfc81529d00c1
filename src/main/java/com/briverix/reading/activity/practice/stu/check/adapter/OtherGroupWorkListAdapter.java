/*
 * Shows other groups' submissions for a piece of work as RecyclerView rows. Each row holds the
 * group name, the submit date, an icon for each kind of content and a warning marker. The
 * ViewHolder finds its views once and attaches the click to layout_item. onBindViewHolder formats
 * the time and sets each icon's visibility from the OtherGroupWorkBean. setItemClickListener must
 * be called before the first tap, because the click handler forwards straight to it.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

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
import com.briverix.reading.activity.practice.stu.check.bean.OtherGroupWorkBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class OtherGroupWorkListAdapter extends RecyclerView.Adapter<OtherGroupWorkListAdapter.ViewHolder> {

    private List<OtherGroupWorkBean> otherGroupWorkBeans;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;

    public OtherGroupWorkListAdapter(List<OtherGroupWorkBean> otherGroupWorkBeans, Context context) {
        this.otherGroupWorkBeans = otherGroupWorkBeans;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.other_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OtherGroupWorkBean groupWorkBean = otherGroupWorkBeans.get(position);
        // The submit time is reformatted with the "yyyy-MM-dd" pattern, so only the date part is
        // shown.
        holder.timeTxt.setText(CommonUtil.strToFormatDate(groupWorkBean.getSubmitTime(), "yyyy-MM-dd"));
        holder.nameTxt.setText(groupWorkBean.getGroupName());
        // Media icons are hidden only on exactly "0"; null, "1" or any other string shows them.
        if(TextUtils.equals("0", groupWorkBean.getHasAudio())){//不显示有音频图标
            holder.audioIcImg.setVisibility(View.GONE);
        }else{//显示音频图标
            holder.audioIcImg.setVisibility(View.VISIBLE);
        }

        if(TextUtils.equals("0", groupWorkBean.getHasImage())){//不显示有图片图标
            holder.imageIcImg.setVisibility(View.GONE);
        }else{//显示图片图标
            holder.imageIcImg.setVisibility(View.VISIBLE);
        }

        if(TextUtils.equals("0", groupWorkBean.getHasContent())){//不显示文字图标
            holder.textIcImg.setVisibility(View.GONE);
        }else{//显示文字图标
            holder.textIcImg.setVisibility(View.VISIBLE);
        }

        if(TextUtils.equals("0", groupWorkBean.getHasVideo())){//不显示有视频图标
            holder.videoIcImg.setVisibility(View.GONE);
        }else{//显示视频图标
            holder.videoIcImg.setVisibility(View.VISIBLE);
        }

        // The warning uses the opposite test and shows only on exactly "1". A null or unexpected
        // value therefore hides the warning, while the same value would show a media icon.
        // Example: a bean whose flags are all null shows all four media icons and no warning.
        if(TextUtils.equals("1", groupWorkBean.getIsInformed())){//显示警告图标
            holder.warningImg.setVisibility(View.VISIBLE);
        }else{//不显示警告图标
            holder.warningImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return otherGroupWorkBeans == null ? 0 : otherGroupWorkBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTxt;//作业完成时间
        private TextView nameTxt;//小组名字
        private ImageView warningImg;//警告图标
        private ImageView textIcImg;//文字图标
        private ImageView audioIcImg;//音频图标
        private ImageView imageIcImg;//图片图标
        private ImageView videoIcImg;//视频图标
        private ConstraintLayout layoutItem;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTxt = itemView.findViewById(R.id.work_detail_item_name_txt);
            timeTxt = itemView.findViewById(R.id.work_detail_item_time_txt);
            videoIcImg = itemView.findViewById(R.id.work_detail_item_video_img);
            audioIcImg = itemView.findViewById(R.id.work_detail_item_voice_img);
            imageIcImg = itemView.findViewById(R.id.work_detail_item_pic_img);
            textIcImg = itemView.findViewById(R.id.work_detail_item_text_img);
            warningImg = itemView.findViewById(R.id.work_detail_item_warning_img);
            layoutItem = itemView.findViewById(R.id.layout_item);
            // The click lands on layout_item, so the listener receives that view, its id and the
            // row's layout position.
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
        }
    }
}
