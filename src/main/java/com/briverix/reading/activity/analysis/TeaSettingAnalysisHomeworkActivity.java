/*
 * Lets a teacher pick one or more classes, write a homework description, attach up to two photos
 * and post them to the study server as a multipart form. onCreate must run init before initClass,
 * because init loads the saved class ids into cidArr and the label that initClass may clear, and
 * initWidget builds the image grid afterwards. On submit, with no images the form is posted at
 * once; otherwise MyHandler drives Luban compression, collects each compressed file and calls
 * SaveWork once every selected image has one. Class choices are kept in the "config" preferences
 * so the next launch starts with them.
 */
package com.briverix.reading.activity.analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.ImagePickerAdapter;
import com.briverix.reading.adapter.Level_Adapter;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myView.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 为选择的班级上传作业说明和图片到服务器
 */
public class TeaSettingAnalysisHomeworkActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerAdapter.OnRecyclerViewItemClickListener {
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes separate the three picker screens in onActivityResult: 100 is the album, 101
     * the preview-and-delete screen, 102 the camera.
     */
    public static final int REQUEST_CODE_PREVIEW=101;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_SELECT_Camera = 102;

    private ImagePickerAdapter adapter;
    private TextView bj;
    private TextView bzzy_title_txt;
    private Button btn;
    private TextView class_out_choose_img;
    private RecyclerView class_out_choose_recycler;
    /**
     * Compressed copies waiting to be uploaded, filled one file per compression callback; SaveWork
     * sends them as file1, file2 and so on.
     */
    private List<File> compressImgfileList;
    /**
     * Saved class ids split on commas, used only by initClass to check that the remembered classes
     * still exist.
     */
    private List<String> cidArr;
    private List<ClassLevel> classList = new ArrayList<>();
    private Context context = this;
    private PopupWindow Dialog;
    /**
     * Last list returned by a picker screen; the submit button checks whether it is empty to
     * choose between a direct post and compression first.
     */
    private ArrayList<ImageItem> images = null;
    private ListView level_listview;
    /**
     * Passed both to the grid adapter and to ImagePicker.setSelectLimit, so the grid and the
     * picker share one limit of 2.
     */
    private int maxImgCount = 2;
    private ProgressDialog programDialog;
    private ImageView back_imgview;
    private String text = "";
    /**
     * Comma-joined cids of the chosen classes, sent as the "cid" form field; an empty value blocks
     * submission.
     */
    private String id = "";
    private String worksDecs = "";
    private EditText zysm;
    private View popupView;

