/*
 * Binds ranked artworks to rows. Each row shows the rank, artwork thumbnail and title, avatar,
 * class, teacher, student and campus, comment and praise counts, and a praise toggle.
 * onCreateViewHolder stores the parent's context, and onBindViewHolder uses it for image loading
 * and drawable lookup. Taps on the praise count, artwork image and comment count, plus check
 * changes on the praise button, all go to the one listener from setItemClickListener. That
 * listener tells them apart by view id and receives the adapter position minus one.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.RankAllBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

/**
 * 排行
 */
public class RankMoreAdapter extends RecyclerView.Adapter<RankMoreAdapter.ViewHolder> {

    private List<RankAllBean> rankBean;
    private OnItemClickListener itemClickListener;
    private Context context;

    public RankMoreAdapter(List<RankAllBean> bean) {
        rankBean = bean;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RankMoreAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rank_more_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankMoreAdapter.ViewHolder holder, int position) {
        RankAllBean bean = rankBean.get(position);

        holder.rankMoreArtNameTxt.setText(bean.workName);
        ImageGlideUtil.squareImgFromNetwork(context, holder.rankMoreArtImg, bean.thumbnailPath);
        // The avatar URL is the base from CommonUrl.getIceBaseUrl followed directly by photoPath,
        // with no separator added between them.
        ImageGlideUtil.squareImgFromNetwork(context, holder.rankMoreHeadImg, CommonUrl.getIceBaseUrl(context) + bean.photoPath);
        holder.rankMoreClassTxt.setText(bean.className);
        holder.rankMoreCommentNumTxt.setText(bean.commentCount);
        holder.rankMorePraiseNumTxt.setText(bean.praiseCount);
        // Both labels are built by string concatenation, so a null name or campus shows as the
        // text "null".
        holder.rankMoreTeaTxt.setText("指导教师:" + bean.teaName);
        holder.rankMoreNameCampusTxt.setText(bean.stuName + "(" + bean.campus + ")");
        // Only the string "1" checks the button; any other value, including null, leaves it
        // unchecked.
        holder.rankMorePraiseBtn.setChecked(TextUtils.equals("1", bean.ispraise));

        // Ranks "1" to "3" get a medal drawable, and the text is cleared so a recycled holder does
        // not keep a number from an earlier row.
        if (TextUtils.equals("1", bean.ranking)) {
            holder.rankMoreNumberTxt.setBackground(context.getResources().getDrawable(R.mipmap.ic_number_one));
            holder.rankMoreNumberTxt.setText("");
        } else if (TextUtils.equals("2", bean.ranking)) {
            holder.rankMoreNumberTxt.setBackground(context.getResources().getDrawable(R.mipmap.ic_number_two));
            holder.rankMoreNumberTxt.setText("");
        } else if (TextUtils.equals("3", bean.ranking)) {
            holder.rankMoreNumberTxt.setBackground(context.getResources().getDrawable(R.mipmap.ic_number_three));
            holder.rankMoreNumberTxt.setText("");
        } else {
            // Other ranks clear the background so a recycled holder drops any earlier medal, then
            // show the rank as text. A null ranking also lands here and shows empty text.
            holder.rankMoreNumberTxt.setBackground(null);
            holder.rankMoreNumberTxt.setText(bean.ranking);
        }
    }

    @Override
    public int getItemCount() {
        return rankBean == null ? 0 : rankBean.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankMoreNumberTxt;
        CircleImageView rankMoreHeadImg;
        TextView rankMoreNameCampusTxt;
        TextView rankMorePraiseNumTxt;
        ImageView rankMoreArtImg;
        TextView rankMoreArtNameTxt;
        TextView rankMoreTeaTxt;
        TextView rankMoreClassTxt;
        ShineButton rankMorePraiseBtn;
        TextView rankMoreCommentNumTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            rankMoreNumberTxt = itemView.findViewById(R.id.rank_more_number_txt);
            rankMoreHeadImg = itemView.findViewById(R.id.rank_more_head_img);
            rankMoreNameCampusTxt = itemView.findViewById(R.id.rank_more_name_campus_txt);
            rankMorePraiseNumTxt = itemView.findViewById(R.id.rank_more_praise_num_txt);
            rankMorePraiseNumTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like every listener in this holder, this passes the adapter position minus
                    // one, so adapter position 5 reports 4. It needs a listener set beforehand.
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            rankMoreArtImg = itemView.findViewById(R.id.rank_more_art_img);
            rankMoreArtImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            rankMoreArtNameTxt = itemView.findViewById(R.id.rank_more_art_name_txt);
            rankMoreTeaTxt = itemView.findViewById(R.id.rank_more_tea_txt);
            rankMoreClassTxt = itemView.findViewById(R.id.rank_more_class_txt);
            rankMorePraiseBtn = itemView.findViewById(R.id.rank_more_praise_btn);
            rankMorePraiseBtn.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean checked) {
                    // Reports check changes with the button view and its id, in the same way as
                    // the click listeners.
                    itemClickListener.onItemClick(view, getAdapterPosition() - 1, view.getId());
                }
            });
            rankMoreCommentNumTxt = itemView.findViewById(R.id.rank_more_comment_num_txt);
            rankMoreCommentNumTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });

        }
    }
}
