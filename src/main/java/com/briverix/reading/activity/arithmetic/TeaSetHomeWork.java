/*
 * Drives a teacher's homework-assignment screen for arithmetic drills, from choosing classes and
 * equations to posting the assignment to the server. onCreate builds the class list from a JSON
 * payload kept in shared preferences and checks it against the class ids saved under "config". The
 * teacher picks classes in a bottom popup and gathers equations from two child screens, which
 * report back through onActivityResult. doSave then posts the collected equation names, class ids,
 * time limit and remark. The fields id and ename hold the current comma-joined selections and are
 * read by the confirm check and by doSave.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师布置作业页面
 */
public class TeaSetHomeWork extends Activity implements OnClickListener {

    private TextView title;
    private TextView level;
    private TextView levelEdit;
    private TextView arith;
    private TextView arithEdit;
    private EditText arithmeticLimit;
    private TextView works;
    private EditText workEdit;
    private Button select;
    private Button crate;
    private Button right;
    private ImageView left_back;
    /**
     * Filled once in onCreate and handed to every popup adapter, so each item's checked flag
     * carries over between openings of the class popup.
     */
    private ArrayList<ClassLevel> classList = new ArrayList<ClassLevel>();
    private Context context;
    /**
     * Comma-joined cids of the chosen classes; an empty string means no class is chosen. It is
     * restored from "bzksCid" in initView and rebuilt by the popup's ok handler.
     */
    private String id;
    /**
     * Built only from the saved id in initView and read only in onCreate to test whether the saved
     * classes still exist.
     */
    private List<String> cidArr;
    private String text;
    private View _Layout;
    private ListView level_listview;
    private PopupWindow Dialog;// 对话框
    /**
     * Comma-joined ename values sent as "rids". It starts empty and clearEquation sets it to null,
     * and the confirm check treats both as no equation chosen.
     */
    private String ename = "";
    private String worksDetails;
    private Intent intent;
    private String equation;
    private String answer;
    private ImageView arithmetiClearImg;//清空按钮
    /**
     * The four lists are created together in onActivityResult. equationList and enameList
     * accumulate over every return, while the Copy lists hold only the latest batch before
     * duplicates are removed.
     */
    private List<String> equationList;
    private List<String> equationCopyList;
    private List<String> enameCopyList;
    private List<String> enameList;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_arithmetic_work_layout);
        // initView must come first because it sets cidArr and levelEdit, which the block below
        // reads.
        initView();
        //返回
        left_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // With the default "" the JSONObject constructor throws, so the catch below leaves
            // classList empty.
            String jsonStr = CommonUtil.getSharedPreferences(
                    context.getApplicationContext()).getString(
                    getResources().getString(R.string.shared_key_json), "");
            //将字符串转成json格式
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONObject content = jsonObject.getJSONObject("content");
            JSONArray arr = content.getJSONArray("classes");
            int size = arr.length();

            // String.split never returns null, and "".split(",") gives one empty element, so with
            // no saved id this branch still runs with size 1.
            if (cidArr != null && cidArr.size() > 0) {
                int j = 0;
                // j counts saved cids that are still in the list. For example, saved "3,7" against
                // classes 3 and 5 gives j = 1, which differs from 2, so the saved selection is
                // dropped.
                for (int i = 0; i < size; i++) {
                    ClassLevel cl = new ClassLevel();
                    String cid = arr.getJSONObject(i).getString("cid");
                    if (cidArr.contains(cid)) {
                        j++;
                    }
                    cl.setCid(cid);
                    cl.setCname(arr.getJSONObject(i).getString("cname"));
                    classList.add(cl);
                }

                // 保存的班级不全在当前班级列表中时清空已选班级
                if (j != cidArr.size()) {
                    id = "";
                    levelEdit.setText("");
                }

            } else {
                for (int i = 0; i < size; i++) {
                    ClassLevel cl = new ClassLevel();
                    cl.setCid(arr.getJSONObject(i).getString("cid"));
                    cl.setCname(arr.getJSONObject(i).getString("cname"));
                    classList.add(cl);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        initData();

        //选择班级
        levelEdit.setOnClickListener(this);

        //选择
        select.setOnClickListener(this);

        //生成
        crate.setOnClickListener(this);

        //作业说明
        workEdit.setOnClickListener(this);

        //确定按钮
        right.setOnClickListener(this);

    }


    /**
     * 设置界面文字
     */
    private void initData() {
        title.setText("口算助手");
        level.setText("班级:");
        arith.setText("算式:");
        works.setText("作业说明:");

        select.setText("选择");
        crate.setText("生成");
        right.setText("确定");
    }


    private void initView() {
        context = this;

        left_back = (ImageView) findViewById(R.id.left_back_view);
        title = (TextView) findViewById(R.id.arithmetic_title_tv);

        level = (TextView) findViewById(R.id.arithmetic_bj_tv);
        arith = (TextView) findViewById(R.id.arithmetic_ss_tv);
        works = (TextView) findViewById(R.id.arithmetic_sm_tv);

        levelEdit = (TextView) findViewById(R.id.arithmetic_bj_edit);
        arithEdit = (TextView) findViewById(R.id.arithmetic_ss_et);

        arithEdit.setMovementMethod(ScrollingMovementMethod.getInstance());

        arithmeticLimit = (EditText) findViewById(R.id.arithmetic_limit);
        workEdit = (EditText) findViewById(R.id.arithmetic_sm_edit);

        select = (Button) findViewById(R.id.arithmetic_select_btn);
        crate = (Button) findViewById(R.id.arithmetic_crate_btn);
        right = (Button) findViewById(R.id.arithmetic_right_button);

        // These keys are written by the popup's ok handler, so the last confirmed classes reappear
        // when the screen opens again.
        SharedPreferences preferences = getApplication().getSharedPreferences("config", Activity.MODE_PRIVATE);
        id = preferences.getString("bzksCid", "");
        cidArr = Arrays.asList(id.split(","));
        levelEdit.setText(preferences.getString("bzksCname", ""));


        arithmetiClearImg = (ImageView) findViewById(R.id.arithmetic_clear_img);
        arithmetiClearImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arithmetic_bj_edit:
                showDialog();
                break;
            case R.id.arithmetic_right_button:
                // ename can be "" before any equation is chosen or null after clearEquation, so
                // both cases are rejected.
                if ("".equals(id) || null == id) {
                    Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
                } else if ("".equals(ename) || null == ename) {
                    Toast.makeText(getApplicationContext(), "请选择算式", Toast.LENGTH_SHORT).show();
                } else {

                    doSave();
                }
                break;
            case R.id.arithmetic_select_btn:
                // Request code 2 is matched in onActivityResult, which expects comma-separated
                // "result" and "ename" extras from this screen.
                intent = new Intent(this, SelectMath.class);
                startActivityForResult(intent, 2);
                break;

            case R.id.arithmetic_crate_btn:
                // Request code 1 is matched in onActivityResult, which expects a JSON array string
                // in the "result" extra from this screen.
                intent = new Intent(this, CreateMath.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.arithmetic_clear_img://清空按钮
                clearEquation();
                break;

            default:
                break;
        }
    }

    /***
     * 清空按钮
     */
    private void clearEquation() {
        ename = null;
        equation = null;
        arithEdit.setText("");

        arithmetiClearImg.setVisibility(View.GONE);

        // The four lists are either all null or all created. They are emptied rather than nulled
        // so the next onActivityResult merges into fresh empty lists.
        if (null != equationList && null != equationCopyList
                && null != enameCopyList && null != enameList) {
            equationList.clear();
            equationCopyList.clear();
            enameCopyList.clear();
            enameList.clear();
        }

    }


    /**
     * 数据提交
     */
    private void doSave() {

        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在保存……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        worksDetails = workEdit.getText().toString();


        // All values below are added as query-string parameters of this POST request.
        String url_save = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticAction.a?doSaveThree";
        //设置参数
        RequestParams params = new RequestParams();
        // Sends the logged-in user's id from the shared preferences key shared_key_id, falling
        // back to "".
        params.addQueryStringParameter(
                "id",
                CommonUtil.getSharedPreferences(context.getApplicationContext())
                        .getString(
                                getResources().getString(R.string.shared_key_id), ""));
        // Reverses the display conversion in onActivityResult, turning × back into * and ÷ back
        // into \div before sending.
        params.addQueryStringParameter("rids", ename.replace("×", "*").replace("÷", "\\div"));
        params.addQueryStringParameter("cids", id);
        // Sends the raw text of the limit field, which may be empty because nothing here checks
        // it.
        params.addQueryStringParameter("timeLimit", arithmeticLimit.getText() + "");
        System.out.println("rids---->>>" + ename);
        try {
            // The remark is URL-encoded before being added. If encoding threw, the remark would be
            // left out, but "utf-8" is a charset every Java platform supports.
            params.addQueryStringParameter("remark",
                    URLEncoder.encode(worksDetails, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("taskType", "1");


        HttpUtils utils = new HttpUtils();
        // The request runs asynchronously, so this method returns at once and the result is
        // handled only in the callbacks.
        utils.send(HttpRequest.HttpMethod.POST, url_save, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        programDialog.dismiss();
                        Toast.makeText(TeaSetHomeWork.this, "保存失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        programDialog.dismiss();
                        // Any status other than 200 only dismisses the dialog and shows no
                        // message.
                        if (200 == arg0.statusCode) {
                            String result = arg0.result;
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");

                                // "01" is the success code. The screen finishes, and the stored
                                // class choice stays in preferences for next time.
                                if ("01".equals(code)) {
                                    programDialog.dismiss();
                                    Toast.makeText(TeaSetHomeWork.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    programDialog.dismiss();
                                    // Looks up a string resource named "c" plus the code, so code
                                    // "05" shows R.string.c05 if it exists. An unknown code gives
                                    // id 0 and falls back to c00.
                                    int resId = getResources().getIdentifier("c" + code, "string", getPackageName());
                                    Toast.makeText(TeaSetHomeWork.this, resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                programDialog.dismiss();
                                e.printStackTrace();
                                Toast.makeText(TeaSetHomeWork.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }

                });


    }

    /**
     * Each call inflates a new layout and creates a new PopupWindow, but the adapter shares
     * classList, so earlier ticks stay visible.
     */
    private void showDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        _Layout = inflater.inflate(R.layout.select_level, null);
        level_listview = (ListView) _Layout.findViewById(R.id.level_listview);
        // 班级适配器
        Level_Adapter adapter = new Level_Adapter(
                this, classList);

        level_listview.setAdapter(adapter);

        // 创建PopupWindow对象，指定宽度和高度
        Dialog = new PopupWindow(_Layout, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        Dialog.setFocusable(true);

        // 白色背景
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        Dialog.setBackgroundDrawable(dw);
        // 弹窗外不可点击
        Dialog.setOutsideTouchable(false);

        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        float dipwidth = getDisplayDensity();

        Dialog.setWidth(LayoutParams.FILL_PARENT);
        // Converts 250 dp to pixels; on a screen with density 2.0 the popup is 500 px tall.
        Dialog.setHeight(((int) (250 * dipwidth)));
        // 设置显示方式
        Dialog.showAtLocation((View) findViewById(R.id.arithmetic_bz_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        final Button cancel = (Button) _Layout.findViewById(R.id.cancle_btn);
        final Button ok = (Button) _Layout.findViewById(R.id.ok_btn);

        cancel.setText("取消");
        ok.setText("确定");

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds text and id from the checked items. previousId is kept so the old
                // choice can come back if nothing is checked.
                text = "";
                String previousId = id;
                id = "";

                if (null != classList && classList.size() > 0) {
                    // For checked classes A (cid 3) and B (cid 7) the loop yields "A,B," and
                    // "3,7,", which are trimmed below to "A,B" and "3,7".
                    for (int i = 0; i < classList.size(); i++) {
                        ClassLevel cl = classList.get(i);
                        if (cl.isIschecked() == true) {
                            if (null == text) {
                                text = classList.get(i).getCname().toString();
                            } else {
                                text = text
                                        + classList.get(i).getCname().toString();
                            }

                            if (null == id) {
                                id = classList.get(i).getCid().toString();
                            } else {
                                id = id + classList.get(i).getCid().toString();
                            }

                            text = text + ",";
                            id = id + ",";
                        }
                    }
                }

                // With nothing checked, the old id is restored and the method returns before
                // dismissing, so the popup stays open and the label and preferences stay
                // unchanged.
                if (text.equals("")) {
                    id = previousId;
                    return;
                } else {
                    text = text.substring(0, text.length() - 1);
                    id = id.substring(0, id.length() - 1);
                    levelEdit.setText(text);
                    // Persisting to "config" lets initView restore this selection the next time
                    // the screen opens.
                    SharedPreferences preferences = getApplication().getSharedPreferences("config", Activity.MODE_PRIVATE);
                    //存入数据
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("bzksCid", id);
                    editor.putString("bzksCname", text);
                    editor.commit();
                }
                Dialog.dismiss();
            }
        });

        // The handler's id parameter shadows the field id, so the field is not touched here.
        level_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
                ClassLevel _level = (ClassLevel) ((ListAdapter) adapterView
                        .getAdapter()).getItem(position);

                // Toggles both the row's CheckBox and the model flag, because the ok handler reads
                // only the model's isIschecked.
                if (box.isChecked()) {
                    box.setChecked(false);
                    _level.setIschecked(false);
                } else {
                    box.setChecked(true);
                    _level.setIschecked(true);
                }
            }
        });
    }

    /**
     * Returns the display's scale factor, for example 1.0 at 160 dpi and 2.0 at 320 dpi, used to
     * turn dp into pixels.
     */
    public float getDisplayDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density; // 屏幕密度
        return density;
    }

    //获取算式
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 1 reads a JSON array of objects with equation, answer and ename fields. Case 2
        // reads two comma-separated strings.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // 判断是否有数据携带
                    if (data != null) {
                        // 获取数据
                        equation = "";
                        String result = data.getExtras().getString("result");
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            // The lists are created on the first return. Later returns clear only
                            // the Copy lists, so earlier equations are kept and the new batch is
                            // added.
                            if (equationList == null) {
                                equationList = new ArrayList<String>();
                                equationCopyList = new ArrayList<>();
                                enameCopyList = new ArrayList<String>();
                                enameList = new ArrayList<String>();
                            } else {
                                enameCopyList.clear();
                                equationCopyList.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // equationCopyList and enameCopyList receive one entry per object,
                                // in array order.
                                equationCopyList.add(object.getString("equation"));
                                if (answer == null) {
                                    answer = object.getString("answer");
                                } else {
                                    answer = answer + object.getString("answer");
                                }

                                answer = answer + ",";
                                answer = answer.substring(0,
                                        answer.length() - 1);
                                enameCopyList.add(object.getString("ename"));
                            }

                            //除去重复
                            equationCopyList.removeAll(equationList);
                            equationList.addAll(equationCopyList);
                            enameCopyList.removeAll(enameList);
                            enameList.addAll(enameCopyList);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, joining whatever the lists held before.
                        ename = StringUtils.join(enameList, ",");
                        equation = StringUtils.join(equationList, ",");
                        //转换成手机显示的算式
                        arithEdit.setText(equation.replace("*", "×").replace("\\div", "÷"));
                        //显示清空按钮
                        arithmetiClearImg.setVisibility(View.VISIBLE);
                        System.out.println("ename----生成按钮---" + ename);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (null == equationList) {
                        equationList = new ArrayList<String>();
                        equationCopyList = new ArrayList<String>();
                        enameCopyList = new ArrayList<String>();
                        enameList = new ArrayList<String>();
                    } else {
                        enameCopyList.clear();
                        equationCopyList.clear();
                    }
                    // Splits the returned string on commas. An empty extra gives one empty entry,
                    // which is then merged like any other.
                    equationCopyList.addAll(Arrays.asList(data.getExtras().getString("result").split(",")));
                    //除去重复
                    equationCopyList.removeAll(equationList);
                    equationList.addAll(equationCopyList);

                    // Equation names are merged the same way, and ename becomes the value doSave
                    // sends as "rids".
                    enameCopyList.addAll(Arrays.asList(data.getExtras().getString("ename").split(",")));
                    //除去重复
                    enameCopyList.removeAll(enameList);
                    enameList.addAll(enameCopyList);
                    ename = StringUtils.join(enameList, ",");
                    equation = StringUtils.join(equationList, ",");
                    //转换成手机显示的算式
                    arithEdit.setText(equation.replace("*", "×").replace("\\div", "÷"));
                    //显示清空按钮
                    arithmetiClearImg.setVisibility(View.VISIBLE);
                    System.out.println("ename----选择按钮---" + ename);
                }
                break;
            default:
                break;
        }
    }

}
