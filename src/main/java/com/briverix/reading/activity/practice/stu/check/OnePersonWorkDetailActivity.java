/*
 * Shows one submitted piece of homework, reloads it from the server each time the screen resumes,
 * and lets the viewer play its media, open its review or report it. onCreate reads submitId and
 * workname from the launching Intent, injects the views through xUtils and wires the click
 * listeners. onResume calls getData, which posts submitId and the current personId and passes a
 * "200" response on to setData. setData shows or hides each section (text, audio, images, video)
 * depending on whether the bean has content, and stores media URLs as view tags that onClick reads
 * later. The report path runs from the dialog through informReason into reportWork, which closes
 * the screen on success.
 */
package com.briverix.reading.activity.practice.stu.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.stu.check.bean.ClassWorkDetailBean;
import com.briverix.reading.activity.practice.stu.check.bean.ClassWorkDetailJBeans;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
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

/**
 * 学生->查看作业->作业
 */
@ContentView(R.layout.activity_one_person_work_detail)
public class OnePersonWorkDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener{

    @ViewInject(R.id.person_work_title)
    private TextView personWorkTitleTxt;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.desc_content_stu_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_tea)
    private TextView workDetailTeacher;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_report_txt)
    private TextView workDetailReportTxt;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_submit_time_txt)
    private TextView workDetailSubmitTimeTxt;
    @ViewInject(R.id.work_detail_star_num_tea)
    private TextView starNumTeaTxt;
    @ViewInject(R.id.work_detail_star_num_stu)
    private TextView starNumStuTxt;
    @ViewInject(R.id.work_review_txt)
    private TextView workReviewTxt;

    /**
     * Created only when the submission has images; onItemClick is reached through it, so the list
     * it was built from is non-empty there.
     */
    private WorkDetailImageAdapter imageAdapter;
    /**
     * The same list instance is handed to the adapter, so an adapter position indexes straight
     * into it in onItemClick.
     */
    private List<String> stringsImgList;
    /**
     * Taken from the Intent once in onCreate and reused by getData, reportWork and the review
     * screen launch.
     */
    private String submitId;
    /**
     * Replaced each time reportWorkDialog inflates a new dialog layout, so it always points at the
     * open dialog's field.
     */
    private EditText editTextDialog;
    /**
     * Written by the dialog's report button just before reportWork reads it as a request
     * parameter.
     */
    private String informReason;
    private String workname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView and setData touch any @ViewInject field, or those
        // fields are still null.
        x.view().inject(this);
        submitId = getIntent().getStringExtra("submitId");
        workname = getIntent().getStringExtra("workname");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the details whenever the user returns,
        // for example from the review screen.
        getData();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnePersonWorkDetailActivity.this.finish();
            }
        });
        workReviewTxt.setOnClickListener(this);
        workDetailReportTxt.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
    }

    /**
     * Sections with no content are set INVISIBLE rather than GONE, so they keep their space in the
     * layout.
     */
    private void setData(final ClassWorkDetailBean workBean){
        personWorkTitleTxt.setText(workname+"的作业");
        if(TextUtils.isEmpty(workBean.getWorkContent())){
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        }else {
            descContentDdit.setText(workBean.getWorkContent());
        }
        if(TextUtils.isEmpty(workBean.getWorkAudio())){
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        }else {
            workDetailVoice.setVisibility(View.VISIBLE);
            voiceImg.setVisibility(View.VISIBLE);
            // The audio URL travels to onClick as the view tag, and the voice icon is only visible
            // and clickable when a URL exists.
            voiceImg.setTag(workBean.getWorkAudio());
        }

        stringsImgList = workBean.getSubmitImages();
        // A null or empty image list is treated the same way: both the label and the list are
        // hidden and no adapter is attached.
        if(stringsImgList==null||stringsImgList.size()==0){
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        }else {
            workDetailPhoto.setVisibility(View.VISIBLE);
            workDetailPhotoListView.setVisibility(View.VISIBLE);
            imageAdapter = new WorkDetailImageAdapter(stringsImgList,getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }
        if(TextUtils.isEmpty(workBean.getWorkVideo())){
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);
        }else {
            // Loading the video source and decoding a frame can block, so the work runs on a
            // background thread and the UI is not held up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        // The String-plus-headers overload is the one MediaMetadataRetriever uses
                        // for network URLs; an empty map sends no extra headers.
                        media.setDataSource(workBean.getWorkVideo(),new HashMap<String, String>());
                        // With no time argument, the retriever picks a representative frame of its
                        // own choosing; a null result leaves the image without a background.
                        final Bitmap bitmap = media.getFrameAtTime();
                        if (bitmap!=null){
                            // Views may only be changed on the main thread, so the decoded bitmap
                            // is posted back through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(drawable);
                                }
                            });
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException is caught, so the image simply keeps no
                        // background when the source is rejected. The finally block still releases
                        // the retriever.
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
            // The tag and visibility are set straight away, before the thumbnail arrives, so the
            // video can be opened even while the frame is still decoding.
            workDetailVideoImg.setTag(workBean.getWorkVideo());
            workDetailVideo.setVisibility(View.VISIBLE);
            workDetailVideoImg.setVisibility(View.VISIBLE);
        }
        // The teacher label is hidden whatever the response contains.
        workDetailTeacher.setVisibility(View.INVISIBLE);
        workDetailSubmitTimeTxt.setText(workBean.getSubmitTime());
        starNumTeaTxt.setText(workBean.getTeacherStars());
        starNumStuTxt.setText(workBean.getStudentStars());
    }

    private void getData(){
        //拼接链接并进行post方法请求数据
        String url = APIUtils.getPracticeCheckClassmateWorkDetailStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // The server identifies the submission by submitId and the viewer by personId.
        params.addBodyParameter("submitId",submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("同学作业详情-----"+result);
                ClassWorkDetailJBeans workDetailJBeans = JsonUtils.jsonToJavaBean(result, ClassWorkDetailJBeans.class);

                // The status code is compared as a string; any other code shows the server's own
                // msg in a red alert instead of filling the views.
                if (TextUtils.equals("200", workDetailJBeans.code)) {
                    setData(workDetailJBeans.getData());
                } else {
                   AlerterUtils.showAlerter(OnePersonWorkDetailActivity.this, workDetailJBeans.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport or parsing failures reported by xUtils land here, and the screen keeps
                // whatever it showed before.
                AlerterUtils.showAlerter(OnePersonWorkDetailActivity.this, "服务器异常","",R.color.red);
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
     * 举报作业
     */
    private void reportWork() {
        //拼接链接并进行post方法请求数据
        String url = APIUtils.getPracticeReportWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId",submitId);
        // informReason holds the text from the dialog, which has already been checked as non-empty
        // before this is called.
        params.addBodyParameter("informReason",informReason);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("举报作业-----"+result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);

                // On success a toast confirms the report and the activity finishes, so the user
                // leaves the reported homework's page.
                if (TextUtils.equals("200", commonBean.code)) {
                    Toast.makeText(getApplicationContext(),"举报成功",Toast.LENGTH_SHORT).show();
                    OnePersonWorkDetailActivity.this.finish();
                } else {
                    AlerterUtils.showAlerter(OnePersonWorkDetailActivity.this, commonBean.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(OnePersonWorkDetailActivity.this, "服务器错误","",R.color.red);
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
     * 弹出的编辑框
     */
    private void reportWorkDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout,null);
        // The EditText is kept in a field so the button listener can read its text after the
        // dialog is shown.
        editTextDialog = (EditText) view.findViewById(R.id.edit_text);
        //创建对话框
        AlertDialog.Builder builder=new  AlertDialog.Builder(this);
        // The negative slot carries the report action and the positive slot only closes the
        // dialog.
        builder.setTitle("向老师告状").setView(view)
                .setNegativeButton("告状", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Appending an empty string turns the Editable into a plain String;
                        // AlertDialog buttons dismiss the dialog after this listener returns, even
                        // when the reason is empty.
                        informReason = editTextDialog.getText()+"";
                        if(TextUtils.isEmpty(informReason)){
                            Toast.makeText(getApplicationContext(),"请输入告状理由",Toast.LENGTH_SHORT).show();
                        }else {
                            reportWork();
                        }
                    }
                })
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.work_detail_video_img://视频
                Uri uri = Uri.parse(v.getTag()+"");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                System.out.println("播放视频路径---"+v.getTag()+"");
                break;
            case R.id.work_detail_voice_img://播放音频
                // The singleton player is given this activity and the clicked view, then asked to
                // play the audio URL held in the view's tag.
                PlayMp3Utils.getInstance().init(this,v).playMP3(v.getTag()+"");
                break;
            case R.id.work_detail_report_txt://举报作业
                // Nothing is sent here; the request is only made once a non-empty reason is
                // entered in the dialog.
                reportWorkDialog();
                break;
            case R.id.work_review_txt://批阅结果
                // The review screen receives the same submitId, so it shows the review for this
                // submission.
                Intent intent2 = new Intent(this,StuCheckWorkReviewActivity.class);
                intent2.putExtra("submitId",submitId);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        switch (view.getId()){
            case R.id.work_detail_item_img:
                Intent intent = new Intent();
                // The whole image list goes along as an array together with the tapped image's
                // URL, so the browser can open at the tapped image and page through the rest.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(this,PhotoBrowserActivity.class);
                startActivity(intent);
                break;
        }
    }
}
