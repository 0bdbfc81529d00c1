/*
 * Feeds an AdapterView with rows built from ClassBean items, each showing a class or course name
 * and a checkbox state. getCount treats a null list as empty. getView inflates level_listview_item
 * only when no recycled row is supplied, caches the two view lookups in a ViewHolder stored as the
 * row's tag, then copies the bean's name and checked flag into it. The list is held by reference,
 * so changes the caller makes to it show up on the next rebind.
 */
package com.briverix.reading.activity.practice.tea.make.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.make.bean.ClassBean;

import java.util.List;

public class ClassPupopAdapter extends BaseAdapter {
    private Context context;
    private List<ClassBean> dataList;

    public ClassPupopAdapter(Context context, List<ClassBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.level_listview_item, null);
            holder.level_tv = (TextView) convertView.findViewById(R.id.level_tv);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        ClassBean bean = dataList.get(position);
        holder.level_tv.setText(bean.getClassOrCoursename());
        // The flag is set on every bind, unchecked included, so a recycled row never keeps the
        // previous item's tick.
        holder.checkbox.setChecked(bean.isIschecked());
        return convertView;
    }

    public static class ViewHolder {
        public TextView level_tv;
        public CheckBox checkbox;
    }
}
