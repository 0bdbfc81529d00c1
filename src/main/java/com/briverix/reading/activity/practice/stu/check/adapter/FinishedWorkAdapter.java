/*
 * Fills ListView rows for finished work with a work name, a type icon, a warning marker and the
 * assigned and end times. getView reuses a recycled row through the ViewHolder stored in its tag,
 * so findViewById runs only when a row is first inflated. It then binds the FinishedWorkBean at
 * that position. getCount, getItem and getItemId answer the ListView's size and lookup calls from
 * the same list.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.FinishedWorkBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

public class FinishedWorkAdapter extends BaseAdapter {

    private List<FinishedWorkBean> workBeans;
    private LayoutInflater inflater;

    public FinishedWorkAdapter(List<FinishedWorkBean> workBeans, Context context) {
        this.workBeans = workBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return workBeans == null ? 0 : workBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return workBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an id follows the slot, not the item, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // convertView is null only when the ListView has no spare row to recycle. The new holder
        // is saved with setTag, so later calls with a recycled view fetch it with getTag instead
        // of repeating the lookups.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.check_finish_work_item, viewGroup, false);
            viewHolder.createTimeTxt = convertView.findViewById(R.id.check_work_second_title_txt);
            viewHolder.endTimeTxt = convertView.findViewById(R.id.check_work_third_title_txt);
            viewHolder.warningImg = convertView.findViewById(R.id.warning_img);
            viewHolder.icImg = convertView.findViewById(R.id.check_work_ic_tea_img);
            viewHolder.warningTxt = convertView.findViewById(R.id.warning_txt);
            viewHolder.workNameTxt = convertView.findViewById(R.id.check_work_name_txt);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FinishedWorkBean bean = workBeans.get(i);
        // Only these three subject codes set an image. Any other code skips setImageResource, and
        // the row keeps the image it already had.
        if(9603001 == bean.getWorkSubject()){//班级作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_class_work);
        }else if(9603002 == bean.getWorkSubject()){//小组作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_group_task_work);
        }else if(9603003 == bean.getWorkSubject()){//个人作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_private_work);
        }

        // The warning is hidden on exactly "0" and shown for anything else, null included.
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the warning
        // shows.
        if (TextUtils.equals("0", bean.getIsInformed())){
            viewHolder.warningTxt.setVisibility(View.INVISIBLE);
            viewHolder.warningImg.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.warningTxt.setVisibility(View.VISIBLE);
            viewHolder.warningImg.setVisibility(View.VISIBLE);
        }

        viewHolder.workNameTxt.setText(bean.getWorkName());
        // Both dates go through CommonUtil.strToFormatDate with a null pattern, which leaves the
        // format to that helper, and each gets a fixed label in front.
        viewHolder.createTimeTxt.setText("布置时间" + CommonUtil.strToFormatDate(bean.getCreateTime(), null));
        viewHolder.endTimeTxt.setText("结束时间" + CommonUtil.strToFormatDate(bean.getEndTime(), null));
        return convertView;
    }

    private class ViewHolder{
        protected TextView warningTxt;//警告说明文字
        protected ImageView warningImg;//警告标识
        protected TextView createTimeTxt;//布置时间
        protected TextView endTimeTxt;//结束时间
        protected TextView workNameTxt;//作业名称
        protected ImageView icImg;//作业类型图标
    }
}
