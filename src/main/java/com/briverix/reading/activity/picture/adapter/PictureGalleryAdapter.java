/*
 * Binds PictureGalleryItemBean records to picture_gallery_item rows. Each row shows a rounded
 * thumbnail, the work name and type, and three state labels for release, group and campus, each
 * styled as selected or unselected. onCreateViewHolder stores the parent's Context, and
 * onBindViewHolder uses it both to load the image and to fetch drawables and colors, so a holder
 * must have been created first. Taps on the image and on each state label go to the listener from
 * setItemClickListener with a shifted position and the clicked view's id.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class PictureGalleryAdapter extends RecyclerView.Adapter<PictureGalleryAdapter.ViewHolder> {
    /**
     * Called directly by the image and the three label handlers; it must be set before the user
     * can tap a row.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Held by reference as given. A null list shows no rows, and edits need an adapter
     * notification to appear.
     */
    private List<PictureGalleryItemBean> itemBeans;
    /**
     * Reassigned from the parent in every onCreateViewHolder call and read by onBindViewHolder.
     */
    private Context context;

    public PictureGalleryAdapter(List<PictureGalleryItemBean> itemBeans) {
        this.itemBeans = itemBeans;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.picture_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PictureGalleryItemBean itemBean = itemBeans.get(position);
        // Uses the rounded loader, unlike the square loader the other adapters use for their
        // thumbnails.
        ImageGlideUtil.roundImgFromNetwork(context, holder.pictureGalleryImg, itemBean.thumbnailPath);
        holder.pictureGalleryArtNameTxt.setText(itemBean.workName);
        holder.pictureGalleryTypeTxt.setText(itemBean.pictureType);
        // A label is styled selected (ic_selected_fire background, white text) only when its flag
        // is exactly "1". Otherwise it gets ic_unselected_fire with the my_back color. A null flag
        // counts as unselected because TextUtils.equals returns false.
        if (TextUtils.equals("1", itemBean.campusState)) {
            holder.pictureGalleryCampusStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_selected_fire));
            holder.pictureGalleryCampusStatTxt.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.pictureGalleryCampusStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_unselected_fire));
            holder.pictureGalleryCampusStatTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }
        // The group label follows the same rule; both branches restyle it so a recycled holder
        // never keeps a previous row's look.
        if (TextUtils.equals("1", itemBean.groupState)) {
            holder.pictureGalleryGroupStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_selected_fire));
            holder.pictureGalleryGroupStatTxt.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.pictureGalleryGroupStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_unselected_fire));
            holder.pictureGalleryGroupStatTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }
        // The release label follows the same rule using releaseState.
        if (TextUtils.equals("1", itemBean.releaseState)) {
            holder.pictureGalleryReleaseStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_selected_fire));
            holder.pictureGalleryReleaseStatTxt.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.pictureGalleryReleaseStatTxt.setBackground(context.getResources().getDrawable(R.drawable.ic_unselected_fire));
            holder.pictureGalleryReleaseStatTxt.setTextColor(context.getResources().getColor(R.color.my_back));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return itemBeans == null ? 0 : itemBeans.size();
    }

    /**
     * Finds the six row views once per inflation and attaches click handlers to the image and the
     * three state labels.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView pictureGalleryArtNameTxt;
        RoundedImageView pictureGalleryImg;
        TextView pictureGalleryTypeTxt;
        TextView pictureGalleryReleaseStatTxt;
        TextView pictureGalleryGroupStatTxt;
        TextView pictureGalleryCampusStatTxt;
        public ViewHolder(View itemView) {
            super(itemView);
            pictureGalleryArtNameTxt = itemView.findViewById(R.id.picture_gallery_art_name_txt);
            pictureGalleryImg = itemView.findViewById(R.id.picture_gallery_img);
            pictureGalleryImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the adapter position minus one, so the first row reports -1 and the
                    // fifth reports 3. The view id distinguishes the image from the three labels.
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            pictureGalleryTypeTxt = itemView.findViewById(R.id.picture_gallery_type_txt);
            pictureGalleryReleaseStatTxt = itemView.findViewById(R.id.picture_gallery_release_stat_txt);
            pictureGalleryReleaseStatTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            pictureGalleryGroupStatTxt = itemView.findViewById(R.id.picture_gallery_group_stat_txt);
            pictureGalleryGroupStatTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
            pictureGalleryCampusStatTxt = itemView.findViewById(R.id.picture_gallery_campus_stat_txt);
            pictureGalleryCampusStatTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition() - 1, v.getId());
                }
            });
        }
    }
}
