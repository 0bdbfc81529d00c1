/*
 * Shows the images of an assignment from a list of URL strings, one ImageView per item. Each image
 * is loaded through ImageGlideUtil.squareImgFromNetwork with the adapter's context and the
 * holder's ImageView. A tap on an image goes to the listener set by setItemOnClickListener, along
 * with the item position and the image view's id. That listener needs to be set before any tap.
 */
package com.briverix.reading.activity.practice.tea.check.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briverix.reading.R;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.ImageGlideUtil;

import java.util.List;

public class WorkDetailImageAdapter extends RecyclerView.Adapter<WorkDetailImageAdapter.ViewHolder>{

    /**
     * Kept by reference; a null list gives zero items.
     */
    private List<String> imgsList;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;

    public WorkDetailImageAdapter(List<String> mlist, Context context){
        imgsList=mlist;
        this.context=context;

        inflater=LayoutInflater.from(context);
    }

    public void setItemOnClickListener(OnItemClickListener listener){
        clickListener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.work_detail_photo_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The string at this position is passed straight to the loader as the image address.
        String imgUrl=imgsList.get(position);
        ImageGlideUtil.squareImgFromNetwork(context,holder.img,imgUrl);
    }

    @Override
    public int getItemCount() {
        return imgsList==null?0:imgsList.size();
    }

    /**
     * The id equals the position. RecyclerView only uses item ids when stable ids are enabled on
     * the adapter.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img=itemView.findViewById(R.id.work_detail_item_img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position may be RecyclerView.NO_POSITION (-1) during a pending update.
                    // The id passed is always R.id.work_detail_item_img.
                    clickListener.onItemClick(view,getAdapterPosition(),view.getId());
                }
            });
        }
    }
}
