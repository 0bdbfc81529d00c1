/*
 * Caches a list row's inflated view and its child views for adapter reuse. get inflates a new row
 * and stores the holder in the row's tag when no recycled view is passed; otherwise it takes the
 * holder from the tag and updates its position. getView looks each child up once by id and keeps
 * it in a SparseArray. The setters go through getView and return the holder, so calls can be
 * chained.
 */
package com.briverix.reading.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position)
    {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // attachToRoot is false, so the parent's layout params apply but the list adds the row
        // itself; setting the tag lets get find this holder when the row is recycled.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);

    }

    /**
     * 获取ViewHolder对象
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position)
    {

        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // A recycled view must have been built by this class, otherwise the tag cast fails
            // with ClassCastException.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    /**
     * 返回ConvertView
     * @return
     */
    public View getConvertView()
    {
        return mConvertView;
    }


    /**
     * 根据ID返回相关View对象
     * @param viewId
     * @param <T>
     * @return
     */
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            // When the id is missing, null is stored, so later calls repeat the lookup.
            mViews.put(viewId, view);
        }
        // This is an unchecked cast: the type expected at the call site must match the view, or
        // the assignment there throws ClassCastException.
        return (T) view;
    }

    /**
     * 为item设置文字
     */
    public ViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 为item设置ImageView图片
     * @param viewId
     * @param drawableId
     * @return
     */
    public ViewHolder setImageResource(int viewId, int drawableId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 为item设置ImageView图片（从磁盘或者手机得到图片）
     * @param viewId
     * @param bm
     * @return
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm)
    {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return  this;
    }

    /**
     * 为item通过Url设置图片
     * @param viewId
     * @param url
     * @return
     */
    public ViewHolder setImageByUrl(int viewId, String url)
    {
        // Hands the url and the target image view to the ImageLoader instance obtained with these
        // arguments.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url,
                (ImageView)getView(viewId));
        return this;
    }

    /**
     * 获取当前选项的位置
     * @return
     */
    public int getPosition(){
        return mPosition;
    }


}
