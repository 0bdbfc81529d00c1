/*
 * Lets the user pick one or more classes and enter an assignment description, then posts both to
 * the server. init binds the views and restores the comma-joined cid string and class names saved
 * in the "config" preferences. onCreate then builds classList from the "classes" array in the JSON
 * stored under shared_key_json, pre-checking saved cids. Tapping the class text opens a bottom
 * popup where item taps toggle each entry's flag, and its confirm joins the checked names and
 * cids, shows them and saves them back. The main confirm button requires a non-empty id and
 * description before SaveWork sends them.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Level_Adapter;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingHomeworkOutClassActivity extends Activity implements View.OnClickListener {
    private TextView bj;
    private EditText zysm;
    private ImageView back_imgview;
    private TextView bzzy_title_txt;
    private Button btn;
    private PopupWindow Dialog;
    private View layout;
    private ListView level_listview;
    /**
     * Shared by onCreate, the popup adapter and the popup confirm handler; each entry's ischecked
     * flag is the only record of the current selection.
     */
    private List<ClassLevel> classList = new ArrayList();
    /**
     * Comma-joined names of the checked classes, rebuilt on each popup confirm.
     */
    private String text = "";
    /**
     * Comma-joined cids of the chosen classes, sent as the "cid" parameter; empty means no class
     * chosen.
     */
    private String id = "";
    /**
     * 作业说明
     */
    private String worksDecs = "";
    //之前保存的班级cid列表
    private List<String> cidArr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bzkwzy);
        // init must run first because it fills cidArr and id, which the loop below compares
        // against.
        init();

        try {
            // Missing keys or bad JSON throw and are caught below, leaving classList empty or
            // holding only the entries added before the failure.
            JSONArray cArr = new JSONObject(
                    CommonUtil.getSharedPreferences(getApplicationContext())
                            .getString(
                                    getResources().getString(R.string.shared_key_json),
                                    "")).getJSONObject("content").getJSONArray(
                    "classes");
            int len = cArr.length();
            //之前有设置过的
            if (cidArr != null && cidArr.size() > 0) {
                int conut = 0;
                for (int i = 0; i < len; i++) {
                    ClassLevel ccc = new ClassLevel();
                    String cid = cArr.getJSONObject(i).getString("cid");
                    if (cidArr.contains(cid)) {
                        conut++;
                        ccc.setIschecked(true);
                    }
                    ccc.setCid(cid);
                    ccc.setCname(cArr.getJSONObject(i).getString("cname"));
                    // Inserting at index i appends in order, since the list starts empty.
                    this.classList.add(i, ccc);
                }
                //之前设置的班级和当前账号的班级集合有校验不匹配的情况，清空，需要重新选择
                if (conut != cidArr.size()) {
                    id = "";
                    bj.setText("");
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ClassLevel ccc = new ClassLevel();
                    ccc.setCid(cArr.getJSONObject(i).getString("cid"));
                    ccc.setCname(cArr.getJSONObject(i).getString("cname"));
                    this.classList.add(i, ccc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bj.setOnClickListener(this);
        //确定
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Concatenating with "" turns the Editable into a String; whitespace-only text
                // passes the empty check below.
                worksDecs = zysm.getText() + "";

                if ("".equals(id) || id == null) {
                    Toast.makeText(SettingHomeworkOutClassActivity.this, "请选择班级", Toast.LENGTH_SHORT).show();
                } else if ("".equals(worksDecs)) {
                    Toast.makeText(SettingHomeworkOutClassActivity.this, "请输入作业说明", Toast.LENGTH_SHORT).show();
                } else {
                    SaveWork();
                }
            }

        });
        back_imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 保存作业
     */
    protected void SaveWork() {

        // Cancelable by the back key, but cancelling only hides the dialog; the request and its
        // callbacks still run.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在保存作业……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/RecordingAction.a?doSave";
        RequestParams params = new RequestParams();
        // The user id is read from preferences with an empty default, so the request is still sent
        // if it was never stored.
        params
                .addQueryStringParameter(
                        "id",
                        CommonUtil.getSharedPreferences(
                                getApplicationContext())
                                .getString(
                                        getResources().getString(R.string.shared_key_id),
                                        ""));
        params.addQueryStringParameter("cid", id);
        // The type is fixed at "2" for every save from this screen.
        params.addQueryStringParameter("type", "2");
        try {
            // The description is URL-encoded before being added; if encoding threw, the remark
            // parameter would be left out entirely.
            params.addQueryStringParameter("remark", URLEncoder.encode(worksDecs, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // Socket timeout of 15 seconds; a timeout reaches onFailure.
        httpUtils.configSoTimeout(15 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        programDialog.dismiss();
                        Toast.makeText(SettingHomeworkOutClassActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        programDialog.dismiss();
                        // Only the HTTP status is checked (200 or 0 counts as success); the
                        // response body is never inspected.
                        if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
                            Toast.makeText(SettingHomeworkOutClassActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else Toast.makeText(SettingHomeworkOutClassActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void init() {
        back_imgview = ((ImageView) findViewById(R.id.left_back_imgview));
        bzzy_title_txt = ((TextView) findViewById(R.id.bzzy_title_txt));
        bzzy_title_txt.setText("布置课外作业");
        bj = ((TextView) findViewById(R.id.bj_txt));
        zysm = ((EditText) findViewById(R.id.zysm_txt));
        btn = ((Button) findViewById(R.id.button));
        btn.setText("确定");

        SharedPreferences mSharedPreferences = getApplication().getSharedPreferences(
                "config",
                MODE_PRIVATE);
        // Restores the last confirmed selection so the screen opens with it already chosen.
        id = mSharedPreferences.getString("bzkwCid", "");
        // Arrays.asList gives a fixed-size list; it is only read with contains and size.
        cidArr = Arrays.asList(id.split(","));
        bj.setText(mSharedPreferences.getString("bzkwCname", ""));
    }

    @Override
    public void onClick(View v) {

        // A new popup and adapter are built on every tap, but they wrap the same classList, so
        // checked flags persist across openings, including after cancel.
        layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.select_level, null);

        this.level_listview = ((ListView) this.layout
                .findViewById(R.id.level_listview));
        Level_Adapter level_Adapter = new Level_Adapter(
                SettingHomeworkOutClassActivity.this, classList);
        level_listview.setAdapter(level_Adapter);

        Dialog = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Dialog.setFocusable(true);
        Dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Dialog.setOutsideTouchable(false);
        // Focusable and input-method settings let the popup take touches and keep the keyboard
        // from covering it.
        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        float density = getDisplayDensity();
        Dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 250 dp converted to pixels, e.g. a density of 2.0 gives 500 px.
        Dialog.setHeight((int) (250.0F * density));
        // Anchored to the bottom of the root layout, spanning the full width.
        Dialog.showAtLocation((View) findViewById(R.id.bzkwzy_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Button cancleBtn = ((Button) layout.findViewById(R.id.cancle_btn));
        Button okBtn = ((Button) layout.findViewById(R.id.ok_btn));
        cancleBtn.setText("取消");
        okBtn.setText("确定");

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strings are reset and rebuilt from the flags, so unchecked classes drop
                // out.
                text = "";
                id = "";
                if (classList != null && classList.size() > 0) {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).isIschecked()) {
                            text += classList.get(i).getCname()
                                    .toString();
                            id += classList.get(i).getCid()
                                    .toString();
                            text += ",";
                            id += ",";
                        }
                    }
                }
                // With nothing checked it returns with the popup still open and id already empty,
                // so the main confirm will then ask for a class; the saved preferences are left
                // unchanged.
                if (text.equals(""))
                    return;
                // Strips the trailing comma, e.g. "c1,c2," becomes "c1,c2".
                text = text.substring(0, text.length() - 1);
                id = id.substring(0, id.length() - 1);
                bj.setText(text);
                SharedPreferences config = getApplication()
                        .getSharedPreferences(
                                "config",
                                MODE_PRIVATE);
                SharedPreferences.Editor editor = config.edit();
                editor.putString("bzkwCid", id);
                editor.putString("bzkwCname", text);
                // commit writes synchronously, so the next init sees the new selection.
                editor.commit();
                Dialog.dismiss();
            }
        });

        this.level_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the row's CheckBox and the model flag are toggled; the popup confirm reads
                // only the flag. The id parameter here shadows the field.
                ClassLevel clevel = (ClassLevel) parent.getAdapter().getItem(position);
                CheckBox checking = (CheckBox) view.findViewById(R.id.checkbox);
                if (checking.isChecked()) {
                    checking.setChecked(false);
                    clevel.setIschecked(false);
                } else {
                    checking.setChecked(true);
                    clevel.setIschecked(true);
                }
            }
        });
    }

    /**
     * Returns the display's scale factor used to turn dp into pixels for the popup height.
     */
    public float getDisplayDensity() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.density;
    }
}
