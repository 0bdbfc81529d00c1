/*
 * Fills a ListView-style list of reported assignments from WarningWorkBean items. Each row shows
 * the submit time, assignment name, submitter, a report-status label and a type icon. getView uses
 * the convertView pattern: a new row is inflated and its views are cached in a ViewHolder stored
 * as the view tag, while a recycled row gets its holder back from that tag. In both cases the bean
 * at the position is then written into the holder's views.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.bean.WarningWorkBean;

import java.util.List;

/**
 *@描述:我的举报作业列表适配器
 */
public class WarningWorkAdapter extends BaseAdapter {
    private List<WarningWorkBean> workBeanList;
    private LayoutInflater inflater;
    /**
     * Kept to resolve the label colors from resources in getView.
     */
    private Context context;

    public WarningWorkAdapter(List<WarningWorkBean> mlist, Context context){
        workBeanList=mlist;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView index the list directly, so they
        // rely on positions staying below this count.
        return workBeanList==null ? 0:workBeanList.size() ;
    }

    @Override
    public Object getItem(int i) {
        return workBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an item's id changes when earlier items are inserted
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means a fresh row, so the views are found once and the holder is
        // saved in the tag for later reuse.
        if (view==null){
            view=inflater.inflate(R.layout.report_work_item,viewGroup,false);
            holder= new ViewHolder();
            holder.createTimeTxt = view.findViewById(R.id.check_work_second_title_txt);
            holder.informStateTxt = view.findViewById(R.id.inform_state_txt);
            holder.workNameTxt = view.findViewById(R.id.check_work_name_txt);
            holder.checkWorkIcImg = view.findViewById(R.id.check_work_ic_tea_img);
            holder.submitNameTxt = view.findViewById(R.id.check_submit_name_txt);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }
        WarningWorkBean bean=workBeanList.get(i);

        holder.createTimeTxt.setText(bean.getSubmitTime());
        holder.workNameTxt.setText(bean.getWorkName());
        // The submitter's name is prefixed with the fixed label "提交人:".
        holder.submitNameTxt.setText("提交人:" + bean.getSubmitName());
        // The state code chooses both the label and its color. The reported branch shows the count
        // in red, so a count of 2 gives "被2人举报". The three other recognised codes show fixed text
        // in R.color.my_back.
        if (9604002==bean.getInformState()) {//被人举报
            holder.informStateTxt.setText("被"+bean.getInformCount()+"人举报");
            holder.informStateTxt.setTextColor(context.getResources().getColor(R.color.red));
        } else if (9604001==bean.getInformState()) {//正常
            holder.informStateTxt.setText("正常");
            holder.informStateTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }else if (9604004==bean.getInformState()) {//已恢复
            holder.informStateTxt.setText("已恢复");
            holder.informStateTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }else if (9604003==bean.getInformState()) {//已退回
            holder.informStateTxt.setText("已退回");
            holder.informStateTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }

        // The work subject code picks one of three mipmap icons for the row.
        if (9603001==bean.getWorkSubject()){
            holder.checkWorkIcImg.setImageResource(R.mipmap.ic_class_work);
        }
        else if (9603002==bean.getWorkSubject()){
            holder.checkWorkIcImg.setImageResource(R.mipmap.ic_group_task_work);
        }
        else if (9603003==bean.getWorkSubject()){
            holder.checkWorkIcImg.setImageResource(R.mipmap.ic_private_work);
        }
        return view;
    }

    private class ViewHolder {
        /**
         * 作业时间
         */
        public TextView createTimeTxt;
        /**
         * 作业名称
         */
        public TextView workNameTxt;
        /**
         * 图标
         */
        public ImageView checkWorkIcImg;
        /**
         * 提交人
         */
        public TextView submitNameTxt;
        /**
         * 作业举报情况
         */
        public TextView informStateTxt;


    }
}
