/*
 * Shows one artwork full screen with its title, type, student, class and teacher, and lets the
 * user view the original image, save it to the system gallery and toggle a praise mark. The
 * artwork arrives as a parcelable under "imgDetail", together with the screen rectangle of the
 * thumbnail that was tapped. After the first layout pass the photo is placed over that rectangle
 * and grown to full size. Tapping the photo, pressing back or dragging it away shrinks it back
 * there before the activity finishes. A praise toggle hands the updated artwork back to the caller
 * as the activity result.
 */
package com.briverix.reading.activity.picture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myView.DragPhotoView;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.FileUtil;
import com.briverix.reading.util.ImageGlideUtil;
import com.briverix.reading.util.LogUtils;

/**
 * Enter and exit animations share the geometry fields declared below, which are only filled in by
 * the one-shot layout listener in initView.
 */
public class ArtDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private DragPhotoView artDetailImg;
    private TextView artDetailArtNameTxt;
    private TextView artDetailTypeTxt;
    private TextView artDetailTeaNameTxt;
    private TextView artDetailStuTxt;
    private ShineButton artDetailPraiseBtn;
    private ArtWorkBean artWorkBean;
    private TextView artDetailPrimitiveTxt;
    private ImageView artDetailCacheImg;
    private TextView artDetailSaveTxt;

    /**
     * Holds whichever drawable finished loading last: the thumbnail from initData, or the original
     * once it loads. The save action converts this into the bitmap it writes.
     */
    private Drawable resourceCache;//图片缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout already covers the
        // whole screen, which the enter geometry relies on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_art_detail);
        // The bean must be read before initView, because initView reads isShow to decide whether
        // the praise button appears.
        artWorkBean = getIntent().getParcelableExtra("imgDetail");
        LogUtils.systemPrint("getClassName-----"+this.getIntent().getComponent().getClassName());
        // initView must run before initData, since initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    //响应各种子布局的点解事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.art_detail_save_txt://下载原图至系统相册
                // Clicks are disabled while the save runs so repeated taps cannot start parallel
                // saves. The failure callback re-enables them; on success the button is hidden
                // instead.
                artDetailSaveTxt.setClickable(false);
                // Saves whatever resourceCache holds at this moment, so before the original has
                // loaded this is the thumbnail's drawable. primitivePath is passed along with the
                // bitmap.
                Bitmap bitmap = FileUtil.drawableToBitmap(resourceCache);
                FileUtil.saveImgToSystem(getApplicationContext(), bitmap, artWorkBean.primitivePath, new FileUtil.SaveResultCallback() {
                    @Override
                    public void onSavedSuccess() {
                        artDetailSaveTxt.setVisibility(View.GONE);
                        AlerterUtils.showAlerter(ArtDetailActivity.this, "", "已保存到系统相册", R.color.blue);
                    }

                    @Override
                    public void onSavedFailed() {
                        artDetailSaveTxt.setClickable(true);
                        AlerterUtils.showAlerter(ArtDetailActivity.this, "保存相册失败", "", R.color.red);
                    }
                });
                break;
            case R.id.art_detail_primitive_txt://查看原图
                // The original text is kept in primitiveText so it can be restored if loading
                // fails, and the button stays unclickable until then.
                artDetailPrimitiveTxt.setClickable(false);
                final CharSequence primitiveText = artDetailPrimitiveTxt.getText();
                artDetailPrimitiveTxt.setText("正在加载原图……");
                // The original is first loaded into the separate cache image view. Only when that
                // succeeds is the drawable cached, the button hidden, and the same path loaded
                // into the main photo view.
                ImageGlideUtil.squareImgFromNetwork(getApplicationContext(), artDetailCacheImg, artWorkBean.primitivePath, new ImageGlideUtil.GlideRequestListener() {
                    @Override
                    public void onResourceReady(Drawable res) {
                        resourceCache = res;//图片缓存
                        artDetailPrimitiveTxt.setVisibility(View.GONE);
                        ImageGlideUtil.squareImgFromNetwork(getApplicationContext(), artDetailImg, artWorkBean.primitivePath);
                    }

                    @Override
                    public void onLoadFailed() {
                        artDetailPrimitiveTxt.setText(primitiveText);
                        artDetailPrimitiveTxt.setClickable(true);
                        AlerterUtils.showAlerter(ArtDetailActivity.this, "加载原图失败", "", R.color.red);
                    }
                });
                break;

            case R.id.art_detail_praise_btn://点赞
                // An empty count is read as zero. For example, "5" becomes 6 when the button
                // reports checked and 4 when it reports unchecked; "0" stays "0" when unchecked,
                // so the count never goes negative.
                int num = !TextUtils.isEmpty(artWorkBean.praiseCount) ? Integer.parseInt(artWorkBean.praiseCount) : 0;
                if (((ShineButton) view).isChecked()) {
                    artWorkBean.ispraise = "1";
                    artWorkBean.praiseCount = ++num + "";
                    // The local bean is updated before the server call is made, so the displayed
                    // state does not wait on the network.
                    CommonAPI.praised(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), artWorkBean.id);
                } else {
                    artWorkBean.ispraise = "0";
                    artWorkBean.praiseCount = (num > 0 ? --num : 0) + "";
                    CommonAPI.praiseCancel(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), artWorkBean.id);
                }

                // The result is set on every toggle, so whenever the activity finishes the caller
                // receives the latest ispraise and praiseCount under the same "imgDetail" key.
                Intent intent = new Intent();
                intent.putExtra("imgDetail", artWorkBean);
                setResult(RESULT_OK, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back no longer finishes at once; finishWithAnimation calls finish when its scale
        // animator ends.
        finishWithAnimation();
    }

    private void initView() {

        artDetailCacheImg = ((ImageView) findViewById(R.id.art_detail_cache_img));
        artDetailSaveTxt = ((TextView) findViewById(R.id.art_detail_save_txt));
        artDetailSaveTxt.setOnClickListener(this);//保存至系统相册点解监听
        artDetailPrimitiveTxt = ((TextView) findViewById(R.id.art_detail_primitive_txt));
        artDetailPrimitiveTxt.setOnClickListener(this);//查看原图点解监听
        artDetailImg = (DragPhotoView) findViewById(R.id.art_detail_img);
        artDetailImg.setOnTapListener(new DragPhotoView.OnTapListener() {
            @Override
            public void onTap(DragPhotoView view) {
                finishWithAnimation();
            }
        });
        artDetailImg.setOnExitListener(new DragPhotoView.OnExitListener() {
            @Override
            public void onExit(DragPhotoView view, final float translateX, final float translateY, float viewWidth, float viewHeight) {
                performExitAnimation(view, translateX, translateY, viewWidth, viewHeight);
            }
        });

        // The view's size and screen position are only known after layout, so the transform is
        // computed here. The listener removes itself first so the computation and the enter
        // animation run just once.
        artDetailImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                artDetailImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mOriginLeft = getIntent().getIntExtra("left", 0);
                mOriginTop = getIntent().getIntExtra("top", 0);
                mOriginHeight = getIntent().getIntExtra("height", 0);
                mOriginWidth = getIntent().getIntExtra("width", 0);
                // Integer division: a thumbnail at left 100 with width 201 gives a center X of 100
                // + 100 = 200.
                mOriginCenterX = mOriginLeft + mOriginWidth / 2;
                mOriginCenterY = mOriginTop + mOriginHeight / 2;
                //目标view的loc
                int[] des_location = new int[2];
                //得到目标view的loc
                artDetailImg.getLocationOnScreen(des_location);
                //计算缩放比
                mTargetHeight = artDetailImg.getHeight() ;
                mTargetWidth = artDetailImg.getWidth() ;
                // mTargetWidth is a float, so this is float division. A 270 px thumbnail over a
                // 1080 px wide photo view gives a scale of 0.25.
                mScaleX = mOriginWidth / mTargetWidth;
                mScaleY = mOriginHeight / mTargetHeight;
                float centerX = des_location[0] + mTargetWidth / 2;
                float centerY = des_location[1] + mTargetHeight / 2;
                // The offset that moves the photo's center onto the thumbnail's center. For
                // example, a thumbnail center of 200 against a view center of 540 gives -340.
                mTranslationX = mOriginCenterX - centerX;
                mTranslationY = mOriginCenterY - centerY;

                // These values put the photo exactly over the thumbnail before the first frame is
                // drawn; performEnterAnimation then animates it back to full size.
                artDetailImg.setTranslationX(mTranslationX);
                artDetailImg.setTranslationY(mTranslationY);
                artDetailImg.setScaleX(mScaleX);
                artDetailImg.setScaleY(mScaleY);

                performEnterAnimation();
                // The photo view is told the thumbnail's horizontal scale as its minimum, the same
                // factor the enter animation starts from.
                artDetailImg.setMinScale(mScaleX);
            }
        });

        artDetailArtNameTxt = ((TextView) findViewById(R.id.art_detail_art_name_txt));
        artDetailTypeTxt = ((TextView) findViewById(R.id.art_detail_type_txt));
        artDetailTeaNameTxt = ((TextView) findViewById(R.id.art_detail_tea_name_txt));
        artDetailStuTxt = ((TextView) findViewById(R.id.art_detail_stu_txt));
        artDetailPraiseBtn = ((ShineButton) findViewById(R.id.art_detail_praise_btn));
        //心点点赞不可见状态
        if (artWorkBean.isShow) {
            artDetailPraiseBtn.setVisibility(View.VISIBLE);
            artDetailPraiseBtn.setOnClickListener(this);//点赞按钮点解监听
        } else {
            artDetailPraiseBtn.setVisibility(View.GONE);
        }
    }

    private void initData() {
        //作品详情视图加载缩略图
        ImageGlideUtil.squareImgFromNetwork(getApplicationContext(), artDetailImg, artWorkBean.thumbnailPath, new ImageGlideUtil.GlideRequestListener() {
            @Override
            public void onResourceReady(Drawable res) {
                // Failures are ignored here; resourceCache simply stays null until an image loads.
                resourceCache = res;//图片缓存
            }

            @Override
            public void onLoadFailed() {

            }
        });
        //加载各种文字信息
        artDetailArtNameTxt.setText(artWorkBean.workName);
        artDetailTypeTxt.setText(artWorkBean.pictureType);
        //根据ispraise点赞
        artDetailPraiseBtn.setChecked(TextUtils.equals("1", artWorkBean.ispraise), false);
        // For example, "Lee", "North", "Class 2" render as "Lee(North)Class 2".
        artDetailStuTxt.setText(artWorkBean.stuName + "(" + artWorkBean.campus + ")" + artWorkBean.className);
        artDetailTeaNameTxt.setText("指导教师:" + artWorkBean.teaName);
    }

    //----------------------------------动画---------------------------------
    int mOriginTop;
    int mOriginLeft;
    int mOriginHeight;
    int mOriginWidth;
    int mOriginCenterX;
    int mOriginCenterY;

    /**
     * Thumbnail size divided by the photo view's size, per axis, filled in by the layout listener.
     */
    private float mScaleX;
    private float mScaleY;
    private float mTargetWidth;
    private float mTargetHeight;
    /**
     * Distance from the photo view's center to the thumbnail's center, in pixels.
     */
    private float mTranslationX;
    private float mTranslationY;

    //收缩动画过程
    private void finishWithAnimation() {
        // Four 300 ms animators run side by side. X and Y move from 0 to the stored translation
        // while both scales shrink from 1 to the thumbnail ratio.
        ValueAnimator mValueAnimatorX = ValueAnimator.ofFloat(0, mTranslationX);
        mValueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                    artDetailImg.setX((float) animation.getAnimatedValue());
            }
        });
        mValueAnimatorX.setDuration(300);
        mValueAnimatorX.start();

        ValueAnimator mValueAnimatorY = ValueAnimator.ofFloat(0, mTranslationY);
        mValueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    artDetailImg.setY((float) animation.getAnimatedValue());
            }
        });
        mValueAnimatorY.setDuration(300);
        mValueAnimatorY.start();

        ValueAnimator mValueAnimatorScaleY = ValueAnimator.ofFloat(1f, mScaleY);
        mValueAnimatorScaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    artDetailImg.setScaleY((float) animation.getAnimatedValue());
            }
        });
        mValueAnimatorScaleY.setDuration(300);
        mValueAnimatorScaleY.start();

        ValueAnimator mValueAnimatorScaleX = ValueAnimator.ofFloat(1f, mScaleX);
        mValueAnimatorScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    artDetailImg.setScaleX((float) animation.getAnimatedValue());
            }
        });
        // Only the scale-X animator finishes the activity. Because all four share the same
        // duration, the other three have also reached their end values by then.
        mValueAnimatorScaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Listeners are removed before finishing so this end callback cannot fire a second
                // time.
                animation.removeAllListeners();
                ArtDetailActivity.this.finish();
                // Passing 0, 0 suppresses the window transition, so the shrink animation is the
                // only visible exit effect.
                ArtDetailActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimatorScaleX.setDuration(300);
        mValueAnimatorScaleX.start();
    }

    //拖拽退出等到的过程
    private void performExitAnimation(final DragPhotoView view, final float translateX, final float translateY, float viewWidth, float viewHeight) {
        view.finishAnimationCallBack();
        float left = translateX;
        float top = translateY;
        // Turns the drag offset into the left edge of the shrunken image. With mTargetWidth 1080
        // and mScaleX 0.25, left = translateX + 540 - 135 = translateX + 405.
        left = left + mTargetWidth / 2 - mTargetWidth * mScaleX / 2;
        top = top + mTargetHeight / 2 - mTargetHeight * mScaleY / 2;
        view.setX(left);
        view.setY(top);

        // The center is taken with the thumbnail's own size, and x and y are how far that center
        // still is from the thumbnail's center.
        float vCenterX = view.getX() + mOriginWidth / 2;
        float vCenterY = view.getY() + mOriginHeight / 2;
        float x = (float) mOriginCenterX - vCenterX;
        float y = (float) mOriginCenterY - vCenterY;

        ValueAnimator firstAnimatorX = ValueAnimator.ofFloat(view.getX(), view.getX() + x);
        firstAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                    view.setX((float) animation.getAnimatedValue());
            }
        });
        firstAnimatorX.setDuration(300);
        firstAnimatorX.start();

        ValueAnimator firstAnimatorY = ValueAnimator.ofFloat(view.getY(), view.getY() + y);

        firstAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                    view.setY((float) animation.getAnimatedValue());
            }
        });
        // Only the Y animator ends the activity. X runs for the same 300 ms, so it has finished
        // when the activity is finished here.
        firstAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                ArtDetailActivity.this.finish();
                ArtDetailActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        firstAnimatorY.setDuration(300);
        firstAnimatorY.start();
    }


    /**
     * 打开时候的动画
     */
    private void performEnterAnimation() {
        final DragPhotoView photoView = artDetailImg;
        // All four animators start together and take 300 ms each. Position moves from the offset
        // set in the layout listener to 0, and scale grows from the thumbnail ratio to 1.
        ValueAnimator firstAnimatorX = ValueAnimator.ofFloat(photoView.getX(), 0);
        firstAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                photoView.setX((float) animation.getAnimatedValue());
            }
        });
        firstAnimatorX.setDuration(300);
        firstAnimatorX.start();

        ValueAnimator firstAnimatorY = ValueAnimator.ofFloat(photoView.getY(), 0);
        firstAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                photoView.setY((float) animation.getAnimatedValue());
            }
        });
        firstAnimatorY.setDuration(300);
        firstAnimatorY.start();

        ValueAnimator firstAnimatorScaleY = ValueAnimator.ofFloat(mScaleY, 1f);
        firstAnimatorScaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                photoView.setScaleY((float) animation.getAnimatedValue());
            }
        });
        firstAnimatorScaleY.setDuration(300);
        firstAnimatorScaleY.start();

        ValueAnimator firstAnimatorScaleX = ValueAnimator.ofFloat(mScaleX, 1f);
        firstAnimatorScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                photoView.setScaleX((float) animation.getAnimatedValue());
            }
        });
        firstAnimatorScaleX.setDuration(300);
        firstAnimatorScaleX.start();
    }

}