    private MyHandler handler;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    //压缩开始
    private static final int Handler_What_Compress_Start = 1000;
    //压缩成功
    private static final int Handler_What_Compress_Success = 1001;
    //压缩失败
    private static final int Handler_What_Compress_Error = 1002;


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_arith_assignment_class_out);
        init();
        initClass();
        initWidget();
    }

    private void initClass() {
        try {
            // Classes come from the login JSON cached in shared preferences under content.classes;
            // any parse failure falls to the catch and leaves classList empty.
            JSONArray classArr = new JSONObject(CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_json), "")).getJSONObject("content").getJSONArray("classes");
            int len = classArr.length();
            // An empty saved id still enters this branch, since "".split(",") yields one empty
            // string, so cidArr.size() is 1.
            if (cidArr != null && cidArr.size() > 0) { //这里要判断一下之前选择的班级是否有存在
                int count = 0;
                for (int i = 0; i < len; i++) {
                    ClassLevel classlevel = new ClassLevel();
                    String cidTmp = classArr.getJSONObject(i).getString("cid"); //从本地存储中获取的班级id
                    // Counts server classes whose cid is among the saved ids; e.g. saved "12,15"
                    // with only 12 still on the server gives count 1 against size 2.
                    if (cidArr.contains(cidTmp)) count++;
                    classlevel.setCid(cidTmp);
                    classlevel.setCname(classArr.getJSONObject(i).getString("cname"));
                    classList.add(i, classlevel);
                }

                //说明之前存储的班级已不存在
                if (count != cidArr.size()) {
                    // Clears the remembered selection so the user must pick again before
                    // submitting.
                    id = "";
                    bj.setText("");
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ClassLevel classlevel = new ClassLevel();
                    classlevel.setCid(classArr.getJSONObject(i).getString("cid"));
                    classlevel.setCname(classArr.getJSONObject(i).getString("cname"));
                    classList.add(i, classlevel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWidget() {
        selImageList = new ArrayList<>();

        class_out_choose_recycler = (RecyclerView) findViewById(R.id.class_out_choose_recycler);

        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        // The adapter receives the same list object as selImageList, and later result handlers
        // pass it back through setImages after changing it.
        adapter.setIsAdded(false);
        adapter.setOnItemClickListener(this);
        class_out_choose_recycler.setAdapter(adapter);
    }

    protected void SaveWork() {
        // A null dialog means the direct path with no images, so a new dialog is made; otherwise
        // the dialog already shown for compression is reused and its text changes.
        if (programDialog == null) {
            programDialog = new ProgressDialog(this);
            programDialog.setMessage("正在保存作业……");
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(false);
            programDialog.show();
        } else {
            programDialog.setMessage("正在上传图片……");
        }
        String saveCommintUrl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/AnalysisMathAction.a";
        RequestParams params = new RequestParams(saveCommintUrl);
        params.setMultipart(true);
        // The teacher id is read from the shared preferences key, not from the class selection.
        params.addBodyParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addBodyParameter("cid", id);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("remark", zysm.getText() + "");
        // File parts are numbered from 1 in the order compression finished, not necessarily the
        // order the images were picked.
        for (int i = 0; i < compressImgfileList.size(); i++) {
            params.addBodyParameter("file" + (i + 1), compressImgfileList.get(i));
        }

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinished() {
                // Runs after both success and error, so the button disabled in onClick is always
                // re-enabled when the request ends.
                btn.setClickable(true);
            }
            @Override
            public void onLoading(long total, long current, boolean arg2) {
                // Fraction of bytes sent; e.g. 512 of 2048 gives 0.25, shown as "25.0%" because
                // the value is a double.
                double loading = ((double) current / total);
                programDialog.setMessage("正在上传图片……" + loading * 100 + "%");
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onSuccess(String arg0) {
                System.out.println("result-----保存作业------" + arg0);
                CommonBean commonBean = new Gson().fromJson(arg0, CommonBean.class);
                programDialog.dismiss();
                // Code "01" means saved; the screen then closes.
                if (TextUtils.equals("01", commonBean.code)) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Other codes map to a string resource named "c" plus the code, e.g. "03"
                    // looks up R.string.c03; getIdentifier returns 0 when there is no such
                    // resource, which selects the generic message.
                    int msgId = getResources().getIdentifier("c" + commonBean.code, "string", getPackageName());
                    if (msgId != 0) {
                        Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            @Override
            public void onWaiting() {
            }
        });
    }

    private void init() {
        handler = new MyHandler();
        compressImgfileList = new ArrayList<>();

        back_imgview = (ImageView) findViewById(R.id.left_back_imgview);
        bzzy_title_txt = (TextView) findViewById(R.id.bzzy_title_txt);
        class_out_choose_img = (TextView) findViewById(R.id.class_out_choose_img);
        bj = (TextView) findViewById(R.id.bj_txt);
        zysm = (EditText) findViewById(R.id.zysm_txt);
        btn = (Button) findViewById(R.id.button);
        //获取默认班级ID
        SharedPreferences config = getApplication().getSharedPreferences("config", MODE_PRIVATE);
        id = config.getString("bzkwCid", "");
        // Arrays.asList gives a fixed-size list backed by the split array; it is only read
        // afterwards.
        cidArr = Arrays.asList(id.split(","));

        bj.setText(config.getString("bzkwCname", ""));
        bj.setOnClickListener(this);
        btn.setOnClickListener(this);
        back_imgview.setOnClickListener(this);
        class_out_choose_img.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bj_txt:
                System.out.println("选择班级----------");
                chooseClass();
                return;
            case R.id.button:
                // Disabled first so repeated taps cannot start a second save; every failing branch
                // below, the compression error and the request's onFinished turn it back on.
                btn.setClickable(false);
                worksDecs = zysm.getText() + "";
                if (!"".equals(id) && id != null) {
                    if (!"".equals(worksDecs)) {
                        if (images == null || images.size() == 0) {
                            // Forces SaveWork to create and show its own dialog, since no
                            // compression dialog exists on this path.
                            programDialog = null;
                            SaveWork();
                        } else {
                            programDialog = new ProgressDialog(this);
                            programDialog.setMessage("正在压缩图片...");
                            programDialog.setCanceledOnTouchOutside(false);
                            programDialog.setCancelable(false);
                            programDialog.show();

                            // Compression is started through the handler, so the dialog shows
                            // before the image paths are gathered.
                            handler.sendEmptyMessage(Handler_What_Compress_Start);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入作业说明", Toast.LENGTH_SHORT).show();
                        btn.setClickable(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
                    btn.setClickable(true);
                }
                return;
            case R.id.class_out_choose_img:
                openMulti();
                return;
            case R.id.left_back_imgview:
                finish();
                return;
        }
    }

    /**
     * 压缩图片
     */
    private void compressImage(List<String> imgPathList) {
        // Luban writes compressed copies into the app's internal files directory and calls
        // onSuccess once per image; each result is posted to MyHandler so the shared list changes
        // only on the main thread.
        Luban.with(this)
                .load(imgPathList)
                .setTargetDir(getFilesDir().getPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        System.out.println("onStart----------------");
                    }

                    @Override
                    public void onSuccess(File file) {
                        System.out.println("onSuccess-----------onSuccess-----");
                        Message msg = handler.obtainMessage(Handler_What_Compress_Success, file);
                        msg.sendToTarget();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(Handler_What_Compress_Error);
                    }
                }).launch();
    }

    /**
     * 选择班级
     */
    private void chooseClass() {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new popup and adapter are built on every tap, but the checked flags live in the
        // ClassLevel objects of classList, so earlier ticks stay visible.
        popupView = inflater.inflate(R.layout.select_level, null);
        level_listview = (ListView) popupView.findViewById(R.id.level_listview);
        Level_Adapter adapter = new Level_Adapter(this, classList);
        level_listview.setAdapter(adapter);

        Dialog = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Dialog.setAnimationStyle(R.style.main_menu_animstyle);
        Dialog.setFocusable(true);
        Dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Dialog.setOutsideTouchable(false);

        Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        float textWidth = getDisplayDensity();
        Dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 250 is in dp and is scaled to pixels by the screen density; at density 3.0 the popup is
        // 750 px tall.
        Dialog.setHeight((int) (250 * textWidth));
        // 设置显示的位置
        Dialog.showAtLocation((View) findViewById(R.id.bzkwzy_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Button cancleBtn = (Button) popupView.findViewById(R.id.cancle_btn);
        Button okBtn = (Button) popupView.findViewById(R.id.ok_btn);
        cancleBtn.setText("取消");
        okBtn.setText("确定");
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and cids are rebuilt from scratch, each followed by a comma; e.g. classes
                // A (cid 7) and B (cid 9) give "A," and "7,9," before trimming.
                text = "";
                id = "";
                if (classList != null && classList.size() > 0) {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).isIschecked()) {
                            text += classList.get(i).getCname().toString();
                            id += classList.get(i).getCid().toString();
                            text += ",";
                            id += ",";
                        }
                    }
                }
                if (text.equals("")) {
                    // With nothing ticked the popup stays open and the preferences are left as
                    // they were.
                    return;
                } else {
                    // Drops the trailing comma, turning "7,9," into "7,9".
                    text = text.substring(0, text.length() - 1);
                    id = id.substring(0, id.length() - 1);
                    bj.setText(text);
                    SharedPreferences.Editor editor = getApplication().getSharedPreferences("config", MODE_PRIVATE).edit();
                    // These keys are what init reads on the next launch to restore the class label
                    // and id.
                    editor.putString("bzkwCid", id);
                    editor.putString("bzkwCname", text);
                    editor.commit();
                    Dialog.dismiss();
                }
            }
        });

        level_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ClassLevel clas = (ClassLevel) (parent.getAdapter()
                        .getItem(position));
                CheckBox checkedView = (CheckBox) view
                        .findViewById(R.id.checkbox);

                // The checkbox and the model flag are flipped together so the list view and the OK
                // handler agree on what is selected.
                if (checkedView.isChecked()) {
                    checkedView.setChecked(false);
                    clas.setIschecked(false);
                } else {
                    checkedView.setChecked(true);
                    clas.setIschecked(true);
                }
            }
        });

    }

    public float getDisplayDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        // Density is the scale from dp to pixels, 1.0 at 160 dpi.
        TeaSettingAnalysisHomeworkActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 屏幕密度
        return metric.density;
    }


    /**
     * 显示照相、相册Dialog
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, list);
        // Showing a window on a finishing activity is skipped; the dialog is still returned.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void openMulti() {
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        //拍照
                        if (selImageList != null && selImageList.size() < maxImgCount) {
                            ImagePicker.getInstance().setSelectLimit(maxImgCount);
                            Intent intent = new Intent(TeaSettingAnalysisHomeworkActivity.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT_Camera);
                        } else {
                            Toast.makeText(getApplicationContext(), "最多选择" + maxImgCount + "张图片", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        //相册
                        ImagePicker.getInstance().setSelectLimit(maxImgCount);
                        Intent intent1 = new Intent(TeaSettingAnalysisHomeworkActivity.this, ImageGridActivity.class);
                        // 进入选择时显示已经选中的图片
                        intent1.putExtra("IMAGES", selImageList);
                        startActivityForResult(intent1, REQUEST_CODE_SELECT);
                        break;
                    default:
                        break;
                }

            }
        }, names);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS comes from the picker grid, RESULT_CODE_BACK from the preview screen,
        // and each is then matched to its request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
            if (data != null && requestCode == REQUEST_CODE_SELECT_Camera) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Camera results are appended, unlike album results, which replace the list.
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview screen returns the list left after any deletions, so it replaces the
                // selection.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping a grid image opens the preview-and-delete screen at that position; its answer
        // arrives under REQUEST_CODE_PREVIEW.
        Intent intent = new Intent(TeaSettingAnalysisHomeworkActivity.this, ImagePreviewDelActivity.class);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Created in onCreate on the main thread, so its messages, including those posted from the
     * compression callbacks, run on the main looper.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Handler_What_Compress_Start:
                    programDialog.setMessage("正在压缩图片...");
                    // Paths are collected in selection order from selImageList, the list the grid
                    // shows.
                    List<String> imagePathList = new ArrayList<>();
                    for (ImageItem item : selImageList) {
                        System.out.println("图片---------"+item.path);
                        imagePathList.add(item.path);
                    }
                    //压缩开始
                    compressImgfileList.clear();
                    compressImage(imagePathList);
                    break;
                case Handler_What_Compress_Success:
                    System.out.println("Handler_What_Compress_Success------------------");
                    File file = (File) msg.obj;
                    compressImgfileList.add(file);
                    // Upload starts only when every selected image has a compressed file; with two
                    // images the second success triggers SaveWork.
                    if (selImageList.size() == compressImgfileList.size()) {
                        //开始保存作业
                        SaveWork();
                    }
                    break;
                case Handler_What_Compress_Error:
                    programDialog.setMessage("压缩图片失败");
                    programDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "压缩图片失败", Toast.LENGTH_SHORT).show();
                    // After a compression error the dialog is closed and the button re-enabled, so
                    // the user can try again.
                    btn.setClickable(true);
                    break;
            }
        }
    }

}
