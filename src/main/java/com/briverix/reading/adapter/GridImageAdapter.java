/*
 * Turns the shared media list into grid cells. getItemCount adds one extra slot after the media,
 * getItemViewType marks the slot at index mediaCount() as the add cell, and onBindViewHolder fills
 * either the add tile or a media cell. The setters only change fields and notify nothing, so they
 * show on the next bind or notify call. A delete tap removes the item from the caller's list
 * itself and then notifies the grid.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briverix.reading.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked images or videos (PictureSelector LocalMedia). The list given to setList is
 * the screen's own list: removing an item here removes it there too, because the screens upload
 * from that list. In edit mode each cell shows a delete mark. With the add icon shown, a last
 * "+" cell appears while fewer than selectMax items are picked.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    private Context context;
    private LayoutInflater inflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * With the default 9, a list of 9 items gives 9 cells and no add cell.
     */
    private int selectMax = 9;
    private boolean isShowAddIcon = true;
    private boolean isEdit = true;
    private onAddPicClickListener addPicClickListener;
    private OnItemClickListener itemClickListener;

    /** Told when the "+" cell is tapped. */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    /** Told when a picked item is tapped. */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setIsShowAddIcon(boolean isShowAddIcon) {
        this.isShowAddIcon = isShowAddIcon;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list counts as empty, so the grid then shows just the add cell when that cell is
     * enabled.
     */
    private int mediaCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        int count = mediaCount();
        // Example: 3 items with selectMax 9 give 4 positions, and position 3 is the add cell. 9
        // items give 9 positions and no add cell.
        if (isShowAddIcon && count < selectMax) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the media count is the one just past the last item. When the add
        // cell is not counted, that position is never bound.
        return position == mediaCount() ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Both types share one layout, so the delete mark is hidden here explicitly, since a
        // recycled holder may still show it from a media cell.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.shared_add_image);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicClickListener != null) {
                        addPicClickListener.onAddPicClick();
                    }
                }
            });
            // Returning here keeps the add slot from reaching list.get(position), which would be
            // one past the end.
            return;
        }
        LocalMedia media = list.get(position);
        Glide.with(context).load(media.getPath())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.shared_image_loading))
                .into(holder.image);
        // Set on every bind, because recycled holders keep the visibility from their last use.
        holder.delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because earlier removals shift items and the
                // bound position may be stale. NO_POSITION turns up while a layout is pending, and
                // the mediaCount check stops a tap from landing past the last media item.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < mediaCount()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds every cell from the removed index on, so the cells after it pick up
                    // their new positions.
                    notifyItemRangeChanged(index, getItemCount());
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // This passes the position at tap time, which can be RecyclerView.NO_POSITION
                    // (-1) while a layout is pending.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.grid_image_img);
            delete = (ImageView) view.findViewById(R.id.grid_image_del);
        }
    }
}
