/*
 * Binds the same redo-work row layout as RedoWorkAdapter, for a list whose owner may or may not be
 * the logged-in account. The isMyselfWork flag set by the host decides whether the reply-play
 * control and unread dot can appear. The holder reports taps to one click listener with the view,
 * its current layout position and its id. There is no long-click handling.
 */
package com.briverix.reading.activity.analysis.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.bean.RedoWorkBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class StuRedoWorkAdapter extends RecyclerView.Adapter<StuRedoWorkAdapter.ViewHolder>{

    private LayoutInflater inflater;
    private List<RedoWorkBean> redoWorkBeans;
    private OnItemClickListener listener;
    /**
     * Defaults to false, which hides reply playback until the host sets it.
     */
    private boolean isMyselfWork;   //是否是登陆账号的作业

    public StuRedoWorkAdapter(List<RedoWorkBean> redoWorkBeans, Context context){
        inflater = LayoutInflater.from(context);
        this.redoWorkBeans = redoWorkBeans;
    }

    public void setOnItemViewListener(OnItemClickListener viewListener){
        listener = viewListener;
    }

    /**
     * Only rows bound after this call see the new value. Rows already on screen keep their state
     * until they are rebound.
     */
    public void setisMyselfWork(boolean isMyselfWork) {
        this.isMyselfWork = isMyselfWork;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.redo_work_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedoWorkBean redoWork = redoWorkBeans.get(position);
        holder.redoPlayTimeTxt.setText(CommonUtil.secondToMinute(redoWork.getStuFileLength()));
        holder.redoSubmitTimeTxt.setText(redoWork.getStuSubmitTime());
        // Nothing later in this method changes the reply text, so it stays GONE on every row. A
        // view that is GONE takes no taps.
        holder.redoReplyTxt.setVisibility(View.GONE);
        // Without a reply URL, both the play control and the dot are hidden whatever the
        // ownership.
        if(TextUtils.isEmpty(redoWork.getTeaReplyUrl())){//老师批注为空
            holder.redoReplyPlayTxt.setVisibility(View.INVISIBLE);
            holder.redoPointImg.setVisibility(View.INVISIBLE);
        }else{//老师批注不为空
            // For example, with a reply present on the user's own work and isReaded 0, both the
            // play control and the dot show, while isReaded 1 hides only the dot. On someone
            // else's work, both stay hidden.
            if (isMyselfWork){//是登陆账号的作业
                holder.redoReplyPlayTxt.setVisibility(View.VISIBLE);
                if (redoWork.getIsReaded() == 0){//未读
                    holder.redoPointImg.setVisibility(View.VISIBLE);
                }else{//已读
                    holder.redoPointImg.setVisibility(View.INVISIBLE);
                }
            }else{//不是登陆账号的作业
                holder.redoReplyPlayTxt.setVisibility(View.INVISIBLE);
                holder.redoPointImg.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return redoWorkBeans == null ? 0 : redoWorkBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView redoPlayImg;
        private TextView redoPlayTimeTxt;
        private TextView redoSubmitTimeTxt;
        private TextView redoReplyPlayTxt;
        private TextView redoReplyTxt;
        private ImageView redoPointImg;

        ViewHolder(View view){
            super(view);
            // Taps read getLayoutPosition at click time, so recycled holders report the row they
            // currently display.
            redoPlayImg = view.findViewById(R.id.redo_play_img);
            redoPlayImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(redoPlayImg, getLayoutPosition(), redoPlayImg.getId());
                }
            });
            redoPlayTimeTxt = view.findViewById(R.id.redo_play_time_txt);
            redoSubmitTimeTxt = view.findViewById(R.id.redo_submit_time_txt);
            // This control is visible only for the user's own work with a teacher reply, so its
            // taps come only from such rows.
            redoReplyPlayTxt = view.findViewById(R.id.redo_reply_play_txt);
            redoReplyPlayTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(redoReplyPlayTxt, getLayoutPosition(), redoReplyPlayTxt.getId());
                }
            });
            redoReplyTxt = view.findViewById(R.id.redo_reply_txt);
            redoReplyTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(redoReplyTxt,getLayoutPosition(), redoReplyTxt.getId());
                }
            });
            redoPointImg = view.findViewById(R.id.redo_point_img);

        }
    }



}
