/*
 * Fills a ListView-style list of assignments from WorkBean items. Each row shows a type icon, the
 * name, a finished/total count, the assign and end times, and an optional class or course name.
 * getView inflates and tags a ViewHolder for a new row, or takes the holder from the tag of a
 * recycled one, then writes the bean's fields into it. Each optional field is set in both of its
 * cases, so values from a recycled row do not linger.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.bean.WorkBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

/**
 *@描述:作业列表适配器
 */
public class WorkListAdapter extends BaseAdapter {
    private List<WorkBean> workBeanList;
    private LayoutInflater inflater;
    private Context context;

    public WorkListAdapter(List<WorkBean> mlist, Context context){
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
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The views are looked up only when a row is first inflated. Later calls reuse them
        // through the tag.
        if (view==null){
            view=inflater.inflate(R.layout.check_work_tea_item,viewGroup,false);
            holder= new ViewHolder();
            holder.createTimeTxt = view.findViewById(R.id.check_work_second_title_txt);
            holder.endTimeTxt = view.findViewById(R.id.check_work_third_title_txt);
            holder.finishNumTxt = view.findViewById(R.id.check_work_finish_num_txt);
            holder.workNameTxt = view.findViewById(R.id.check_work_name_txt);
            holder.image = view.findViewById(R.id.check_work_ic_tea_img);
            holder.checkWorkClassNamext = view.findViewById(R.id.check_work_class_name_txt);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }
        WorkBean bean=workBeanList.get(i);

        // The work subject code selects one of three mipmap icons.
        if (9603001==bean.getWorkSubject()){
            holder.image.setImageResource(R.mipmap.ic_class_work);
        }
        else if (9603002==bean.getWorkSubject()){
            holder.image.setImageResource(R.mipmap.ic_group_task_work);
        }
        else if (9603003==bean.getWorkSubject()){
            holder.image.setImageResource(R.mipmap.ic_private_work);
        }

        holder.workNameTxt.setText(bean.getWorkName());
        // The two counts are joined with a slash, so 12 finished of 30 shows "12/30".
        holder.finishNumTxt.setText(bean.getWorkFinishCount()+"/"+bean.getWorkCount());


        // An empty or null time is set as is, which clears text left over from a recycled row.
        // Otherwise the label is "布置时间" followed by what CommonUtil.strToFormatDate returns for
        // the string with a null second argument.
        if(TextUtils.isEmpty(bean.getCreateTime())){
            holder.createTimeTxt.setText(bean.getCreateTime());
        }else {
            holder.createTimeTxt.setText("布置时间"+CommonUtil.strToFormatDate(bean.getCreateTime(), null));
        }

        // The end time uses the same rule, with the label "结束时间".
        if(TextUtils.isEmpty(bean.getEndTime())){
            holder.endTimeTxt.setText(bean.getEndTime());
        }else {
            holder.endTimeTxt.setText("结束时间"+CommonUtil.strToFormatDate(bean.getEndTime(), null));
        }


        // The class or course name view is hidden when the name is empty and made visible again
        // otherwise, since a recycled row may arrive with the view hidden.
        if (TextUtils.isEmpty(bean.getClassOrCourseName())){
            holder.checkWorkClassNamext.setVisibility(View.GONE);
        }else {
            holder.checkWorkClassNamext.setText(bean.getClassOrCourseName());
            holder.checkWorkClassNamext.setVisibility(View.VISIBLE);
        }


        return view;
    }

    private class ViewHolder {
        /**
         * 作业名称
         */
        public TextView workNameTxt;
        /**
         * 图标
         */
        public ImageView image;
        /**
         * 完成数量
         */
        public TextView finishNumTxt;
        /**
         * 布置时间
         */
        public TextView createTimeTxt;
        /**
         * 结束时间
         */
        public TextView endTimeTxt;
        /**
         *
         * 班级名称，或者课程名称
         */
        public TextView checkWorkClassNamext;
    }
}
