/*
 * Shows the intro screen for one oral-arithmetic assignment and loads its equations before the
 * student starts. onCreate reads the work id, title and free-practice flag from the launching
 * Intent. init binds the views and click handlers, then getArithData posts to one of two endpoints
 * chosen by that flag. The response callback fills the shared fields reason, limitTime,
 * teacherName and the data list, then calls initData to write them into the labels. The start
 * button proceeds only once data holds at least one equation, handing the list, title, id and
 * limit on to StuStartArithmeticWork.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.bean.Arithmetic;
import com.briverix.reading.config.CommonUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开始做口算作业
 */
public class ArithStartActivity extends Activity {
    // 控件
    private Context context;
    private TextView dictation_title;// 标题
    private TextView zysm_left;
    private TextView zysm_rigth;
    private TextView bjsj_left;
    private TextView bjsj_right;
    private TextView limit_left;
    private TextView limit_right;
    private TextView teacher_left;
    private TextView teacher_rigth;
    private Button start_button;
    // 数据
    private String workDesc;// 作业描述
    private String teacherName;// 老师名字
    private String id, name, limitTime, deployTime;// 作业id, 名字, 限时, 布置时间
    private String reason;
    /**
     * Read from the Intent in onCreate before init runs. It selects which label rows are hidden,
     * which endpoint getArithData calls and which JSON field names the callback reads.
     */
    private boolean isFreeArith = false;// 自由练习作业
    /**
     * Created empty in init and appended to by the response callback. The start button checks it
     * and then passes the whole list on as an extra; the Serializable cast relies on ArrayList
     * implementing Serializable.
     */
    private List<Arithmetic> data;// 数据
    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_arith_start);
        // getExtras() is used for the two strings, so the launching Intent must carry extras. The
        // free-practice flag defaults to false when absent.
        name = getIntent().getExtras().getString("worktitle");
        id = getIntent().getExtras().getString("workid");
        isFreeArith = getIntent().getBooleanExtra("isFreeArith", false);
        // init must run before getArithData because the request callback writes into data and into
        // the views that init looks up.
        init();
        getArithData();
    }

    // 界面初始化
    private void init() {
        context = this;
        data = new ArrayList<Arithmetic>();
        back = (ImageView) this.findViewById(R.id.ari_back_imageview);
        dictation_title = (TextView) this
                .findViewById(R.id.ari_start_dictation_tv);
        zysm_left = (TextView) this.findViewById(R.id.ari_zysm_left_text);
        zysm_rigth = (TextView) this.findViewById(R.id.ari_zysm_rigth_text);
        bjsj_left = (TextView) this.findViewById(R.id.ari_bjsj_left_text);
        bjsj_right = (TextView) this.findViewById(R.id.ari_bjsj_right_text);
        limit_left = (TextView) this.findViewById(R.id.ari_limit_left_text);
        limit_right = (TextView) this.findViewById(R.id.ari_limit_right_text);
        teacher_left = (TextView) this.findViewById(R.id.ari_teacher_left_text);
        teacher_rigth = (TextView) this
                .findViewById(R.id.ari_teacher_rigth_text);
        start_button = (Button) this.findViewById(R.id.ari_start_button);
        // The free-practice branch of the callback sets no description and no assigning teacher,
        // so these two label pairs are hidden. initData still writes text into them.
        if (isFreeArith) {
            zysm_left.setVisibility(View.GONE);
            zysm_rigth.setVisibility(View.GONE);
            teacher_left.setVisibility(View.GONE);
            teacher_rigth.setVisibility(View.GONE);
        }
        start_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // data is filled asynchronously. A tap before the response arrives, or after a
                // failed or empty load, shows the no-questions toast instead of starting.
                if (data == null || data.size() == 0) {
                    Toast.makeText(getApplicationContext(), "没有试题",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ArithStartActivity.this,
                        StuStartArithmeticWork.class);
                intent.putExtra("worktitle", name);
                intent.putExtra("workid", id);
                intent.putExtra("limitTime", limitTime);
                intent.putExtra("isFree", isFreeArith);
                intent.putExtra("data", (Serializable) data);
                startActivity(intent);
                // finish removes this screen, so going back from the work screen does not return
                // here.
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from the success callback for any status, so some fields may still be null. reason
     * and limitTime are checked for null and for the text "null"; teacherName and name are written
     * as they are.
     */
    protected void initData() {
        if (isFreeArith) {
            dictation_title.setText("自由练习口算作业");
        } else {
            dictation_title.setText("口算作业");
        }
        zysm_left.setText("作业说明:");
        if (reason == null || "null".equals(reason)) {
            zysm_rigth.setText("");
        } else {
            zysm_rigth.setText(reason);
        }
        bjsj_left.setText("作业名称:");
        limit_left.setText("限时：");
        // A limit of null, "0" or "null" shows as unlimited. Any other value gets a minutes
        // suffix, e.g. "10" becomes "10(分钟)".
        if (limitTime == null || "0".equals(limitTime)
                || "null".equals(limitTime)) {
            limit_right.setText("不限制");
        } else {
            limit_right.setText(limitTime + "(分钟)");
        }
        teacher_rigth.setText(teacherName);
        teacher_left.setText("布置人：");
        bjsj_right.setText(name);
        start_button.setText("开始计时口算");
    }

    private void getArithData() {
        // 加载进度条
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        // 请求加载地址
        String url = "";
        // Free practice and assigned work use different endpoints, and below, different JSON field
        // names for the same values.
        if (isFreeArith) {
            url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                    + "/ArithmeticThreeAction.a?queryOneSelfTestArithmeticWorkDetail";
        } else {
            url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                    + "/ArithmeticAction.a?searchMyWorkDetail";
        }
        RequestParams params = new RequestParams();
        // The same work id is sent under both parameter names, so either endpoint gets the key it
        // reads.
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("disposeId", id);
        System.out.println("未完成----》》》" + id);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        programDialog.dismiss();
                        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only HTTP 200 is parsed. Each branch dismisses the dialog itself, and
                        // onFailure dismisses it separately.
                        if (200 == responseInfo.statusCode) {
                            programDialog.dismiss();
                            try {
                                System.out.println("未完成作业--详情--->>>>"
                                        + responseInfo.result);
                                JSONObject jObject = new JSONObject(
                                        responseInfo.result);
                                // Code "01" marks success; any other code is mapped to a string
                                // resource in the else branch.
                                if ("01".equals(jObject.getString("code"))) {
                                    if (isFreeArith) {
                                        // Free practice carries no description, so reason is set
                                        // to empty instead of staying null.
                                        reason = "";// 作业说明
                                        limitTime = jObject
                                                .getJSONObject("content")
                                                .getString("timeLimit");// 限时
                                        teacherName = jObject
                                                .getJSONObject("content")
                                                .getString("name");// 老师名字
                                        // 解析试题
                                        JSONArray tempArray = jObject
                                                .getJSONObject("content")
                                                .getJSONArray("equation");
                                        for (int i = 0; i < tempArray.length(); i++) {
                                            JSONObject jsonObject = tempArray
                                                    .getJSONObject(i);
                                            Arithmetic item = new Arithmetic();
                                            item.setAnswer(jsonObject
                                                    .getString("answer"));
                                            // Every item stores the work id as its id. The
                                            // per-equation key comes from "recordid" here and from
                                            // "id" in the assigned-work branch.
                                            item.setId(id);
                                            item.setWorkId(jsonObject
                                                    .getString("recordid"));
                                            String temp = jsonObject
                                                    .getString("equation");
                                            // Operators are rewritten for display: "6*7" becomes
                                            // "6×7", and a backslash-div token, as in "8\div2",
                                            // becomes "8÷2".
                                            temp = temp.replace("*", "×");
                                            temp = temp.replace("\\div", "÷");
                                            item.setSuanshi(temp);
                                            data.add(item);
                                        }
                                    } else {
                                        reason = jObject
                                                .getJSONObject("content")
                                                .getString("reason");// 作业说明
                                        limitTime = jObject
                                                .getJSONObject("content")
                                                .getString("timeLimit");// 限时
                                        teacherName = jObject
                                                .getJSONObject("content")
                                                .getString("teacherName");// 老师名字
                                        // 解析试题
                                        JSONArray tempArray = jObject
                                                .getJSONObject("content")
                                                .getJSONArray("Resources");
                                        for (int i = 0; i < tempArray.length(); i++) {
                                            JSONObject jsonObject = tempArray
                                                    .getJSONObject(i);
                                            Arithmetic item = new Arithmetic();
                                            item.setAnswer(jsonObject
                                                    .getString("answer"));
                                            item.setId(id);
                                            item.setWorkId(jsonObject
                                                    .getString("id"));
                                            String temp = jsonObject
                                                    .getString("equation");
                                            temp = temp.replace("*", "×");
                                            temp = temp.replace("\\div", "÷");
                                            item.setSuanshi(temp);
                                            data.add(item);
                                        }
                                    }
                                } else {
                                    // Other codes are looked up as a string resource named "c"
                                    // plus the code, e.g. "03" looks for c03. getIdentifier
                                    // returns 0 when no such resource exists, and then
                                    // R.string.c00 is shown.
                                    int resId = getResources().getIdentifier(
                                            "c" + jObject.getString("code"), "string",
                                            getPackageName());
                                    Toast.makeText(
                                            getApplicationContext(),
                                            resId != 0 ? resId : R.string.c00,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing field or a value of the wrong type anywhere in the
                                // response ends up here and shows the parse-failure toast.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                        "解析题目json失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            programDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "加载题目失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every success callback, whatever the status or code, so the
                        // labels are filled once the request returns.
                        initData();
                    }
                });
    }

}
