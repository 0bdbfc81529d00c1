/*
 * Static helpers for the picture screens: a check for the server's success code, POSTs that add or
 * remove a praise on a work, and three ways to open ArtDetailActivity. The three navigation
 * helpers share one timestamp, so an accepted tap on any of them blocks all three for one second.
 * Each passes the tapped view's screen position and size as extras beside the work itself.
 */
package com.briverix.reading.activity.picture.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.briverix.reading.activity.picture.ArtDetailActivity;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.config.CommonUrl;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommonAPI {
    /**
     * Both paths are appended to the picture base URL returned by CommonUrl.getPictureUrl.
     */
    public static final String PIC_Praise_API = "/artWorks/praise";
    public static final String PIC_Praise_Cancel_API = "/artWorks/praiseCancel";

    /**
     * True only when code is exactly "01"; null or any other string gives false.
     */
    public static boolean isOK(String code) {
        return TextUtils.equals("01", code);
    }

    /**
     * 作品点赞-->取消点赞
     *
     * @param context
     * @param personId
     * @param picId
     */
    public static void praiseCancel(Context context, String personId, String picId) {
        String url = CommonUrl.getPictureUrl(context) + PIC_Praise_Cancel_API;
        praise(url, personId, picId);
    }

    /**
     * 作品点赞
     *
     * @param context
     * @param personId
     * @param picId
     */

    public static void praised(Context context, String personId, String picId) {
        String url = CommonUrl.getPictureUrl(context) + PIC_Praise_API;
        praise(url, personId, picId);
    }

    /**
     * 作品点赞
     *
     * @param url
     * @param personId
     * @param picId
     */

    private static void praise(String url,String personId,String picId) {
        // Shared by praised and praiseCancel, which differ only in the URL; both send personId and
        // picId as form body fields.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", personId);
        params.addBodyParameter("picId", picId);


        // All four callbacks are empty, so the server's reply is not read; callers change their
        // local praise state before calling.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Epoch milliseconds of the last accepted navigation; it starts at 0, so the first call always
     * passes.
     */
    private static long systemTime = 0;

    /**
     * 跳转到作品详情
     * @param activity
     * @param view
     * @param artWorkBean
     */
    public static void goToArtDetail(Activity activity, View view, ArtWorkBean artWorkBean) {

        // Taps within one second of the last accepted one are ignored: with systemTime at 5000, a
        // call at 5800 (gap 800) does nothing, while one at 6100 (gap 1100) goes ahead and sets
        // systemTime to 6100.
        if (System.currentTimeMillis() - systemTime > 1000) {
            systemTime = System.currentTimeMillis();
            int[] i = new int[2];
            // Fills i with the view's x and y on screen, which are sent as left and top.
            view.getLocationOnScreen(i);
            Intent intent = new Intent(activity, ArtDetailActivity.class);
            intent.putExtra("imgDetail", artWorkBean);
            intent.putExtra("left", i[0]);
            intent.putExtra("top", i[1]);
            intent.putExtra("height", view.getHeight());
            intent.putExtra("width", view.getWidth());
            // A plain start, so nothing comes back; the two variants below use request codes 401
            // and 400.
            activity.startActivity(intent);
            //自定义进出动画
            activity.overridePendingTransition(0, 0);
        }
    }



    /**
     * 跳转到作品详情,进行result
     *
     * @param activity
     * @param view
     * @param artWorkBean
     */
    public static void goToArtDetailForResult(Activity activity, View view, ArtWorkBean artWorkBean) {

        if (System.currentTimeMillis() - systemTime > 1000) {
            systemTime = System.currentTimeMillis();
            int[] i = new int[2];
            view.getLocationOnScreen(i);
            Intent intent = new Intent(activity, ArtDetailActivity.class);
            intent.putExtra("imgDetail", artWorkBean);
            intent.putExtra("left", i[0]);
            intent.putExtra("top", i[1]);
            intent.putExtra("height", view.getHeight());
            intent.putExtra("width", view.getWidth());
            // The result goes to the activity's onActivityResult under code 401.
            activity.startActivityForResult(intent, 401);
            //自定义进出动画
            activity.overridePendingTransition(0, 0);
        }
    }




    /**
     * 跳转到作品详情,进行result
     *
     * @param fragment
     * @param activity
     * @param view
     * @param artWorkBean
     */
    public static void goToArtDetail(Fragment fragment, Activity activity, View view, ArtWorkBean artWorkBean) {

        if (System.currentTimeMillis() - systemTime > 1000) {
            systemTime = System.currentTimeMillis();
            int[] i = new int[2];
            view.getLocationOnScreen(i);
            Intent intent = new Intent(activity, ArtDetailActivity.class);
            intent.putExtra("imgDetail", artWorkBean);
            intent.putExtra("left", i[0]);
            intent.putExtra("top", i[1]);
            intent.putExtra("height", view.getHeight());
            intent.putExtra("width", view.getWidth());
            // Started from the fragment, so the result reaches the fragment's onActivityResult
            // under 400; the transition is still overridden on the activity.
            fragment.startActivityForResult(intent, 400);
            //自定义进出动画
            activity.overridePendingTransition(0, 0);
        }
    }


}
