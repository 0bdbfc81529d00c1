/*
 * Adapts a list of RankingBean into RecyclerView rows showing rank, avatar, name and score. Each
 * ViewHolder attaches one click listener to its row frame that forwards to the OnItemClickListener
 * set through setOnItemListener. It passes the clicked view, the current layout position and the
 * view id. The list is held by reference, so the owner can change its contents and call
 * notifyDataSetChanged.
 */
package com.briverix.reading.activity.integration.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.integration.bean.RankingBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * @category 老师积分列表Adapter
 */
public class IntegrationOfClassRankingAdapter extends RecyclerView.Adapter<IntegrationOfClassRankingAdapter.ViewHolder>{
    private LayoutInflater inflater;
    private List<RankingBean> rankingBeans;
    private Context context;
    /**
     * Optional; row clicks are ignored while it is null.
     */
    private OnItemClickListener listener;
    public IntegrationOfClassRankingAdapter(List<RankingBean> rankingBeans, Context context){
        this.rankingBeans=rankingBeans;
        this.inflater=LayoutInflater.from(context);
        this.context=context;
    }
    public void setOnItemListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View view = inflater.inflate(R.layout.integration_class_ranking_item, parent, false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final IntegrationOfClassRankingAdapter.ViewHolder holder, int position) {
        RankingBean rankingBean=rankingBeans.get(position);
        holder.rankingName.setText(rankingBean.personName);

        // Ranks are compared as strings, so only "1", "2" and "3" turn red; anything else, null
        // included, is black. The colour is set on every bind because holders are reused for other
        // rows.
        if ("1".equals(rankingBean.rank)||"2".equals(rankingBean.rank)||"3".equals(rankingBean.rank)) {//排名字体颜色
            holder.rankingNum.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            holder.rankingNum.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.rankingNum.setText(rankingBean.rank);
        // Example: a score of 120 is shown as "120分".
        holder.rankingScore.setText(rankingBean.intgralScore+"分");
        // The avatar URL is the image base URL joined directly with the bean's photoPath.
        ImageGlideUtil.squareImgFromNetwork(context,holder.rankingHead, CommonUrl.getIceBaseUrl(context.getApplicationContext())+rankingBean.photoPath);
    }

    @Override
    public int getItemCount() {
        return rankingBeans==null?0:rankingBeans.size();
    }

    /**
     * Kept as an inner class so the click handler can read the adapter's listener field.
     */
    class ViewHolder extends  RecyclerView.ViewHolder{
        TextView rankingNum;
        CircleImageView rankingHead;
        TextView rankingName;
        TextView rankingScore;
        FrameLayout rankingFramelayout;
        ViewHolder(View view){
            super(view);
            rankingNum=(TextView)view.findViewById(R.id.ranking_num);
            rankingHead=(CircleImageView)view.findViewById(R.id.ranking_head);
            rankingName=(TextView)view.findViewById(R.id.ranking_name);
            rankingScore=(TextView)view.findViewById(R.id.ranking_score);
            rankingFramelayout=(FrameLayout)view.findViewById(R.id.ranking_framelayout);
            // Registered once per holder; the position is read at click time, so the listener
            // stays correct after the holder is rebound to another row.
            rankingFramelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // The third argument is the view id, not an item id, and the activity
                        // switches on the view's id.
                        listener.onItemClick(view,getLayoutPosition(),view.getId());
                    }
                }
            });
        }

    }
}
