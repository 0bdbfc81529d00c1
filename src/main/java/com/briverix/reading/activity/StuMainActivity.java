/*
 * Student home screen that logs in with stored credentials, caches the server's reply and shows
 * task-count badges linking to each study module. onCreate binds the views, configures the image
 * picker, then posts the login request. On a success code the raw JSON is stored in the json field
 * and in preferences, and a message carrying the progress dialog goes to the handler. The handler
 * parses classes and auth entries, saves auth data through LoginManager, writes the counts to
 * preferences and calls initData. initData reads badge counts only from preferences, so onResume
 * and the handler both refresh the screen from the last values written there.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.briverix.reading.activity.analysis.StuAnalysisIndexActivity;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.dictation.StuDictationIndexActivity;
import com.briverix.reading.activity.practice.stu.StuPracticeActivity;
import com.briverix.reading.activity.read.StuReadIndexActivity;
import com.briverix.reading.bean.Auth;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.EncryptUtil;
import com.briverix.reading.util.GlideImageLoader;
import com.briverix.reading.webView.OtherWebViewActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts shown in the badges come from preferences, not from the public int fields, so those
 * fields only mirror the last login reply.
 */
public class StuMainActivity extends Activity {
    private TextView title_tv;
    private TextView title_ld;
    private TextView title_tx;
    private TextView title_ly;
    private TextView title_tv1;//朗读
    private TextView title_tv2;//听写
    private TextView title_tv3;//口算
    private TextView stuPracticeTxt;//听说、同步练习
    private TextView stu_practice_num4;//听说、同步练习的加标
    private TextView stu_hearing_num6;//即时听写加标
    private TextView stu_zong_num;//朗读的标加数据
    private TextView stu_zong_num2;//听写的数据
    private TextView stu_zong_num3;//口算的数据
    private ImageView analysis_math;
    private TextView analysis_math_num;//作答分析+数学口算的数量
    private List<Auth> authList;
    private List<ClassLevel> classList;
    /**
     * Set to this in init; the network callback and handler use it to reach the application
     * context.
     */
    private Context context;
    private TextView stu_title_setting;
    private ImageView fh_arrow;
    /**
     * Raw body of the last successful login reply, assigned in onSuccess before the message is
     * sent; the handler parses this field rather than anything carried in the message.
     */
    private String json;
    private TextView stu_title_hearing_txt;

