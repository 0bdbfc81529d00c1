/*
 * Shows one row per group member, with a name and a RatingBar. It keeps each GroupMembersBean's
 * evaluateStar string in step with the bar, so the list itself ends up holding the ratings a
 * caller reads later. Binding writes a default of three stars into members that have no rating.
 * The bar's change listener writes back only the changes the user makes.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.bean.GroupMembersBean;

import java.util.List;

/**
 *@描述:组长点评作业-组成员适配器
 */
public class EvaluateGroupMemberAdapter  extends RecyclerView.Adapter<EvaluateGroupMemberAdapter.ViewHolder> {
    /**
     * Shared with the caller by reference. Both onBindViewHolder and the rating listener write
     * evaluateStar into these beans.
     */
    private List<GroupMembersBean> groupMembersBeans;
    private LayoutInflater inflater;

    public EvaluateGroupMemberAdapter(List<GroupMembersBean> memberslist, Context context) {
        groupMembersBeans=memberslist;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public EvaluateGroupMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.group_member_item,parent,false);
        return new EvaluateGroupMemberAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EvaluateGroupMemberAdapter.ViewHolder holder, int position) {
        GroupMembersBean bean=groupMembersBeans.get(position);
        holder.memberNameTxt.setText(bean.getStudentName());

        // An empty or null rating is shown as 3 and also stored as "3", so an unrated member reads
        // as three stars. A stored value must parse as a float: "4" gives 4.0, while a non-numeric
        // string makes Float.valueOf throw.
        if (TextUtils.isEmpty(bean.getEvaluateStar())){
            holder.workReviewRabar.setRating(3);
            bean.setEvaluateStar("3");
        }else {
            holder.workReviewRabar.setRating(Float.valueOf(bean.getEvaluateStar()));
        }
    }

    @Override
    public int getItemCount() {
        return groupMembersBeans ==null?0:groupMembersBeans.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView memberNameTxt;
        private RatingBar workReviewRabar;

        public ViewHolder(View itemView) {
            super(itemView);
            memberNameTxt=itemView.findViewById(R.id.member_name_txt);
            workReviewRabar=itemView.findViewById(R.id.work_review_item_rabar);
            workReviewRabar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The fromUser flag is false for the setRating call in onBindViewHolder, so
                    // binding a row never overwrites the bean it just read from.
                    System.out.println("onRatingChanged------------");
                    // 只记录用户手动修改的评分
                    if (b){
                        // The rating is truncated to an int before storing, so 4.5 is saved as "4"
                        // and 0.5 as "0".
                        Float f=Float.valueOf(v);
                        // The layout position locates the bean in the shared list for the row
                        // whose bar changed.
                        int location=getLayoutPosition();
                        groupMembersBeans.get(location).setEvaluateStar(""+f.intValue());
                    }
                }
            });
        }
    }
}
