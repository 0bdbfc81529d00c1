/*
 * Loads and shows one submitted piece of homework, identified by the "submitId" extra of the
 * launching intent, and lets the viewer act on it. onCreate binds the views, then getData posts
 * submitId to the detail endpoint, and on success setData fills the text, audio, image list, video
 * thumbnail, submit time and star counts. Each media URL is kept as a view tag, or in
 * stringsImgList for images, so that the click handlers can later play or open it. A bottom dialog
 * posts the same submitId to two other endpoints. The only state the requests share is submitId,
 * and bottomDialog is shared between opening and closing the menu.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.OnePersonWorkBean;
import com.briverix.reading.activity.practice.tea.check.bean.OnePersonWorkJBeans;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*

===================
* 老师查看一个学生的作业（作业详情界面）
===================
*
* */
@ContentView(R.layout.activity_one_person_work)
public class OnePersonWorkActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Read once in onCreate; every request sends it as the "submitId" body parameter, and the
     * review screen receives it as an intent extra.
     */
    private String submitId;
    /**
     * Filled from the detail response in setData.
     */
    private String groupId;
    private String stuId;
    private ImageView menuImg;
    private TextView viewJobReviewsTxt;
    private WorkDetailImageAdapter imageAdapter;
    /**
     * Image URLs from the detail response; onItemClick indexes into this list with the adapter
     * position.
     */
    private List<String> stringsImgList;
    /**
     * Replaced by a new Dialog on each showBottomMenu call, and null until the menu is first
     * opened, which is why dismissBottomMenu checks it.
     */
    private Dialog bottomDialog;
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;

    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;

    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;

    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_submit_time_txt)
    private TextView submitTimeTxt;

    @ViewInject(R.id.tea_stars_txt)
    private TextView teaStarsTxt;
    @ViewInject(R.id.stu_stars_txt)
    private TextView stuStarsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView: it applies the @ContentView layout and fills the @ViewInject
        // fields, so findViewById and the listener calls on voiceImg and workDetailVideoImg depend
        // on it.
        x.view().inject(this);
        submitId=getIntent().getStringExtra("submitId");
        initView();
        // The request is asynchronous, so views stay at their layout defaults until setData runs
        // from the success callback.
        getData();
    }
    private void initView(){
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });
        menuImg=findViewById(R.id.person_work_menu_img);//菜单
        menuImg.setOnClickListener(this);
        viewJobReviewsTxt=findViewById(R.id.person_work_view_job_reviews_txt);//作业点评
        viewJobReviewsTxt.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
    }
    /**
     * For each optional section, an empty value hides both label and content (INVISIBLE keeps
     * their layout space); otherwise the URL is stored where onClick or onItemClick will read it.
     */
    private void setData(final OnePersonWorkBean workBean){
        groupId=workBean.getGroupId();
        workDetailWorkNameTxt.setText(workBean.getSubmitName());
        if(TextUtils.isEmpty(workBean.getWorkContent())){
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        }else {
            descContentDdit.setText(workBean.getWorkContent());
        }
        if(TextUtils.isEmpty(workBean.getWorkAudio())){
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        }else {//语音
            voiceImg.setTag(workBean.getWorkAudio());
        }
        stringsImgList = workBean.getWorkImages();//图片
        // A null list and an empty list are treated alike: the photo section is hidden and no
        // adapter is set.
        if(stringsImgList==null||stringsImgList.size()==0){
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }else {
            // This activity is passed as the item listener so image taps reach onItemClick with
            // their position.
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        if(TextUtils.isEmpty(workBean.getWorkVideo())){
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        }else {//视频
            // Frame extraction runs off the main thread because setDataSource with a URL reads the
            // remote video; the tag is set below without waiting for this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        // Runtime failures are caught here; the retriever is released
                        // in finally whether or not a frame was read.
                        media.setDataSource(workBean.getWorkVideo(), new HashMap<String, String>());
                        // The no-argument call picks a representative frame and can return null,
                        // in which case the thumbnail keeps its layout background.
                        final Bitmap bitmap=media.getFrameAtTime();
                        if(bitmap!=null) {//保证图片不为空
                            // Views may only be changed on the UI thread, so the bitmap is posted
                            // there instead of being set from the worker.
                            OnePersonWorkActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable bd=new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(bd);
                                }
                            });

                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            media.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
            // Set at once, so tapping the video opens the player even if the thumbnail never
            // loads.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
        }
        submitTimeTxt.setText(workBean.getSubmitTime());
        teaStarsTxt.setText(workBean.getTeacherStars());
        stuStarsTxt.setText(workBean.getStudentStars());
    }
    /**
     * Posts submitId and passes the parsed data object straight to setData; the screen is filled
     * once and never refreshed by the menu actions.
     */
    private void getData(){//获取学生作业详情
        String url= APIUtils.getPracticeStuWorkDetailTea(getApplicationContext());
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("submitId",submitId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生作业详情-----"+result);
                OnePersonWorkJBeans mWorkJBeans = JsonUtils.jsonToJavaBean(result,OnePersonWorkJBeans.class);
                // The status is compared as the string "200"; any other code shows the server's
                // msg in a red alert and leaves the views unfilled.
                if(TextUtils.equals("200",mWorkJBeans.code)){
                    setData(mWorkJBeans.getData());
                }else {//请求失败
                    AlerterUtils.showAlerter(OnePersonWorkActivity.this,mWorkJBeans.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Used for any failure reported by the HTTP library, with one fixed message
                // whatever the cause.
                AlerterUtils.showAlerter(OnePersonWorkActivity.this,"服务器错误","",R.color.red);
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
     * Started from the menu item with id delete_txt; it posts submitId to the recall endpoint and
     * reports the outcome in a blue alert when the code is "200" and a red one otherwise.
     */
    private void reCalljob(){
        String url=APIUtils.getPracticeRecallJobTea(getApplicationContext());
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("submitId",submitId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("退回作业-----"+result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result,CommonBean.class);
                if(TextUtils.equals("200",commonBean.code)){
                    AlerterUtils.showAlerter(OnePersonWorkActivity.this,"成功", "", R.color.blue);
                }else {//请求失败
                    AlerterUtils.showAlerter(OnePersonWorkActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(OnePersonWorkActivity.this,"服务器错误", "", R.color.red);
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
     * Started from the menu item with id visibility_txt; it has the same request and alert pattern
     * as reCalljob, but targets the show endpoint.
     */
    private void showjob(){
        String url=APIUtils.getPracticeShowJobTea(getApplicationContext());
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("submitId",submitId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("作业设置为显示状态-----"+result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result,CommonBean.class);
                if(TextUtils.equals("200",commonBean.code)){
                    AlerterUtils.showAlerter(OnePersonWorkActivity.this,"成功", "", R.color.blue);
                }else {//请求失败
                    AlerterUtils.showAlerter(OnePersonWorkActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(OnePersonWorkActivity.this,"服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the screen's own views and the three dialog buttons, because
        // showBottomMenu registers this activity as their listener.
        switch (v.getId()){
            case R.id.person_work_menu_img://菜单
                showBottomMenu();
                break;
            case R.id.person_work_view_job_reviews_txt://查看点评
                Intent intent=new Intent(this,WorkReviewsActivity.class);
                intent.putExtra("submitId",submitId);
                startActivity(intent);
                break;
            case R.id.work_detail_voice_img:
                // Appending "" turns the tag holding the audio URL into a String for the player.
                PlayMp3Utils.getInstance().init(this,v).playMP3(v.getTag()+"");
                break;
            case R.id.work_detail_video_img://播放视频/*代表全部视频*/
                Uri mUri= Uri.parse(v.getTag()+"");
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setDataAndType(mUri,"video/*");
                startActivity(mIntent);
                System.out.println("播放视频路径---"+v.getTag());
                break;
            // The cancel, show and recall buttons all close the menu first, so it disappears
            // before any request result arrives.
            case R.id.cancel_txt://取消
                dismissBottomMenu();
                break;
            case R.id.visibility_txt://显示
                dismissBottomMenu();
                showjob();
                break;
            case R.id.delete_txt://退回
                dismissBottomMenu();
                reCalljob();
                break;
            default:
                break;
        }
    }

    private void showBottomMenu() {
        // A fresh dialog and layout are built on each call, and the field keeps only the most
        // recent one for dismissBottomMenu.
        bottomDialog=new Dialog(this,R.style.transparentFrameWindowStyle);
        LinearLayout root=(LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_bottom_dialog_person_work,null);
        root.findViewById(R.id.cancel_txt).setOnClickListener(this);
        root.findViewById(R.id.visibility_txt).setOnClickListener(this);
        root.findViewById(R.id.delete_txt).setOnClickListener(this);
        bottomDialog.setContentView(root);
        Window win=bottomDialog.getWindow();
        // Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along
        // the bottom edge.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.main_menu_animstyle);
        bottomDialog.show();
    }

    private void dismissBottomMenu(){
        if(bottomDialog!=null){
            bottomDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {//查看大图
        // Only taps on the item image open the browser. It receives every URL plus the tapped one;
        // for example, with three images, tapping position 1 sends all three and the second URL as
        // curImageUrl.
        if(view.getId()==R.id.work_detail_item_img){
            Intent intent=new Intent();
            intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
            intent.putExtra("curImageUrl",stringsImgList.get(position));
            intent.setClass(this, PhotoBrowserActivity.class);
            startActivity(intent);
        }
    }
}
