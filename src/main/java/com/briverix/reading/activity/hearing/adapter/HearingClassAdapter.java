/*
 * Shows a list of class beans as rows, each with an editable name field filled from the bean and a
 * delete icon. A tap on the icon goes to the OnItemClickListener with the row's layout position
 * and the icon's id, and removal is left to the listener.
 */
package com.briverix.reading.activity.hearing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.briverix.reading.R;
import com.briverix.reading.activity.hearing.bean.HearingClassBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class HearingClassAdapter extends RecyclerView.Adapter<HearingClassAdapter.ViewHolder> {

    private List<HearingClassBean> classBeans;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;

    public HearingClassAdapter(List<HearingClassBean> classBeans, Context context,OnItemClickListener clickListener) {
        this.classBeans = classBeans;
        this.clickListener=clickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.hearing_class_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound. The field has no text listener here, so edits stay in the view.
        holder.classNameEdit.setText(classBeans.get(position).getClassName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return classBeans == null ? 0 : classBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private EditText classNameEdit;
        private ImageView delItemImg;

        public ViewHolder(View view) {
            super(view);
            classNameEdit = (EditText) view.findViewById(R.id.name_item_edit);
            delItemImg = (ImageView) view.findViewById(R.id.del_item_img);
            delItemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position reflects the current order, so the listener gets the
                    // row's present index even after earlier rows were removed.
                    clickListener.onItemClick(view,getLayoutPosition(),view.getId());
                }
            });
        }
    }
}