    //每次请求接口返回的数据
    public int calculationNum; //数学口算数量
    /**
     * calculationNum, classwork, dictationNum and homework are assigned by the handler from the
     * reply's content object and written to preferences at the same time.
     */
    public int classwork; //朗读系统推荐任务
    public int dictationNum;  //听写数量
    public int homework; //老师布置任务
    public int hearingNum; //即时听写数量
    public int practiceNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_activity_main);
        // init must run first: login's callbacks use context, and initData, reached from the
        // handler and from onResume, dereferences the views it binds.
        init();
        initImagePicker();
        login();
        // The back arrow just closes this screen.
        fh_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Binds every view field; initData assumes none of them is null.
     */
    private void init() {

        fh_arrow = (ImageView) findViewById(R.id.fh_arrow_img);
        title_tv = (TextView) findViewById(R.id.stu_title_tv);
        title_ld = (TextView) findViewById(R.id.stu_title_ld);
        title_tx = (TextView) findViewById(R.id.stu_title_tx);
        title_ly = (TextView) findViewById(R.id.stu_title_ly);
        title_tv1 = (TextView) findViewById(R.id.stu_title_tv1);
        title_tv2 = (TextView) findViewById(R.id.stu_title_tv2);
        title_tv3 = (TextView) findViewById(R.id.stu_title_tv3);
        stuPracticeTxt = (TextView) findViewById(R.id.stu_title_practice_txt);//同步练习
        stu_practice_num4 = (TextView) findViewById(R.id.stu_practice_num4);
        stu_hearing_num6 = (TextView) findViewById(R.id.stu_hearing_num6);
        stu_zong_num = (TextView) findViewById(R.id.stu_zong_num);
        stu_zong_num2 = (TextView) findViewById(R.id.stu_zong_num2);
        stu_zong_num3 = (TextView) findViewById(R.id.stu_zong_num3);
        analysis_math = (ImageView) findViewById(R.id.analysis_math);
        analysis_math_num = (TextView) findViewById(R.id.analysis_math_num);
        context = this;

        stu_title_setting = (TextView) findViewById(R.id.stu_title_setting);
        stu_title_hearing_txt = (TextView) findViewById(R.id.stu_title_hearing_txt);
    }


    //初始化相册的配置

    private void initImagePicker() {
        // Settings are applied to the instance returned by getInstance, so image pickers opened
        // later from other screens use this configuration.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不允许裁剪
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        // With multi mode on, at most two images can be picked at once.
        imagePicker.setSelectLimit(2);    //选中数量限制
        imagePicker.setMultiMode(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private void login() {
        // The back key can dismiss the dialog but a touch outside it cannot; each callback path
        // still calls dismiss.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在获取数据......");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        // Login endpoint is the study base URL plus a fixed action path.
        String requestURL = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/LoginAction.a?doLogin";
        // The stored password defaults to an empty string when none is saved; it is passed through
        // EncryptUtil before sending.
        String password = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_password), "");

        RequestParams params = new RequestParams();
        // The login name goes in the query string while the password goes in the request body.
        params.addQueryStringParameter("loginName",
                CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_username), ""));
        params.addBodyParameter("loginPwd", EncryptUtil.encryptPassword(password));
        params.addQueryStringParameter("version", "2");
        // The push client id is sent so the server can associate this device with the account.
        params.addQueryStringParameter("clientId", PushManager.getInstance().getClientid(getApplicationContext()));
        HttpUtils httpUtils = new HttpUtils();
        // Socket timeout is 150000 ms, i.e. 150 seconds.
        httpUtils.configSoTimeout(150000);
        httpUtils.send(HttpRequest.HttpMethod.POST, requestURL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        programDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请求超时",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only a 200 status is processed; any other status runs no branch here.
                        if (200 == responseInfo.statusCode) {
                            try {
                                json = responseInfo.result;
                                System.out.println("xuesheng------" + responseInfo.result);
                                JSONObject jsonObject = new JSONObject(json);
                                // Code "01" is the success path; "18" carries its own message in
                                // smsg, and other codes use string resources.
                                if ("01".equals(jsonObject.getString("code"))) {
                                    programDialog.dismiss();
                                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(context.getApplicationContext()).edit();
                                    // The full reply is cached under shared_key_json, so other
                                    // screens can read it from preferences.
                                    editor.putString(getResources().getString(R.string.shared_key_json), json);
                                    editor.commit();
                                    // The dialog rides in message.obj so the handler can dismiss
                                    // it once parsing and the badge refresh finish.
                                    Message message = new Message();
                                    message.obj = programDialog;
                                    hander.sendMessage(message);
                                } else if (TextUtils.equals("18", jsonObject.getString("code"))) {
                                    // Uses the one-argument URLDecoder.decode, which decodes with
                                    // the platform default charset. The dialog is dismissed on
                                    // this path before the message is shown.
                                    programDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), URLDecoder.decode(jsonObject.getString("smsg")), Toast.LENGTH_SHORT).show();
                                } else {
                                    programDialog.dismiss();
                                    // Other codes map to a string resource named "c" plus the
                                    // code, e.g. code "05" looks up c05. If no such resource
                                    // exists, getIdentifier returns 0 and c00 is shown instead.
                                    int resId = getResources().getIdentifier(
                                            "c" + jsonObject.getString("code"), "string", getPackageName());
                                    Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any parse or lookup exception only dismisses the dialog and logs
                                // the trace.
                                programDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Created as a field during construction on the main thread with the default constructor, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getJSONObject and getJSONArray throw when a key is missing, which skips all
                // later steps, including the preferences write and badge refresh.
                JSONObject jsonOb = jsonObject.getJSONObject("content");
                JSONArray jsAuth = jsonOb.getJSONArray("auth");
                JSONArray jsClass = jsonOb.getJSONArray("classes");

                //动态生成classList数据
                classList = new ArrayList<>();
                // classList is rebuilt from scratch on each message, one ClassLevel per entry with
                // cname and cid.
                int n2 = jsClass.length();
                for (int i = 0; i < n2; i++) {
                    JSONObject item = jsClass.getJSONObject(i);
                    ClassLevel cl = new ClassLevel();
                    cl.setCname(item.getString("cname"));
                    cl.setCid(item.getString("cid"));
                    classList.add(cl);
                }
                //动态生成authList数据
                int n = jsAuth.length();
                // Each auth entry is reduced to grade, publisher and subject.
                authList = new ArrayList<>();

                for (int i = 0; i < n; i++) {
                    JSONObject item = jsAuth.getJSONObject(i);
                    Auth au = new Auth();
                    au.setGrade(item.getString("grade"));
                    au.setPublisher(item.getString("publisher"));
                    au.setSubject(item.getString("subject"));
                    authList.add(au);
                }

                // The database work is posted to run later on the same thread, after handleMessage
                // returns; deleteTreeLoad clears first so saveAuthData writes into an empty store.
                hander.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance(context.getApplicationContext()).deleteTreeLoad();
                        LoginManager.getInstance(context.getApplicationContext()).saveAuthData(authList);
                    }
                });


                SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(context.getApplicationContext()).edit();
                // The account type string from the reply is stored alongside the counts.
                editor.putString(getResources().getString(R.string.shared_key_type), jsonOb.getString("type"));
                //获取接口中的数据
                calculationNum = jsonOb.getInt("calculationNum");
                // Each count is kept in its field and queued in the editor under its own key.
                editor.putInt(getResources().getString(R.string.shared_key_calculationNum), calculationNum);
                classwork = jsonOb.getInt("classwork");
                editor.putInt(getResources().getString(R.string.shared_key_classwork), classwork);
                dictationNum = jsonOb.getInt("dictationNum");
                editor.putInt(getResources().getString(R.string.shared_key_dictationNum), dictationNum);
                homework = jsonOb.getInt("homework");
                editor.putInt(getResources().getString(R.string.shared_key_homework), homework);

                // commit writes synchronously, so initData on the next line reads the new counts.
                editor.commit();
                initData();
                // Dismisses the dialog passed in from onSuccess.
                ProgressDialog dialog = (ProgressDialog) msg.obj;
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads badges from preferences every time the screen returns to the foreground; on the
        // first resume this shows cached values until the login reply arrives.
        initData();
    }

    private void initData() {
        //接口中的作业任务数值都存到Shared中
        SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
        // The reading badge sums teacher homework and recommended classwork, e.g. homework 3 and
        // classwork 2 give 5; absent keys count as 0.
        int title1 = sp.getInt(getResources().getString(R.string.shared_key_classwork), 0) + sp.getInt(getResources().getString(R.string.shared_key_homework), 0);
        int title2 = sp.getInt(getResources().getString(R.string.shared_key_dictationNum), 0);

        int title3 = sp.getInt(getResources().getString(R.string.shared_key_calculationNum), 0);
        // This class only reads these four keys and never writes them.
        int dazeAnss = sp.getInt(getResources().getString(R.string.shared_key_analysisReplyNum), 0);
        int mathAnss = sp.getInt(getResources().getString(R.string.shared_key_analysisMathNum), 0);
        int practiceNumm = sp.getInt(getResources().getString(R.string.shared_key_practiceNum), 0);
        int hearingNumm = sp.getInt(getResources().getString(R.string.shared_key_listenNum), 0);

        //在标上显示数量
        if (title1 > 0) {
            stu_zong_num.setVisibility(View.VISIBLE);
            stu_zong_num.setText(title1 + "");
        } else {
            stu_zong_num.setVisibility(View.GONE);
        }

        if (title2 > 0) {
            stu_zong_num2.setVisibility(View.VISIBLE);
            stu_zong_num2.setText(title2 + "");
        } else {
            stu_zong_num2.setVisibility(View.GONE);
        }

        if (title3 > 0) {
            stu_zong_num3.setVisibility(View.VISIBLE);
            stu_zong_num3.setText(title3 + "");
        } else {
            stu_zong_num3.setVisibility(View.GONE);
        }

        // Answer analysis and math counts share one badge, e.g. 1 reply and 4 math give 5.
        if (dazeAnss + mathAnss > 0) {
            analysis_math_num.setVisibility(View.VISIBLE);
            analysis_math_num.setText((dazeAnss + mathAnss) + "");
        } else {
            analysis_math_num.setVisibility(View.GONE);
        }


        if (practiceNumm > 0) {
            stu_practice_num4.setVisibility(View.VISIBLE);
            stu_practice_num4.setText(practiceNumm + "");
        } else {
            stu_practice_num4.setVisibility(View.GONE);
        }


        if (hearingNumm > 0) {
            stu_hearing_num6.setVisibility(View.VISIBLE);
            stu_hearing_num6.setText(hearingNumm + "");
        } else {
            stu_hearing_num6.setVisibility(View.GONE);
        }


        // With no stored login name the greeting shows only the suffix.
        title_tv.setText(sp.getString(getResources().getString(R.string.shared_key_loginName), "") + "同学");
        // These labels are fixed text set on each refresh.
        title_ld.setText("朗读助手");
        title_tx.setText("听写助手");
        title_ly.setText("口算助手");

        //朗读
        title_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listeners are reassigned on every initData call, each replacing the
                // previous one, so repeated refreshes do not stack handlers.
                Intent intent = new Intent();
                intent.setClass(StuMainActivity.this, StuReadIndexActivity.class);
                startActivity(intent);
            }
        });
        //听写
        title_tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StuMainActivity.this, StuDictationIndexActivity.class);
                startActivity(intent);
            }
        });
        //口算
        title_tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StuMainActivity.this, StuArithmeticIndexActivity.class);
                startActivity(intent);
            }
        });
        //作答分析
        analysis_math.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Answer analysis opens its own index screen.
                Intent intent = new Intent(StuMainActivity.this, StuAnalysisIndexActivity.class);
                startActivity(intent);
            }
        });

        stuPracticeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The practice text opens the student practice screen.
                Intent intent = new Intent(StuMainActivity.this, StuPracticeActivity.class);
                startActivity(intent);
            }
        });
        stu_title_hearing_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StuMainActivity.this, OtherWebViewActivity.class);
                // The listening list is a web page: the practice base URL plus a path with the
                // person id as a query parameter, passed under the "url" extra.
                intent.putExtra("url", CommonUrl.getStudyPracticeUrl(getApplicationContext()) + "/listen/stu/list?personId=" + CommonUtil.getPersonId(getApplicationContext()));
                startActivity(intent);
            }
        });

    }
}
