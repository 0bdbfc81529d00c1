/*
 * Shows a teacher the full detail of one reported homework submission and lets them act on it.
 * onCreate reads the submission id from the launching Intent, binds views and posts a detail
 * request. The success callback passes the parsed bean to setData, which fills or hides the text,
 * voice, photo, video, submitter, time, group and informer sections. The menu icon opens a bottom
 * dialog whose choices post either a show request or a recall request for the same submission id.
 * Taps on the video, voice and photo views read URLs that setData stored in view tags or in the
 * image list field.
 */
package com.briverix.reading.activity.practice.tea.report;

import android.app.ActionBar;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkDetailImageAdapter;
import com.briverix.reading.activity.practice.tea.check.bean.WarningWorkDetailBean;
import com.briverix.reading.activity.practice.tea.check.bean.WarningWorkDetailJBeans;
import com.briverix.reading.activity.practice.tea.report.adapter.ReportPersonAdapter;
import com.briverix.reading.activity.practice.tea.report.bean.ReportPersonBean;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_report_work_detail)
public class ReportWorkDetailActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Submission id taken from the "submitId" Intent extra; it is the body parameter of all three
     * server requests.
     */
    private String submitId;

    @ViewInject(R.id.work_detail_submit_type)
    private TextView workDetailSubmitType;
    @ViewInject(R.id.work_detail_end_time_txt)
    private TextView workDetailEndTimeTxt;
    @ViewInject(R.id.work_detail_end_time)
    private TextView workDetailEndTime;
    @ViewInject(R.id.work_detail_desc)
    private TextView workDetailDesc;
    @ViewInject(R.id.desc_content_tea_edit)
    private EditText descContentDdit;
    @ViewInject(R.id.work_detail_submit_time_txt)
    private TextView submitTimeTxt;
    @ViewInject(R.id.group_work_task_persons)
    private TextView grouPersons;
    @ViewInject(R.id.group_work_task_persons_txt)
    private TextView groupPersonsTxt;
    @ViewInject(R.id.group_work_task_submit_persons_txt)
    private TextView submitPersonsTxt;
    @ViewInject(R.id.work_detail_teaname_txt)
    private TextView workDetailTeanameTxt;
    @ViewInject(R.id.work_detail_work_name_txt)
    private TextView workDetailWorkNameTxt;
    @ViewInject(R.id.work_detail_submit_time)
    private TextView workDetailSubmitTime;
    @ViewInject(R.id.work_detail_imgtype_img)
    private ImageView imgtypeImg;
    @ViewInject(R.id.work_detail_texttype_img)
    private ImageView texttypeImg;
    @ViewInject(R.id.work_detail_videotype_img)
    private ImageView videotypeImg;
    @ViewInject(R.id.work_detail_voicetype_img)
    private ImageView voicetypeImg;
    @ViewInject(R.id.work_detail_video_img)
    private ImageView workDetailVideoImg;
    @ViewInject(R.id.work_detail_voice_img)
    private ImageView voiceImg;
    @ViewInject(R.id.work_detail_photo_list)
    private RecyclerView workDetailPhotoListView;
    @ViewInject(R.id.work_detail_photo)
    private TextView workDetailPhoto;
    @ViewInject(R.id.work_detail_video)
    private TextView workDetailVideo;
    @ViewInject(R.id.work_detail_voice)
    private TextView workDetailVoice;
    @ViewInject(R.id.report_members_txt)
    private TextView reportMembersTxt;
    @ViewInject(R.id.report_person_recycler)
    private RecyclerView recyclerView;

    /**
     * Adapters are created in setData only after the detail response arrives, so they stay null
     * until then.
     */
    private ReportPersonAdapter personAdapter;
    private WorkDetailImageAdapter imageAdapter;
    private List<ReportPersonBean> personBeans;
    /**
     * Photo URLs from the detail response; the same list is given to the image adapter, so a
     * position from onItemClick indexes both alike.
     */
    private List<String> stringsImgList;


    /**
     * Looked up with findViewById in initView instead of being injected like the fields above.
     */
    private ImageView reportMemberMenuImg;

    /**
     * Replaced by a new Dialog each time the menu opens; it is null until the first open.
     */
    private Dialog bottomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which attaches listeners to injected views such as
        // workDetailVideoImg and voiceImg.
        x.view().inject(this);
        // Read before getData, whose request body sends this id.
        submitId = getIntent().getStringExtra("submitId");
        initView();
        getData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reportMemberMenuImg = (ImageView) findViewById(R.id.report_member_menu_img);
        reportMemberMenuImg.setOnClickListener(this);
        workDetailVideoImg.setOnClickListener(this);
        voiceImg.setOnClickListener(this);
    }

    /**
     * Posts the submission id and the current person id, parses the reply as
     * WarningWorkDetailJBeans, and on code "200" hands its data to setData; any other code shows
     * the server message in a red alerter.
     */
    private void getData() {
        String api = APIUtils.getPracticeReportWorkDetailTea(getApplicationContext());
        RequestParams params = new RequestParams(api);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("举报作业详情-----" + result);
                WarningWorkDetailJBeans bean = JsonUtils.jsonToJavaBean(result, WarningWorkDetailJBeans.class);
                // The code is compared as a string, and TextUtils.equals is false when it is null,
                // so a reply without a code takes the error branch.
                if (TextUtils.equals("200", bean.code)) {
                    setData(bean.getData());
                } else {
                    AlerterUtils.showAlerter(ReportWorkDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ReportWorkDetailActivity.this, "服务器错误", "", R.color.red);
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
     * Posts only the submission id to the recall endpoint and reports the result in an alerter;
     * the detail views are not reloaded afterwards.
     */
    private void reCalljob() {
        String api = APIUtils.getPracticeRecallJobTea(getApplicationContext());
        RequestParams params = new RequestParams(api);
        params.addBodyParameter("submitId", submitId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("退回作业-----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    AlerterUtils.showAlerter(ReportWorkDetailActivity.this, "成功", "", R.color.blue);
                } else {
                    AlerterUtils.showAlerter(ReportWorkDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ReportWorkDetailActivity.this, "服务器错误", "", R.color.red);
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
     * Same flow as reCalljob, but posts to the endpoint that sets the submission to shown.
     */
    private void showjob() {
        String api = APIUtils.getPracticeShowJobTea(getApplicationContext());
        RequestParams params = new RequestParams(api);
        params.addBodyParameter("submitId", submitId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("作业设置为显示状态-----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    AlerterUtils.showAlerter(ReportWorkDetailActivity.this, "成功", "", R.color.blue);
                } else {
                    AlerterUtils.showAlerter(ReportWorkDetailActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ReportWorkDetailActivity.this, "服务器错误", "", R.color.red);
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
     * Builds the bottom menu from layout_bottom_dialog_person_work and routes its three options to
     * this activity's onClick, where their view ids are matched.
     */
    private void showBottomMenu() {
        bottomDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_bottom_dialog_person_work, null);
        linearLayout.findViewById(R.id.cancel_txt).setOnClickListener(this);
        linearLayout.findViewById(R.id.visibility_txt).setOnClickListener(this);
        linearLayout.findViewById(R.id.delete_txt).setOnClickListener(this);
        bottomDialog.setContentView(linearLayout);
        Window window = bottomDialog.getWindow();
        // Full width and content height, anchored to the bottom of the screen, so the dialog
        // appears as a bottom sheet.
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        bottomDialog.show();

    }

    private void dismissBottomMenu() {
        // Guards against a tap arriving before showBottomMenu has ever created the dialog.
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Each media section is either filled or set INVISIBLE, which keeps its layout space, so the
     * screen does not shift when a section is missing.
     */
    private void setData(final WarningWorkDetailBean workBean) {
        if (TextUtils.isEmpty(workBean.getWorkContent())) {
            workDetailDesc.setVisibility(View.INVISIBLE);
            descContentDdit.setVisibility(View.INVISIBLE);
        } else {
            descContentDdit.setText(workBean.getWorkContent());

        }

        if (TextUtils.isEmpty(workBean.getWorkAudio())) {
            workDetailVoice.setVisibility(View.INVISIBLE);
            voiceImg.setVisibility(View.INVISIBLE);
        } else {
            // The audio URL rides in the view tag and is read back in onClick when the voice icon
            // is tapped.
            voiceImg.setTag(workBean.getWorkAudio());

        }

        stringsImgList = workBean.getWorkImages();
        // Both a null list and an empty list hide the photo label and grid.
        if (stringsImgList == null || stringsImgList.size() == 0) {
            workDetailPhoto.setVisibility(View.INVISIBLE);
            workDetailPhotoListView.setVisibility(View.INVISIBLE);
        } else {
            imageAdapter = new WorkDetailImageAdapter(stringsImgList, getApplicationContext());
            imageAdapter.setItemOnClickListener(this);
            workDetailPhotoListView.setAdapter(imageAdapter);
        }

        if (TextUtils.isEmpty(workBean.getWorkVideo())) {
            workDetailVideo.setVisibility(View.INVISIBLE);
            workDetailVideoImg.setVisibility(View.INVISIBLE);

        } else {
            // Setting a remote URL as a data source fetches over the network, so the first-frame
            // grab runs off the main thread.
            new Thread() {
                @Override
                public void run() {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // 根据链接获取视频第一帧
                        mmr.setDataSource(workBean.getWorkVideo(), new HashMap());
                        // With no argument this returns a frame near the start, or null when none
                        // can be decoded; a null frame leaves the preview blank.
                        Bitmap bmp = mmr.getFrameAtTime();
                        if (bmp != null) {
                            // 在线程中刷新界面
                            final Bitmap bitmap = bmp;
                            // View changes must happen on the UI thread, so the bitmap is posted
                            // back there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    workDetailVideoImg.setBackground(drawable);
                                }
                            });

                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            // Set right away, without waiting for the thumbnail thread, so the video can be opened
            // before its preview appears.
            workDetailVideoImg.setTag(workBean.getWorkVideo());

        }
        submitPersonsTxt.setText(workBean.getSubmitName());
        if (TextUtils.isEmpty(workBean.getSubmitTime())) {
            workDetailSubmitTime.setVisibility(View.INVISIBLE);
            submitTimeTxt.setVisibility(View.INVISIBLE);
        } else {
            submitTimeTxt.setText(workBean.getSubmitTime());
        }

        List<String> list = workBean.getGroupStuNames();
        if (list != null) {
            // Joins the names with commas, for example ["Li", "Wang"] becomes "Li,Wang"; an empty
            // list gives an empty string while the labels stay visible.
            String groupPersonName = StringUtils.join(list.toArray(), ",");
            groupPersonsTxt.setText(groupPersonName);
        } else {
            grouPersons.setVisibility(View.INVISIBLE);
            groupPersonsTxt.setVisibility(View.INVISIBLE);
        }

        // The informer list from the response goes straight to the adapter without a null check.
        personAdapter = new ReportPersonAdapter(workBean.getInforms(), this);
        recyclerView.setAdapter(personAdapter);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Handles the menu icon, the three bottom-dialog options and the two media icons; each
        // dialog option closes the menu before doing anything else.
        switch (view.getId()) {
            case R.id.report_member_menu_img:
                showBottomMenu();
                break;
            case R.id.cancel_txt:
                dismissBottomMenu();
                break;
            case R.id.visibility_txt:
                dismissBottomMenu();
                showjob();
                break;
            case R.id.delete_txt:
                dismissBottomMenu();
                reCalljob();
                break;
            case R.id.work_detail_video_img:
                // Concatenating with "" turns the tag object into a string before parsing it as a
                // Uri.
                Uri uri = Uri.parse(view.getTag() + "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);

                System.out.println("播放视频路径---" + view.getTag());
                break;
            case R.id.work_detail_voice_img:
                // The singleton is first given this activity and the tapped view, and then plays
                // the audio URL stored in the tag.
                PlayMp3Utils.getInstance().init(this, view).playMP3(view.getTag() + "");


                break;
        }
    }

    /**
     * 查看照片
     *
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        // Only the photo item id is handled; taps on any other item view are ignored.
        switch (view.getId()) {
            case R.id.work_detail_item_img:
                Intent intent = new Intent();
                // The browser gets every photo URL plus the tapped one, for example position 2 of
                // three URLs sends all three and the third as the current image.
                intent.putExtra("imageUrls", stringsImgList.toArray(new String[stringsImgList.size()]));
                intent.putExtra("curImageUrl", stringsImgList.get(position));
                intent.setClass(this, PhotoBrowserActivity.class);
                startActivity(intent);
                break;
        }
    }


}
