/*
 * Binds PraiseBean records to picture_praise_item rows showing an avatar, a name with a role
 * suffix, the campus and the time; the rows have no click handling. onCreateViewHolder stores the
 * parent's Context for onBindViewHolder, which needs it to resolve the avatar's base URL and load
 * the image.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.PraiseBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class PraiseAdapter extends RecyclerView.Adapter<PraiseAdapter.ViewHolder> {
    private List<PraiseBean> beanList;
    /**
     * Set from the parent on each onCreateViewHolder call and reused when binding.
     */
    private Context context;

    public PraiseAdapter(List<PraiseBean> beanList) {
        this.beanList = beanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.picture_praise_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PraiseBean praiseBean = beanList.get(position);
        holder.praiseCampusTxt.setText(praiseBean.campus);
        // Only a personType equal to "1001002" gets the teacher suffix. Any other value, including
        // null, gets the student suffix.
        if (TextUtils.equals("1001002", praiseBean.personType)) {
            holder.praiseNameTxt.setText(praiseBean.name + "-老师");
        } else {
            holder.praiseNameTxt.setText(praiseBean.name + "-同学");
        }
        holder.praiseTimeTxt.setText(praiseBean.time);
        // The avatar path is appended to the base from CommonUrl.getIceBaseUrl, so base B and
        // photoPath p.png load Bp.png.
        ImageGlideUtil.squareImgFromNetwork(context, holder.praiseHeadImg, CommonUrl.getIceBaseUrl(context.getApplicationContext()) + praiseBean.photoPath);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return beanList == null ? 0 : beanList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView praiseHeadImg;
        TextView praiseNameTxt;
        TextView praiseCampusTxt;
        TextView praiseTimeTxt;
        ViewHolder(View itemView) {
            super(itemView);
            praiseHeadImg = itemView.findViewById(R.id.praise_head_img);
            praiseNameTxt = itemView.findViewById(R.id.praise_name_txt);
            praiseCampusTxt = itemView.findViewById(R.id.praise_campus_txt);
            praiseTimeTxt = itemView.findViewById(R.id.praise_time_txt);
        }
    }
}
