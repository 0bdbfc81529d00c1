/*
 * Shows a list of name and attribute pairs from ChooseBean and reports which row is tapped. The
 * whole row layout is the tap target. Unlike the artwork adapters, the listener receives
 * getAdapterPosition() unchanged, so that index can be used directly in the list passed in.
 */
package com.briverix.reading.activity.picture.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.ChooseBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.ViewHolder> {

    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private List<ChooseBean> chooseBeans;

    private OnItemClickListener itemClickListener;

    public ChooseAdapter(List<ChooseBean> chooseBeans) {
        this.chooseBeans = chooseBeans;
    }

    /**
     * Must be set before any row is tapped, since the row handler calls it without a null check.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No Context is kept here, because this adapter loads no images.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChooseBean bean = chooseBeans.get(position);

        holder.chooseItemAttributeTxt.setText(bean.attribute);
        holder.chooseItemNameTxt.setText(bean.name);
    }

    @Override
    public int getItemCount() {
        return chooseBeans == null ? 0 : chooseBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView chooseItemNameTxt;
        TextView chooseItemAttributeTxt;
        FrameLayout chooseItemLayout;
        public ViewHolder(View view) {
            super(view);
            chooseItemNameTxt = (TextView) view.findViewById(R.id.choose_item_name_txt);
            chooseItemAttributeTxt = (TextView) view.findViewById(R.id.choose_item_attribute_txt);

            chooseItemLayout = (FrameLayout) view.findViewById(R.id.choose_item_layout);
            chooseItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is not shifted, so adapter position 2 arrives as 2; the third
                    // argument is the row layout's view id.
                    itemClickListener.onItemClick(view, getAdapterPosition(), view.getId());
                }
            });
        }
    }
}
