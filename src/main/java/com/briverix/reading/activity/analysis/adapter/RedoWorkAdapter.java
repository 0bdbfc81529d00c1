/*
 * Lists a student's redo submissions, with each row showing the recording length, the submit time,
 * a teacher-reply control and an unread dot. The host sets a click listener and a long-click
 * listener. Each view holder wires them once and reports the tapped view, its current layout
 * position and its view id, so one listener can tell apart play, reply-play and reply taps. Both
 * listeners are read only when a tap happens, so they must be set before the user can interact
 * with the list.
 */
package com.briverix.reading.activity.analysis.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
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
import com.briverix.reading.myInterface.OnItemLongClickListener;

import java.util.List;

public class RedoWorkAdapter extends RecyclerView.Adapter<RedoWorkAdapter.ViewHolder>{

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private List<RedoWorkBean> redoWorkBeans;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    /**
     * Keeps the caller's list itself, so later edits to it show up once the adapter is notified.
     */
    public RedoWorkAdapter(List<RedoWorkBean> redoWorkBeans, Context context){
        inflater = LayoutInflater.from(context);
        this.redoWorkBeans = redoWorkBeans;
    }

    public void setOnItemViewListener(OnItemClickListener viewListener){
        listener = viewListener;
    }

    public void setOnItemLongListener(OnItemLongClickListener viewLongListener){
        longClickListener = viewLongListener;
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
        // The stored length is passed through CommonUtil.secondToMinute for display.
        holder.redoPlayTimeTxt.setText(CommonUtil.secondToMinute(redoWork.getStuFileLength()));
        holder.redoSubmitTimeTxt.setText(redoWork.getStuSubmitTime());
        holder.redoReplyTxt.setVisibility(View.GONE);
        // Exactly one of the reply-play control and the reply text ends up visible. A null or
        // empty reply URL shows the reply text, and anything else shows the play control.
        // INVISIBLE keeps each view's space, so the row layout does not shift.
        if(TextUtils.isEmpty(redoWork.getTeaReplyUrl())){//老师批注为空
            holder.redoReplyPlayTxt.setVisibility(View.INVISIBLE);
            holder.redoReplyTxt.setVisibility(View.VISIBLE);
        }else{
            holder.redoReplyPlayTxt.setVisibility(View.VISIBLE);
            holder.redoReplyTxt.setVisibility(View.INVISIBLE);
        }
        // Only a read flag of 0 shows the unread dot, and any other value hides it. Both branches
        // set visibility because holders are recycled and would otherwise keep an earlier row's
        // state.
        if(redoWork.getIsReaded() == 0){//点评未读
            holder.redoPointImg.setVisibility(View.VISIBLE);
        }else{
            holder.redoPointImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return redoWorkBeans == null ? 0 : redoWorkBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout constraintLayout;
        private ImageView redoPlayImg;
        private TextView redoPlayTimeTxt;
        private TextView redoSubmitTimeTxt;
        private TextView redoReplyPlayTxt;
        private TextView redoReplyTxt;
        private ImageView redoPointImg;

        ViewHolder(View view){
            super(view);
            constraintLayout = view.findViewById(R.id.constraint_layout);
            // The long-click listener sits on the whole row layout. Returning true consumes the
            // event, so no ordinary click follows the long press.
            constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // getLayoutPosition is read at tap time, so a recycled holder reports the row
                    // it currently shows rather than the one it was created for.
                    longClickListener.onItemLongClick(view, getLayoutPosition(), view.getId());
                    return true;
                }
            });
            redoPlayImg = view.findViewById(R.id.redo_play_img);
            // Listeners are set in the holder rather than in onBindViewHolder, so each holder
            // registers them once however often it is rebound.
            redoPlayImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing the view id lets the shared listener decide which control was
                    // tapped.
                    listener.onItemClick(redoPlayImg, getLayoutPosition(), redoPlayImg.getId());
                }
            });
            redoPlayTimeTxt = view.findViewById(R.id.redo_play_time_txt);
            redoSubmitTimeTxt = view.findViewById(R.id.redo_submit_time_txt);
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
