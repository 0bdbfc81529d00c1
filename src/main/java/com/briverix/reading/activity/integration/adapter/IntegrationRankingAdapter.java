/*
 * Supplies ListView rows for a student points ranking, one row per RankingBean, showing rank,
 * avatar, name and the score followed by "分". Rows are inflated once and reused through a
 * ViewHolder stored in the view's tag. The avatar is loaded through CommonUtil from the image base
 * URL joined with photoPath. Unlike the teacher's RecyclerView adapter, it forwards no row clicks.
 */
package com.briverix.reading.activity.integration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.integration.bean.RankingBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

/**
 * @category 学生积分排行Adapter
 */

public class IntegrationRankingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; a null list shows no rows.
     */
    private List<RankingBean> list;
    public IntegrationRankingAdapter(Context context, List<RankingBean> list){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and searched with findViewById; a reused row gets its holder
        // back from the tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.integration_ranking_item,null);
            holder.ranking=(TextView)convertView.findViewById(R.id.ranking_num);
            holder.head=(ImageView) convertView.findViewById(R.id.ranking_head);
            holder.integration=(TextView) convertView.findViewById(R.id.ranking_score);
            holder.name=(TextView) convertView.findViewById(R.id.ranking_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        RankingBean rankingBean=list.get(position);
        holder.name.setText(rankingBean.personName);
        holder.integration.setText(rankingBean.intgralScore+"分");
        holder.ranking.setText(rankingBean.rank);
        // The top three ranks, compared as strings, are drawn red, and every other rank is black.
        // The colour is set each time because a reused row may still carry the previous row's
        // colour.
        if ("1".equals(rankingBean.rank)||"2".equals(rankingBean.rank)||"3".equals(rankingBean.rank)) {
            holder.ranking.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            holder.ranking.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Example: a photoPath of "/a.png" is loaded from the image base URL followed by "/a.png".
        CommonUtil.squareImgFromNetwork(context,holder.head,CommonUrl.getIceBaseUrl(context.getApplicationContext())+rankingBean.photoPath);
        return convertView;
    }

    static
    class ViewHolder {
        TextView ranking;
        ImageView head;
        TextView integration;
        TextView name;
    }
}
