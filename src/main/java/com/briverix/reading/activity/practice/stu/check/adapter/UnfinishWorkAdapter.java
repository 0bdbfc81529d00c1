/*
 * Feeds a ListView with unfinished work, each row showing the work name, a type icon and the
 * assigned and end times. On first use, getView inflates a row and caches its views in a
 * ViewHolder stored as the row's tag. On later calls with a recycled row, it reads the holder back
 * and only rebinds the text and icon from the UnfinishWorkBean at that position.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.UnfinishWorkBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

/**
 * 未完成作业适配器
 */
public class UnfinishWorkAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UnfinishWorkBean> workBeans;
    private Context context;

    public UnfinishWorkAdapter(List<UnfinishWorkBean> workBeans, Context context) {
        this.context = context;
        this.workBeans = workBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView asks for no views.
        return workBeans == null ? 0 : workBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return workBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is nothing to recycle. Its holder goes into the
        // tag so the else branch can reuse it without calling findViewById again.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.check_work_stu_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.createTimeTxt = convertView.findViewById(R.id.check_work_second_title_txt);
            viewHolder.endTimeTxt = convertView.findViewById(R.id.check_work_third_title_txt);
            viewHolder.workNameTxt = convertView.findViewById(R.id.check_work_name_txt);
            viewHolder.icImg = convertView.findViewById(R.id.check_work_ic_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UnfinishWorkBean bean = workBeans.get(i);
        // Three subject codes map to three icons. With any other code setImageResource is not
        // called, and the row keeps whatever image it had.
        if(9603001 == bean.getWorkSubject()){//班级作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_class_work);
        }else if(9603002 == bean.getWorkSubject()){//小组作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_group_task_work);
        }else if(9603003 == bean.getWorkSubject()){//个人作业
            viewHolder.icImg.setImageResource(R.mipmap.ic_private_work);
        }

        viewHolder.workNameTxt.setText(bean.getWorkName());
        // Both dates are formatted by CommonUtil with a null pattern and given fixed labels in
        // front.
        viewHolder.endTimeTxt.setText("结束时间" + CommonUtil.strToFormatDate(bean.getEndTime(), null));
        viewHolder.createTimeTxt.setText("布置时间" + CommonUtil.strToFormatDate(bean.getCreateTime(), null));

        return convertView;
    }

    private class ViewHolder{
        public TextView workNameTxt;//作业名称
        public TextView endTimeTxt;//结束时间
        public TextView createTimeTxt;//布置时间
        public ImageView icImg;//作业图标
    }

}
