/*
 * Teacher screen for setting up a dictation homework. It builds a class list from the cached login
 * JSON, lets the user tick classes in a bottom popup, and takes vocabulary from two child screens.
 * The chosen class ids and names are saved under "bztxCid" and "bztxCname" and restored when the
 * screen opens. Vocabulary picks arrive in onActivityResult and build up in treeRid and result
 * while their subType stays the same. The confirm button posts both selections, and it needs both
 * treeRid and classIds to be non-empty first.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

import com.briverix.reading.R;
import com.briverix.reading.adapter.Level_Adapter;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AlerterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaSettingDictationHomeworkActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView bj_tv;
    private TextView ch_tv;
    private TextView sm_tv;
    private EditText ch_et;
    private EditText sm_et;
    private ImageView left_back;
    private Button right;
    private TextView bj_edit,ch_change;
    /**
     * Class names of the ticked classes, each followed by a comma, built by the popup's OK button;
     * stext is the same list with the last comma removed.
     */
    private String text = "";
    private String stext = "";
    // 班级
    private ArrayList<ClassLevel> classList;
    private ListView level_listview;
    /**
     * A new popup is created each time showDialog runs, but the ticked state lives on the
     * ClassLevel objects in classList, so it outlasts any one popup.
     */
    private PopupWindow Dialog;
    private View _Layout;
    private Context context;
    /**
     * Text of the chosen vocabulary shown in ch_et; picks of the same subType are joined onto it
     * with commas.
     */
    private String result;
    private String worksDetails;
    private ImageView dictationDeleteImg;
    private TextView dictation_title_tv;
    /**
     * treeRid holds comma-joined resource ids sent as "rids", and classIds holds comma-joined
     * class ids sent as "cids"; an empty string means nothing is chosen.
     */
    private String treeRid, classIds;
    /**
     * Saved class ids split on commas. Because "".split(",") gives one empty element, this list
     * has size 1 even when nothing was saved.
     */
    private List<String> cidArr;
    private TextView ch_error_books;
    /**
     * Category of the current vocabulary selection; a pick with a different subType replaces the
     * selection instead of adding to it.
     */
    private String subType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictation_bzzy);
        // initView runs first because initData reads cidArr and may blank the bj_edit label that
        // initView sets.
        initView();
        initData();
    }

    private void initView() {
        context = this;
        classList = new ArrayList<ClassLevel>();
        treeRid = "";
        classIds = "";

        dictation_title_tv = (TextView) this.findViewById(R.id.dictation_title_tv);
        dictation_title_tv.setText("听写助手");
        bj_tv = (TextView) this.findViewById(R.id.bj_tv);
        bj_edit = (TextView) this.findViewById(R.id.bj_edit);
        bj_tv.setText("班级:");
        ch_tv = (TextView) this.findViewById(R.id.ch_tv);
        ch_et = (EditText) this.findViewById(R.id.ch_et);
        ch_tv.setText("词汇:");
        sm_tv = (TextView) this.findViewById(R.id.sm_tv);
        sm_et = (EditText) this.findViewById(R.id.sm_et);
        sm_tv.setText("作业说明:");
        right = (Button) this.findViewById(R.id.right_button);
        // 修改按钮名字
        right.setText("确定");
        left_back = (ImageView) this.findViewById(R.id.left_back_image);

        ch_change=(TextView)this.findViewById(R.id.ch_change);

        // Restores the class selection saved by the popup's OK button the last time.
        SharedPreferences sp = getApplication().getSharedPreferences("config", MODE_PRIVATE);
        classIds = sp.getString("bztxCid","");
        cidArr = Arrays.asList(classIds.split(","));

        bj_edit.setText(sp.getString("bztxCname", ""));
        ch_error_books = (TextView) findViewById(R.id.ch_error_books);
        ch_error_books.setOnClickListener(this);
        dictationDeleteImg = (ImageView) this.findViewById(R.id.dictation_delete_img);
        dictationDeleteImg.setOnClickListener(this);
        ch_change.setOnClickListener(this);
        bj_edit.setOnClickListener(this);
        ch_et.setOnClickListener(this);
        sm_et.setOnClickListener(this);
        right.setOnClickListener(this);
        left_back.setOnClickListener(this);

    }
    private void initData(){
        // Reads the "classes" array under "content" from the cached JSON. On any parse failure the
        // exception is only printed, and classList keeps whatever entries were added before it.
        SharedPreferences prefer = CommonUtil.getSharedPreferences(context.getApplicationContext());
        String json = prefer.getString(this.getResources().getString(R.string.shared_key_json), "");
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONObject("content").getJSONArray("classes");
            int length = array.length();
            // Both branches fill classList the same way; this one also counts how many saved ids
            // still appear among the cached classes.
            if (cidArr != null && cidArr.size() > 0) {
                int n = 0;
                for (int i = 0; i < length; i++) {
                    ClassLevel levl = new ClassLevel();
                    String cid = array.getJSONObject(i).getString("cid");
                    if (cidArr.contains(cid)) {
                        n += 1;
                    }

                    levl.setCid(cid);
                    levl.setCname(array.getJSONObject(i)
                            .getString("cname"));
                    classList.add(levl);
                }
                // The saved selection is dropped unless every saved id matched. For example, saved
                // "3,7" with only class 3 cached gives n=1, not 2, so it is cleared. Saved "3,3"
                // is also cleared, since n=1. The saved preferences themselves are left unchanged.
                if (n != cidArr.size()) {
                    classIds = "";
                    bj_edit.setText("");
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                    ClassLevel levl = new ClassLevel();
                    levl.setCid(array.getJSONObject(i).getString("cid"));
                    levl.setCname(array.getJSONObject(i)
                            .getString("cname"));
                    classList.add(levl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_back_image:
                finish();
                break;
            case R.id.bj_edit:
                this.showDialog();
                break;
            case R.id.ch_error_books:
                // The error-book screen is given the class ids, so it is blocked until classes are
                // chosen. Its result comes back under request code 2.
                if (TextUtils.isEmpty(classIds)) {
                    AlerterUtils.showAlerter(this, "请选择班级", "", R.color.red);
                    return;
                }
                Intent intent0 = new Intent(this, TeaErrorBooksActivity.class);
                intent0.putExtra("classIds", classIds);
                startActivityForResult(intent0, 2);
                break;
            case R.id.ch_change:
                Intent intent = new Intent();
                intent.setClass(TeaSettingDictationHomeworkActivity.this, TeaDictationSelectTreeActivity.class);
                // The result comes back under request code 1 in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.dictation_delete_img:
                clearText();
                break;
            case R.id.right_button:
                // Comparing with "".equals first avoids a call on a null treeRid, so both empty
                // and null count as no vocabulary.
                if ("".equals(treeRid) || treeRid == null) {
                    Toast.makeText(getApplicationContext(), "请选择词汇", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(classIds)) {
                        Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
                    } else {
                        saveDictation();
                    }
                }
                break;
        }

    }

    /**
     * Resets only the vocabulary selection; the class selection is kept.
     */
    private void clearText() {
        result="";
        treeRid="";
        subType = "";
        ch_et.setText("");
        dictationDeleteImg.setVisibility(View.GONE);
    }

    private void saveDictation(){
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在提交……");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        worksDetails = sm_et.getText().toString();
        // Posts the selection with a read timeout of 1000*60*2 = 120000 ms, two minutes. The type
        // is always "1", and remark is the free-text instructions.
        String url = CommonUrl.getStudyBaseUrl(this.getApplicationContext()) + "/ListeningAction.a?doSave";
        RequestParams params = new RequestParams(url);
        params.setReadTimeout(1000*60*2);
        params.addBodyParameter("id", CommonUtil.getPersonId(this.getApplicationContext()));
        params.addBodyParameter("rids", treeRid);
        params.addBodyParameter("cids", classIds);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("subType", subType);
        params.addBodyParameter("remark", worksDetails);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The progress dialog is dismissed and the screen stays open, so the user can
                // submit again.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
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
     * 获取屏幕密度
     */
    public float getDisplayDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Pixels per density-independent unit, for example 2.0 on a screen at 320 dpi.
        float density = metric.density;
        return density;
    }
    /**
     * 点击班级 弹出对话框
     */
    private void showDialog() {
        LayoutInflater _Inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated again on each call, and the adapter is bound to the shared
        // classList.
        _Layout = _Inflater.inflate(R.layout.select_level, null);
        level_listview = (ListView) _Layout.findViewById(R.id.level_listview);
        Level_Adapter adapter = new Level_Adapter(this, classList);
        level_listview.setAdapter(adapter);
        Dialog = new PopupWindow(_Layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Dialog.setFocusable(true);
        Dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Dialog.setOutsideTouchable(false);
        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置宽高
        float density = getDisplayDensity();
        Dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixes the height at 250 dp, so a density of 2.0 gives 500 pixels.
        Dialog.setHeight((int) (250 * density));

        // Anchored to the bottom centre of the screen's root layout, so the popup slides up from
        // the bottom edge.
        Dialog.showAtLocation((View) this.findViewById(R.id.dictation_bz_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        Button cancle = (Button) _Layout.findViewById(R.id.cancle_btn);
        Button ok = (Button) _Layout.findViewById(R.id.ok_btn);
        ok.setText("确定");
        cancle.setText("取消");

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks classList for ticked entries. For example, ticked classes A (id 3) and B
                // (id 7) give text "A,B," and ids "3,7,", which are trimmed below to "A,B" and
                // "3,7".
                text = "";
                String ids = "";
                if (classList != null && classList.size() > 0) {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).isIschecked()) {
                            text = text + classList.get(i).getCname().toString();
                            ids = ids + classList.get(i).getCid().toString();
                            text += ",";
                            ids += ",";
                        }
                    }
                }
                // With nothing checked the popup stays open and classIds keeps its previous value.
                if (!text.equals("")) {

                    stext = text.substring(0, text.length() - 1);
                    classIds = ids.substring(0, ids.length() - 1);
                    bj_edit.setText(stext);
                    SharedPreferences sp = getApplication().getSharedPreferences("config", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("bztxCid",classIds);
                    editor.putString("bztxCname", stext);
                    // commit writes at once, so the next launch restores this selection. cidArr is
                    // not refreshed here; only classIds is used after this.
                    editor.commit();
                    Dialog.dismiss();
                }
            }
        });

        level_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the row's checkbox and the model flag together, so the OK button sees
                // what the user sees.
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                ClassLevel sla = (ClassLevel) parent.getAdapter().getItem(position);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    sla.setIschecked(false);
                } else {
                    cb.setChecked(true);
                    sla.setIschecked(true);
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the vocabulary tree screen and 2 is the error-book screen. Both merge
        // their result the same way.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String subType0 = data.getExtras().getString("subType");
                    // On the first pick, or after clearText, the result replaces the selection. A
                    // later pick with the same subType is appended: "a" then "b" gives "a,b", and
                    // rids join the same way.
                    if (TextUtils.isEmpty(subType)) { //第一次选择
                        result = data.getExtras().getString("result");
                        treeRid = data.getExtras().getString("rids");
                    } else { //第n（n>=2）次选择
                        if (TextUtils.equals(subType0, subType)) {
                            result = result + "," + data.getExtras().getString("result");
                            treeRid = treeRid + "," + data.getExtras().getString("rids");
                        } else {
                            // A different subType discards the old vocabulary first; clearText
                            // also empties subType, which is set again just below.
                            clearText();
                            result = data.getExtras().getString("result");
                            treeRid = data.getExtras().getString("rids");
                        }
                    }
                    // Recording the subType after merging means the next pick is compared against
                    // this one.
                    subType = subType0;
                    dictationDeleteImg.setVisibility(View.VISIBLE);
                    ch_et.setText(result);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String subType0 = data.getExtras().getString("subType");
                    if (TextUtils.isEmpty(subType)) { //第一次选择
                        result = data.getExtras().getString("result");
                        treeRid = data.getExtras().getString("rids");
                        // Here subType is set inside each branch rather than after them, which has
                        // the same effect as in case 1, since the matching branch leaves it
                        // unchanged.
                        subType = subType0;
                    } else { //第n（n>=2）次选择
                        if (TextUtils.equals(subType0, subType)) {
                            result = result + "," + data.getExtras().getString("result");
                            treeRid = treeRid + "," + data.getExtras().getString("rids");
                        } else {
                            clearText();
                            result = data.getExtras().getString("result");
                            treeRid = data.getExtras().getString("rids");
                            subType = subType0;
                        }
                    }
                    // The delete icon is shown whenever a selection exists, and tapping it runs
                    // clearText.
                    dictationDeleteImg.setVisibility(View.VISIBLE);
                    ch_et.setText(result);
                }
                break;
        }
    }

}
