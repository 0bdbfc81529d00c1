/*
 * Supplies ListView rows for a list of points detail entries, one row per DetailBean, showing the
 * rule description, the score with a leading "+", and the date. Each row view is inflated once and
 * reused through a ViewHolder kept in the view's tag.
 */
package com.briverix.reading.activity.integration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.integration.bean.DetailBean;

import java.util.List;

/**
 * @category 积分明细Adapter
 */
public class IntegrationDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; a null list shows no rows.
     */
    private List<DetailBean> list;
    public IntegrationDetailAdapter(Context context, List<DetailBean> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, since the beans carry no id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and searched with findViewById; reused rows get their holder
        // back from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.integration_detail_item,null);
            holder.time=(TextView)convertView.findViewById(R.id.detail_time);
            holder.score=(TextView) convertView.findViewById(R.id.detail_score);
            holder.name=(TextView) convertView.findViewById(R.id.detail_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        DetailBean detailBean=list.get(position);
        holder.name.setText(detailBean.ruleInstruction);
        // Example: an integralScore of 5 is shown as "+5".
        holder.score.setText("+"+detailBean.integralScore);
        holder.time.setText(detailBean.integralDate);
        return convertView;
    }

    static
    class ViewHolder {
        TextView time;
        TextView score;
        TextView name;
    }
}
