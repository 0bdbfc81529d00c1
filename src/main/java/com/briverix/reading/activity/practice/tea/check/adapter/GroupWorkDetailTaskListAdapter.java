/*
 * Lists a group assignment's tasks, one GroupWorkTaskBean per row of
 * R.layout.group_work_task_item, with the task name and a finished/total count. The ViewHolder
 * caches its views and forwards a tap on the whole row to the listener set through
 * setOnItemClickListener. That listener needs to be in place before any tap, since it is called
 * without a check.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.bean.GroupWorkTaskBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

/**
 *@描述:作业详情里小组任务的任务列表适配器
 */
public class GroupWorkDetailTaskListAdapter extends RecyclerView.Adapter<GroupWorkDetailTaskListAdapter.ViewHolder>{
    private List<GroupWorkTaskBean> workTaskBeans;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener clickListener;

    /**
     * The list is kept by reference and may be null, which getItemCount treats as zero rows.
     */
    public GroupWorkDetailTaskListAdapter(List<GroupWorkTaskBean> studentBeans, Context context){
        this.context=context;
        this.workTaskBeans =studentBeans;
        inflater=LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        clickListener=onItemClickListener;
    }

    @Override
    public GroupWorkDetailTaskListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.group_work_task_item,parent,false);
        return new GroupWorkDetailTaskListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupWorkDetailTaskListAdapter.ViewHolder holder, int position) {
        GroupWorkTaskBean bean= workTaskBeans.get(position);

        holder.nameTxt.setText(bean.getTaskName());
        // The two counts are joined with a slash, so 3 finished of 5 shows "3/5".
        holder.numTxt.setText(bean.getTaskFinishCount()+"/"+bean.getTaskCount());

    }


    @Override
    public int getItemCount() {
        return workTaskBeans ==null ? 0: workTaskBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTxt;
        private TextView numTxt;
        private ConstraintLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The click goes on the row's root layout, so the view id reported is always
            // R.id.item_layout.
            itemLayout=itemView.findViewById(R.id.item_layout);
            nameTxt=itemView.findViewById(R.id.group_work_task_name_item);
            numTxt=itemView.findViewById(R.id.group_work_num_item);


            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position may be RecyclerView.NO_POSITION (-1) while a data change is
                    // pending, and it is passed through as is.
                    clickListener.onItemClick(v,getAdapterPosition(),v.getId());
                }
            });

        }

    }
}
