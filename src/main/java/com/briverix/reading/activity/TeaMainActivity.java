/*
 * Logs in again when the screen is created, then shows a home screen whose buttons open the
 * reading, dictation, arithmetic, news, practice, analysis and hearing-helper screens. login()
 * sends the stored user name and encrypted password as an xUtils POST. A success response is saved
 * to shared preferences and kept in the json field, then a message to the main-thread handler
 * parses it into class and auth lists and hands the auth list to LoginManager. Other result codes
 * and failures end in a toast. Screen setup also shows the stored login name, a redo-count badge
 * refreshed on each resume, and settings for the shared ImagePicker.
 */
package com.briverix.reading.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.TeaAnalysisIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.dictation.TeaDictationIndexActivity;
import com.briverix.reading.activity.hearing.HearingHelperActivity;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.bean.Auth;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.EncryptUtil;
import com.briverix.reading.util.GlideImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the seven views registered in init(), and onClick routes
 * taps by view id.
 */
public class TeaMainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title_ld;
    private TextView title_tx;
    private TextView title_ks;
    private TextView title_tv1;
    private TextView title_tv2;
    private TextView title_tv3;
    private TextView title_tv4;
    private TextView actionTxt;
    private TextView title_news;
    private TextView analysis_num_txt;
    private TextView redo_title_txt;
    private Context context;
    /**
     * Raw login response, assigned in onSuccess before the message is sent, so the handler reads
     * the latest body.
     */
    public String json;
    /**
     * Rebuilt by the handler from content.auth, and read by the Runnable that the handler posts
     * right after building it.
     */
    private List<Auth> authList;
    /**
     * Rebuilt from content.classes, with one ClassLevel holding cname and cid per array entry.
     */
    private List<ClassLevel> classList;
    private ImageView title_hearing_helper;
    private ImageView title_analysis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // login() only starts the request, and its callbacks run after onCreate returns, by which
        // time init() has set context for onFailure; init() must also run before initData(), which
        // reads context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        login();
        init();
        initImagePicker();
        initData();

    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_ld = (TextView) findViewById(R.id.title_ld);
        title_tx = (TextView) findViewById(R.id.title_tx);
        title_ks = (TextView) findViewById(R.id.title_ks);

        title_tv1 = (TextView) findViewById(R.id.title_tv1);
        title_tv2 = (TextView) findViewById(R.id.title_tv2);
        title_tv3 = (TextView) findViewById(R.id.title_tv3);
        title_tv4 = (TextView) findViewById(R.id.title_tv4);
        actionTxt = (TextView) findViewById(R.id.title_action);
        title_news = (TextView) findViewById(R.id.title_news);
        analysis_num_txt = (TextView) findViewById(R.id.analysis_num_txt);
        redo_title_txt = (TextView) findViewById(R.id.redo_title_txt);
        title_hearing_helper = (ImageView) findViewById(R.id.title_hearing_helper);

        context = this;
        title_analysis = (ImageView) findViewById(R.id.title_analysis);
        title_tv1.setOnClickListener(this);
        title_tv2.setOnClickListener(this);
        title_tv3.setOnClickListener(this);
        title_tv4.setOnClickListener(this);
        title_analysis.setOnClickListener(this);
        actionTxt.setOnClickListener(this);
        title_hearing_helper.setOnClickListener(this);

    }


    /**
     * Configures the app-wide ImagePicker singleton, so every picker opened later gets
     * multi-select of up to 2 images, a camera tile and no cropping.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(false);
        imagePicker.setSelectLimit(2);
        imagePicker.setMultiMode(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    private void initData() {
        // Shows the stored login name followed by a fixed suffix; with no stored name the ""
        // default leaves only the suffix.
        redo_title_txt.setText(CommonUtil.getSharedPreferences(context.getApplicationContext())
                .getString(getResources().getString(R.string.shared_key_loginName), "") + "老师");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the badge also updates after returning from the analysis
        // screen.
        int numOfRedo = CommonUtil.getAnalysisRedoNum(context);
        if (numOfRedo == 0) {
            // INVISIBLE hides a zero count but keeps the badge's layout space, so nearby views do
            // not shift.
            analysis_num_txt.setVisibility(View.INVISIBLE);
        } else {
            analysis_num_txt.setVisibility(View.VISIBLE);
            // Concatenating with "" makes the text a string, so 3 shows as "3" and is not taken as
            // a string resource id by setText(int).
            analysis_num_txt.setText(numOfRedo + "");
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * each message's obj must be the ProgressDialog that login() sends.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                // A missing key such as content, auth or classes throws, and the catch below skips
                // every later step, including the save to LoginManager.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonObject2 = jsonObject.getJSONObject("content");

                JSONArray jsonArray = jsonObject2.getJSONArray("auth");
                JSONArray jsonArray2 = jsonObject2.getJSONArray("classes");
                System.out.println("classes--_>>>>>>>>" + jsonArray2.toString());
                classList = new ArrayList<>();
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
                    ClassLevel cl = new ClassLevel();
                    cl.setCname(jsonObject3.getString("cname"));
                    cl.setCid(jsonObject3.getString("cid"));
                    classList.add(cl);
                }

                authList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                    Auth auth = new Auth();
                    auth.setGrade(jsonObject3.getString("grade"));
                    auth.setPublisher(jsonObject3.getString("publisher"));
                    auth.setSubject(jsonObject3.getString("subject"));
                    authList.add(auth);
                }

                // Posting to this same handler makes the save run after this handleMessage
                // returns, and the stored tree data is deleted before the new auth list is
                // written.
                hander.post(new Runnable() {

                    @Override
                    public void run() {
                        LoginManager.getInstance(getApplicationContext()).deleteTreeLoad();
                        LoginManager.getInstance(getApplicationContext()).saveAuthData(authList);
                    }
                });

                ((ProgressDialog) msg.obj).dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private void login() {

        // The back key can cancel the dialog but a touch outside cannot, and each handled branch
        // of the callback dismisses it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在获取数据......");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String urlPath = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/LoginAction.a?doLogin";

        System.out.println("study-------url---" + urlPath);
        // A missing stored password falls back to "" and is still passed through EncryptUtil
        // before being sent.
        final String password = CommonUtil.getSharedPreferences(getApplicationContext()).
                getString(getResources().getString(R.string.shared_key_password), "");

        RequestParams params = new RequestParams();
        // Login name, protocol version and push client id travel in the query string, while the
        // encrypted password goes in the POST body.
        params.addQueryStringParameter("loginName", CommonUtil.getSharedPreferences(getApplicationContext()).
                getString(getResources().getString(R.string.shared_key_username), ""));
        params.addQueryStringParameter("version", "2");
        params.addBodyParameter("loginPwd", EncryptUtil.encryptPassword(password));
        params.addQueryStringParameter("clientId", PushManager.getInstance().getClientid(getApplicationContext()));

        final HttpUtils http = new HttpUtils();
        // 150 * 1000 gives a 150000 ms socket timeout, so a stalled read waits 150 seconds before
        // onFailure runs.
        http.configSoTimeout(150 * 1000);
        http.send(HttpRequest.HttpMethod.POST, urlPath, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                programDialog.dismiss();
                // msg is the library's failure text, shown after a fixed prefix.
                Toast.makeText(context.getApplicationContext(), "错误" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a 200 status is parsed, and other statuses reach none of the branches
                // below.
                if (200 == responseInfo.statusCode) {

                    try {

                        json = responseInfo.result;
                        JSONObject jsonObject = new JSONObject(json);

                        // Code "01" is the success path, and only it saves the response and starts
                        // the handler.
                        if ("01".equals(jsonObject.getString("code"))) {
                            programDialog.dismiss();
                            SharedPreferences.Editor edit = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
                            // Keeps the whole raw response under shared_key_json; commit() writes
                            // it synchronously before the message is sent.
                            edit.putString(getResources().getString(R.string.shared_key_json), json);
                            edit.commit();
                            // The dialog travels as the message object so that handleMessage can
                            // dismiss it.
                            Message message = new Message();
                            message.obj = programDialog;
                            hander.sendMessage(message);
                        } else if (TextUtils.equals("18", jsonObject.getString("code"))) {
                            programDialog.dismiss();
                            // For code "18" the server's own message is shown after URL decoding,
                            // for example turning "%E9%94%99" sequences back into characters.
                            Toast.makeText(getApplicationContext(), URLDecoder.decode(jsonObject.getString("smsg")), Toast.LENGTH_SHORT).show();
                        } else {
                            programDialog.dismiss();
                            String strCode = jsonObject.getString("code");
                            // Maps a server code to a string resource named "c" plus the code, so
                            // "05" looks up R.string.c05. If no such resource exists, the id is 0
                            // and R.string.c00 is shown instead.
                            int code = getResources().getIdentifier("c" + strCode, "string", getPackageName());
                            Toast.makeText(getApplicationContext(), code != 0 ? code : R.string.c00, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A body that is not JSON or has no "code" key lands here, and the dialog
                        // is closed without a toast.
                        programDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    @Override
    public void onClick(View v) {
        // Any view id not listed below falls through and nothing happens, and each case starts a
        // new activity on top of this one.
        switch (v.getId()) {
            case R.id.title_tv1:
                Intent intent_read = new Intent(this, TeaReadIndexActivity.class);
                startActivity(intent_read);
                break;
            case R.id.title_tv2:
                Intent intent_dict = new Intent(this, TeaDictationIndexActivity.class);
                startActivity(intent_dict);
                break;
            case R.id.title_tv3:
                Intent intent_arithmetic = new Intent(this, TeaArithmeticIndexActivity.class);
                startActivity(intent_arithmetic);
                break;
            case R.id.title_tv4:
                Intent intent_news = new Intent(this, Activity_News.class);
                startActivity(intent_news);
                break;
            case R.id.title_action:
                Intent intent_practice = new Intent(this, TeaPracticeActivity.class);
                startActivity(intent_practice);
                break;
            case R.id.title_analysis:
                Intent intent_analysis = new Intent(this, TeaAnalysisIndexActivity.class);
                startActivity(intent_analysis);
                break;

            case R.id.title_hearing_helper:
                Intent intent_hearing_helper = new Intent(this, HearingHelperActivity.class);
                startActivity(intent_hearing_helper);
                break;
        }
    }
}
