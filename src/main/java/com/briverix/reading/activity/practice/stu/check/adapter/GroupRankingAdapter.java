/*
 * Shows groups in ranking order, which is simply the order of the given list, since the adapter
 * does no sorting. Each row has a group name, a star total and a rank. onBindViewHolder picks, per
 * position, a medal image for the top three or a plain number for the rest. It switches visibility
 * both ways, so a recycled row never keeps the other form.
 */
package com.briverix.reading.activity.practice.stu.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.GroupRankingBean;

import java.util.List;

public class GroupRankingAdapter extends RecyclerView.Adapter<GroupRankingAdapter.ViewHolder> {

    private List<GroupRankingBean> rankingBeans;
    private LayoutInflater inflater;

    public GroupRankingAdapter(List<GroupRankingBean> rankingBeans, Context context) {
        this.rankingBeans = rankingBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.group_ranking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupRankingBean rankingBean = rankingBeans.get(position);
        holder.groupNameTxt.setText(rankingBean.getGroupName());
        holder.groupScoreTxt.setText(rankingBean.getAllStar());

        // The rank comes from the position alone, not from the score. Positions 0, 1 and 2 get the
        // first, second and third images, and the number goes INVISIBLE so it still holds its
        // space.
        if(position == 0){//第一名
            holder.groupIc.setVisibility(View.VISIBLE);
            holder.groupRankingNumTxt.setVisibility(View.INVISIBLE);
            holder.groupIc.setImageResource(R.mipmap.ic_first);
        }else if(position == 1){//第二名
            holder.groupIc.setVisibility(View.VISIBLE);
            holder.groupRankingNumTxt.setVisibility(View.INVISIBLE);
            holder.groupIc.setImageResource(R.mipmap.ic_second);
        }else if(position == 2){//第三名
            holder.groupIc.setVisibility(View.VISIBLE);
            holder.groupRankingNumTxt.setVisibility(View.INVISIBLE);
            holder.groupIc.setImageResource(R.mipmap.ic_third);
        }else{
            holder.groupIc.setVisibility(View.INVISIBLE);
            // Evaluated left to right, so position + 1 is added as ints before the empty string
            // turns it into text. Position 3 therefore shows "4", not "31".
            holder.groupRankingNumTxt.setText(position + 1 + "");
            holder.groupRankingNumTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rankingBeans == null ? 0 : rankingBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView groupIc;
        private TextView groupRankingNumTxt;
        private TextView groupNameTxt;
        private TextView groupScoreTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            // The lookups run once per holder; each later bind only changes content and
            // visibility.
            groupIc = itemView.findViewById(R.id.group_ic);
            groupRankingNumTxt = itemView.findViewById(R.id.group_ranking_num_txt);
            groupNameTxt = itemView.findViewById(R.id.group_name_txt);
            groupScoreTxt = itemView.findViewById(R.id.group_score_txt);
        }
    }
}
