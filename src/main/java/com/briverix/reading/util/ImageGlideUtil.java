/*
 * Loads network images into ImageViews through Glide in circle, square, rounded-corner and plain
 * styles, some of them reporting back to a caller callback. Each style builds its RequestOptions
 * on first use and caches it in a static field that later calls reuse unchanged, so anything taken
 * from the first call's arguments stays in effect. Every request first shows a one-tenth-size
 * thumbnail, and every listener returns false so Glide still puts the loaded image or the error
 * drawable into the view.
 */
package com.briverix.reading.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.briverix.reading.R;
import com.briverix.reading.config.GlideCircleTransform;

public class ImageGlideUtil {
    //圆形
    private static RequestOptions circleOptions;
    //圆角
    private static RequestOptions roundOptions;
    //方形
    private static RequestOptions squareOptions;
    //大图
    private static RequestOptions convertOptions;

    /**
     * Callback from thumbnailImgToPrimitive once the full image is ready; it carries no drawable
     * and has no failure call.
     */
    public interface GlideResourceReady {
        void onResourceReady();
    }

    /**
     * Callback for the four-argument squareImgFromNetwork, told of both outcomes and given the
     * loaded drawable on success.
     */
    public interface GlideRequestListener {
        void onLoadFailed();

        void onResourceReady(Drawable resource);
    }

    /**
     * description: 圆形图片
     */
    public static void circleImgFromNetwork(Context context, ImageView imageView, String loadUrl) {
        // Options are built only while the field is null, so the context from the first call here
        // is the one GlideCircleTransform keeps for every later circle load.
        if (circleOptions == null) {
            circleOptions = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.my_head)//加载失败图
                    .priority(Priority.NORMAL)
                    .placeholder(R.mipmap.my_head);//加载中
            // The circle is cut after a center crop, so it comes from a square region; disk
            // caching is off, so each call fetches the image again unless Glide's memory cache
            // still holds it.
            circleOptions = circleOptions.transform(new MultiTransformation<>(new CenterCrop(), new GlideCircleTransform(context))).diskCacheStrategy(DiskCacheStrategy.NONE);

        }
        Glide.with(context)
                .load(loadUrl)
                .apply(circleOptions)
                .thumbnail(0.1f)//将原始图片的十分之一加载从而将加载速度加快
                .into(imageView);
    }

    /**
     * description: 正方形图片
     */
    public static void squareImgFromNetwork(Context context, ImageView imageView, String loadUrl) {
        // squareOptions is shared with the four-argument overload: whichever runs first builds the
        // options both then use, so this call may get no fitCenter and a different placeholder and
        // priority.
        if (squareOptions == null) {
            squareOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.my_head)//加载失败图
                    .priority(Priority.NORMAL)
                    .placeholder(R.mipmap.pic_error)//加载中
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }
        Glide.with(context)
                .load(loadUrl)
                .apply(squareOptions)
                .thumbnail(0.1f)//将原始图片的十分之一加载从而将加载速度加快
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The exception is only printed; returning false lets Glide show the error
                        // drawable as usual.
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * description: 圆角图片
     */
    public static void roundImgFromNetwork(Context context, ImageView imageView, String loadUrl) {
        if (roundOptions == null) {
            roundOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.pic_error)//加载失败图
                    .priority(Priority.NORMAL)
                    .placeholder(R.mipmap.my_head);//加载中
            // RoundedCorners(25) rounds corners with a 25-pixel radius after FitCenter, so the
            // rounding follows the fitted image rather than the view bounds.
            roundOptions = roundOptions.transform(new MultiTransformation<>(new FitCenter(), new RoundedCorners(25))).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }
        Glide.with(context)
                .load(loadUrl)
                .apply(roundOptions)
                .thumbnail(0.1f)//将原始图片的十分之一加载从而将加载速度加快
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * description: 加载图片，加载完成时回调
     */
    public static void thumbnailImgToPrimitive(Context context, ImageView imageView, String loadUrl, GlideResourceReady listener) {
        // Built with no scale transform of its own, at low priority, showing pic_error both while
        // loading and on failure.
        if (convertOptions == null) {
            convertOptions = new RequestOptions()
                    .error(R.mipmap.pic_error)//加载失败图
                    .priority(Priority.LOW)
                    .placeholder(R.mipmap.pic_error)//加载中
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }
        Glide.with(context)
                .load(loadUrl)
                .apply(convertOptions)
                .thumbnail(0.1f)//将原始图片的十分之一加载从而将加载速度加快
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        LogUtils.systemPrint("onResourceReady------------");
                        // The caller hears only of success; a failed load never reaches this
                        // listener.
                        listener.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * description: 加载图片，并回调加载成功或失败
     */
    public static void squareImgFromNetwork(Context context, ImageView imageView, String loadUrl, GlideRequestListener listener) {
        // Shares the cached squareOptions with the three-argument overload, so if that ran first
        // its fitCenter, normal priority and my_head error image apply here instead.
        if (squareOptions == null) {
            squareOptions = new RequestOptions()
                    .error(R.mipmap.pic_error)//加载失败图
                    .priority(Priority.LOW)
                    .placeholder(R.mipmap.pic_error)//加载中
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }
        Glide.with(context)
                .load(loadUrl)
                .apply(squareOptions)
                .thumbnail(0.1f)//将原始图片的十分之一加载从而将加载速度加快
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {
                        e.printStackTrace();
                        // Failure is passed to the caller after printing, and returning false
                        // still lets Glide show the error drawable.
                        listener.onLoadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        LogUtils.systemPrint("onResourceReady------------");
                        // The drawable handed on is the one Glide then sets into the view, since
                        // returning false leaves the target update to Glide.
                        listener.onResourceReady(resource);
                        return false;
                    }
                })
                .into(imageView);
    }
}
