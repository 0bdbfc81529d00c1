/*
 * Shows gallery artworks with a checkbox on each row, for picking artworks, and takes each row's
 * checked state from a separate selection list given through setSelectedArt. onBindViewHolder
 * ticks a row whenever its bean is in that list, so the caller owns the selection and the adapter
 * only mirrors it. User changes to a checkbox and taps on a thumbnail both go to the
 * OnItemClickListener: the checkbox sends 1 or -1 for checked or unchecked in place of a view id,
 * and the image sends its view id.
 */
package com.briverix.reading.activity.picture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.roundedimageview.RoundedImageView;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class ChooseArtAdapter extends RecyclerView.Adapter<ChooseArtAdapter.ViewHolder>{

    /**
     * Selection list held by reference; null or empty means no row is ticked, and changes to it
     * show only after rows are bound again.
     */
    private List<PictureGalleryItemBean> selectedArtList;
    private OnItemClickListener itemClickListener;
    private List<PictureGalleryItemBean> beanList;
    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder to load thumbnails.
     */
    private Context context;

    public ChooseArtAdapter(List<PictureGalleryItemBean> beanList) {
        this.beanList = beanList;
    }

    public void setSelectedArt(List<PictureGalleryItemBean> selectedArtList) {
        this.selectedArtList = selectedArtList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.choose_art_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PictureGalleryItemBean bean = beanList.get(position);

        holder.chooseArtCampusTxt.setText(bean.campus);
        holder.chooseArtNameTxt.setText(bean.workName);
        // Renders as "student(class)"; the campus has its own text view above.
        holder.chooseArtStuNameTxt.setText(bean.stuName+ "(" + bean.className + ")");
        holder.chooseArtTeaNameTxt.setText("指导教师:" + bean.teaName);
        holder.chooseArtTypeTxt.setText(bean.pictureType);
        ImageGlideUtil.squareImgFromNetwork(context, holder.chooseArtImg, bean.thumbnailPath);
        // Membership is decided by List.contains, so it depends on the bean's equals. setChecked
        // runs in both branches so a recycled holder never keeps the previous row's tick.
        if (selectedArtList != null && selectedArtList.size() > 0 && selectedArtList.contains(bean)) {
            holder.chooseArtCheck.setChecked(true);
        } else {
            holder.chooseArtCheck.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return beanList == null ? 0 : beanList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView chooseArtStuNameTxt;
        TextView chooseArtTypeTxt;
        AppCompatCheckBox chooseArtCheck;
        RoundedImageView chooseArtImg;
        TextView chooseArtNameTxt;
        TextView chooseArtTeaNameTxt;
        TextView chooseArtCampusTxt;

        public ViewHolder(View view) {
            super(view);
            chooseArtStuNameTxt = (TextView) view.findViewById(R.id.choose_art_stu_name_txt);
            chooseArtTypeTxt = (TextView) view.findViewById(R.id.choose_art_type_txt);
            chooseArtCheck = (AppCompatCheckBox) view.findViewById(R.id.choose_art_check);
            // setChecked calls from onBindViewHolder also reach this listener when the state
            // changes; the isPressed test drops those and forwards only changes made by touch.
            chooseArtCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    // 只处理人为的选择
                    if (compoundButton.isPressed()) {
                        // The third argument is 1 when checked and -1 when unchecked, and the
                        // position is shifted down by one, so a tick at adapter position 3 arrives
                        // as (3-1=2, 1).
                        itemClickListener.onItemClick(compoundButton, getAdapterPosition()-1, isCheck?1:-1);
                    }
                }
            });
            chooseArtImg = (RoundedImageView) view.findViewById(R.id.choose_art_img);
            // Image taps send the image's view id and the position minus one, the same offset the
            // checkbox uses.
            chooseArtImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击图片
                    itemClickListener.onItemClick(view, getAdapterPosition()-1, view.getId());
                }
            });
            chooseArtNameTxt = (TextView) view.findViewById(R.id.choose_art_name_txt);
            chooseArtTeaNameTxt = (TextView) view.findViewById(R.id.choose_art_tea_name_txt);
            chooseArtCampusTxt = (TextView) view.findViewById(R.id.choose_art_campus_txt);
        }
    }
}
