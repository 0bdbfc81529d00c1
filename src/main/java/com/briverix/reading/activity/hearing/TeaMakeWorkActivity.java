/*
 * Lets a teacher build a listening homework assignment and upload it: choose classes from a list
 * cached in shared preferences, attach images, videos and one recorded audio clip, and add
 * single-choice, multiple-choice and fill-in questions. The selections live in activity fields
 * (the check flags on classList beans, selectImgList, selectVideoList, voicePath,
 * addQuestionsBeans). Pickers, dialogs, the recorder callback and the two adapters' item callbacks
 * update those fields, and saveHomeWork reads them back. Saving validates the classes and every
 * question, turns the edit-state question beans into ListenQuestions, serializes a
 * HearingWorkBeans to JSON and posts it with the media files as one multipart request.
 */
package com.briverix.reading.activity.hearing;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.hearing.adapter.AddQuestionsAdapter;
import com.briverix.reading.activity.hearing.adapter.HearingClassAdapter;
import com.briverix.reading.activity.hearing.bean.AddQuestionsBean;
import com.briverix.reading.activity.hearing.bean.HearingClassBean;
import com.briverix.reading.activity.hearing.bean.HearingWorkBeans;
import com.briverix.reading.activity.hearing.bean.ListenOptions;
import com.briverix.reading.activity.hearing.bean.ListenQuestions;
import com.briverix.reading.activity.hearing.bean.OptionsBean;
import com.briverix.reading.activity.practice.tea.make.adapter.ClassPupopAdapter;
import com.briverix.reading.activity.practice.tea.make.bean.ClassBean;
import com.briverix.reading.adapter.GridImageAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.Mp3RecordCallback;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.FullyGridLayoutManager;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.ImageAndVideoChoiceUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.PlayMp3Utils;
import com.briverix.reading.util.RecordMP3Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 老师端布置作业 activity
 */
public class TeaMakeWorkActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, Mp3RecordCallback {
    /**
     * Images picked for the assignment; the image grid adapter displays this list and
     * submitHomeWork uploads each entry's path as a fileImgs part. onActivityResult replaces this
     * reference rather than filling it, so it must hand the new list to the adapter again.
     */
    private List<LocalMedia> selectImgList = new ArrayList<>();
    private GridImageAdapter gridAdapter;
    private RecyclerView makeWorkImgRecycler;

    private GridImageAdapter gridVideoAdapter;
    /**
     * Videos picked for the assignment, shown by the video grid and uploaded as fileVideo parts;
     * replaced wholesale by onActivityResult like the image list.
     */
    private List<LocalMedia> selectVideoList = new ArrayList<>();
    private RecyclerView makeWorkVideoRecycler;
    private HearingClassAdapter hearingClassAdapter;
    /**
     * Class chips shown below the chooser, rebuilt from the classList check flags when the popup's
     * OK is pressed; each chip keeps its index into classList so deleting it can clear the
     * matching check flag.
     */
    private List<HearingClassBean> hearingClassBeans;
    private RecyclerView classRecyclerView;
    private TextView chooseClassTxt;
    private View classDialogLayout;
    private ListView classLayout;
    /**
     * Classes parsed from the cached login JSON; the check flag on each bean is what both the chip
     * list and saveHomeWork read to decide which classes are selected. It stays null if parsing
     * fails before the list is created.
     */
    private List<ClassBean> classList;
    private PopupWindow popupWindow;
    private AddQuestionsAdapter addQuestionsAdapter;
    private RecyclerView addQuestionsRecyclerView;
    /**
     * One bean per question editor; the adapter binds these, and each bean carries the stem
     * EditText, the type code and the option beans that saveHomeWork reads back.
     */
    private List<AddQuestionsBean> addQuestionsBeans;
    private EditText descEdit;

    private ConstraintLayout audioLayout;
    private ImageView audioDeleteImg;
    private TextView audioTimeTxt;
    /**
     * Path of the recorded MP3 set by recordCallback; reset to null by the delete icon, and only
     * uploaded when it is not empty.
     */
    private String voicePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_make_work);
        initView();
        initClassData();
        initSelectPhoto();
        initSelectVideo();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addQuestionsBeans = new ArrayList<>();
        classRecyclerView = (RecyclerView) findViewById(R.id.class_recyclerView);
        hearingClassBeans = new ArrayList<>();

        chooseClassTxt = (TextView) findViewById(R.id.make_work_choose_class_txt);
        chooseClassTxt.setOnClickListener(this);

        findViewById(R.id.make_work_addimg_txt).setOnClickListener(this);
        findViewById(R.id.make_work_add_video_txt).setOnClickListener(this);
        findViewById(R.id.add_audio_txt).setOnClickListener(this);

        findViewById(R.id.make_work_add_questions_txt).setOnClickListener(this);
        findViewById(R.id.make_work_save_txt).setOnClickListener(this);

        addQuestionsRecyclerView = (RecyclerView) findViewById(R.id.make_work_questions_recycler);
        addQuestionsAdapter = new AddQuestionsAdapter(addQuestionsBeans, getApplicationContext(), this);
        addQuestionsRecyclerView.setAdapter(addQuestionsAdapter);
        descEdit = (EditText) findViewById(R.id.make_work_explain_txt);


        audioLayout = (ConstraintLayout) findViewById(R.id.audio_layout);
        audioLayout.setOnClickListener(this);

        audioDeleteImg = (ImageView) findViewById(R.id.audio_delete_img);
        audioDeleteImg.setOnClickListener(this);

        audioTimeTxt = (TextView) findViewById(R.id.audio_time_txt);
    }

    private void initClassData() {
        try {
            SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
            // With nothing stored, the default empty string makes the JSONObject constructor
            // throw; the catch below swallows it and classList is never assigned.
            JSONObject jsonObject = new JSONObject(sp.getString(getResources().getString(R.string.shared_key_json), ""));
            JSONArray ja = jsonObject.getJSONObject("content").getJSONArray("classes");
            classList = new ArrayList<>();
            // Each element of content.classes becomes a ClassBean with cid as its id and cname as
            // its name; the check flag keeps its default until the user toggles it in the popup.
            for (int i = 0; i < ja.length(); i++) {
                ClassBean bean = new ClassBean();
                bean.setClassOrCourseId(ja.getJSONObject(i).getString("cid"));
                bean.setClassOrCoursename(ja.getJSONObject(i).getString("cname"));
                classList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSelectPhoto() {
        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);

        // Four columns, laid out vertically.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(this, null);
        gridAdapter.setList(selectImgList);
        // The grid hides its own add tile because adding goes through the separate add-image text
        // view; the cap of 8 matches the limit passed to the picker in onClick.
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards the lookup when the list is empty.
                if (selectImgList.size() > 0) {
                    LocalMedia media = selectImgList.get(position);
                    String pictureType = media.getPictureType();
                    // pictureToVideo classifies the entry's mime type: 1 opens the image previewer
                    // over the whole list at the tapped position so the user can page through it,
                    // 2 plays that single video by path, and any other value does nothing.
                    switch (PictureMimeType.pictureToVideo(pictureType)) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this).goToPicturePreview(position, selectImgList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this).goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });
        // Requests storage write permission once during setup; when it is granted the picker's
        // cache directory is cleared, and when it is denied only a toast is shown, so picking is
        // not blocked here.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(TeaMakeWorkActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initSelectVideo() {
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);

        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager);
        // Same grid setup as the image grid, with a cap of 8 even though the video picker is
        // launched with a limit of 1.
        gridVideoAdapter = new GridImageAdapter(this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    String pictureType = media.getPictureType();
                    switch (PictureMimeType.pictureToVideo(pictureType)) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this).goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });

    }

    /**
     * Index of the question type last chosen in the type dialog; it persists between dialogs, so
     * the next dialog opens with the same type preselected.
     */
    private int queTypeChooseArry = 0;
    private String[] queTypeitems = {"单选", "多选", "填空"};
    /**
     * Parallel to queTypeitems: index 0 is single choice, 1 multiple choice, 2 fill-in. The third
     * value is the code saveHomeWork tests to apply the fill-in rules.
     */
    private int[] queTypeValue = {9950010, 9950020, 9950030};

    private void showQueTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tapping a type only records its index; the question is created when the confirm button
        // (wired as the negative button) is pressed, while the close button dismisses without
        // adding.
        builder.setSingleChoiceItems(queTypeitems, queTypeChooseArry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queTypeChooseArry = which;
            }
        }).setTitle("选择试题类型")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addQuestions();
                    }
                })
                .setPositiveButton("关闭", null)
                .show();
    }

    /**
     * Builds a new popup each time it opens; the ok and cancel buttons inside it are routed to
     * this activity's onClick, and selection state lives in the classList beans rather than in the
     * popup.
     */
    private void showClassDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        classDialogLayout = inflater.inflate(R.layout.select_level, null);
        classLayout = (ListView) classDialogLayout.findViewById(R.id.level_listview);
        classLayout.setAdapter(new ClassPupopAdapter(this, classList));
        classDialogLayout.findViewById(R.id.cancle_btn).setOnClickListener(this);
        classDialogLayout.findViewById(R.id.ok_btn).setOnClickListener(this);

        popupWindow = new PopupWindow(classDialogLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // 消除背景上有黑色边框的问题
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // 点击窗口外边窗口不消失
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 输入法弹出时调整窗口大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        float density = CommonUtil.getDisplayDensity(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup height is 250 density-independent units converted to pixels, e.g. a density of
        // 3 gives 750 pixels.
        popupWindow.setHeight((int) (250 * density));
        popupWindow.showAtLocation(chooseClassTxt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        classLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips both the row's checkbox and the bean's flag, keeping them in step; the
                // bean flag is what OK and saveHomeWork actually read.
                ClassBean bean = classList.get(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.setChecked(!bean.isIschecked());
                bean.setIschecked(!bean.isIschecked());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 189://选择视频
                    // The picker result replaces the whole selection, so the adapter gets the new
                    // list before it is refreshed; 189 refills the video grid and 188 the image
                    // grid.
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
                case 188://选择图片
                    selectImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(selectImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_audio_txt:
                // The recorder gets the description field and this activity as callback; the
                // finished recording arrives through recordCallback.
                RecordMP3Util util = new RecordMP3Util(this, descEdit, this);
                util.showRecorDialog();
                break;
            case R.id.make_work_add_questions_txt:
                showQueTypeDialog();
                break;
            case R.id.make_work_save_txt:
                saveHomeWork();
                break;
            case R.id.ok_btn:
                popupWindow.dismiss();
                // OK rebuilds the chips from scratch in classList order, storing each class's
                // index i so a chip deletion can find its source bean.
                hearingClassBeans.clear();
                for (int i = 0; i < classList.size(); i++) {
                    ClassBean bean = classList.get(i);
                    if (bean.isIschecked()) {
                        HearingClassBean hearingBean = new HearingClassBean();
                        hearingBean.setClassName(bean.getClassOrCoursename());
                        hearingBean.setClassPosition(i);
                        hearingClassBeans.add(hearingBean);
                    }
                }
                setClassesData();
                break;
            case R.id.make_work_choose_class_txt:
                showClassDialog();
                break;
            case R.id.cancle_btn:
                popupWindow.dismiss();
                break;
            // Passes the current picks so the picker opens with them selected; up to 8 images,
            // with the camera allowed.
            case R.id.make_work_addimg_txt://添加图片
                ImageAndVideoChoiceUtils imgUtils = ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this);
                imgUtils.setCamera(true);
                imgUtils.setChooseMode(true);
                imgUtils.setSelectImgList(selectImgList);
                imgUtils.goToChoosePhotoAndTake(8);
                break;
            case R.id.make_work_add_video_txt://添加视频
                ImageAndVideoChoiceUtils utils = ImageAndVideoChoiceUtils.create(TeaMakeWorkActivity.this);
                utils.setCamera(true);
                utils.setChooseMode(true);
                utils.setSelectVideoList(selectVideoList);
                // Videos are limited to one per pick, and the result replaces the list in
                // onActivityResult.
                utils.goToChooseVideoAndCamera(1);
                break;
            case R.id.audio_layout:
                // Plays the recorded clip from voicePath; the tapped layout is passed to the
                // player.
                PlayMp3Utils.getInstance().init(this, v).playMP3(voicePath);
                break;
            case R.id.audio_delete_img:
                // Clearing the path removes the audio from the upload as well as hiding its row.
                voicePath = null;
                audioLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        switch (view.getId()) {
            case R.id.del_item_img://选中的班级item 删除
                // The chip's stored classPosition maps back into classList; clearing the flag
                // there keeps saveHomeWork from sending the class and stops the next OK from
                // recreating the chip.
                int itemPosition = hearingClassBeans.get(position).getClassPosition();
                ClassBean bean = classList.get(itemPosition);
                bean.setIschecked(false);
                hearingClassBeans.remove(position);
                hearingClassAdapter.notifyItemRemoved(position);
                break;
            case R.id.hearing_del_question_txt://删除题目
                delQUestions(position);
                break;
            case R.id.hearing_add_option_img://添加题目选项

                break;
            case R.id.hearing_question_add_empty_img://添加填空

                // Snapshot of the stem text, used only when the field is not focused.
                String momoryAnswer = "" + addQuestionsBeans.get(position).getEditText().getText();

                EditText editText = addQuestionsBeans.get(position).getEditText();
                // A focused stem gets the blank marker inserted at the cursor; otherwise the
                // marker is appended and the cursor moved to the end. saveHomeWork counts these
                // markers to check fill-in answers.
                if (editText.isFocused()) {
                    int index = editText.getSelectionStart();//获取光标所在位置
                    Editable edit = editText.getText();//获取EditText的文字
                    edit.insert(index, "【 】");
                } else {
                    editText.setText(momoryAnswer + "【 】");
                    editText.setSelection(editText.getText().length());
                }
                break;
        }

    }

    /**
     * After removal, rows from position onward are rebound so their callbacks report the shifted
     * positions; without it a later delete could hit the wrong question.
     */
    private void delQUestions(int position) {
        addQuestionsBeans.remove(position);
        addQuestionsAdapter.notifyItemRemoved(position);
        addQuestionsAdapter.notifyItemRangeChanged(position, addQuestionsAdapter.getItemCount());
    }

    /**
     * A new question takes the type code chosen in the dialog and starts with one empty option so
     * its editor shows an answer row; it is appended and only the new last row is inserted.
     */
    private void addQuestions() {
        AddQuestionsBean bean = new AddQuestionsBean();
        bean.setQueType(queTypeValue[queTypeChooseArry]);
        List<OptionsBean> options = new ArrayList<>();
        options.add(new OptionsBean());
        bean.setListenOptions(options);
        addQuestionsBeans.add(bean);
        addQuestionsAdapter.notifyItemInserted(addQuestionsBeans.size() - 1);
    }

    /**
     * The chip adapter is created on the first OK; later the same list instance has been changed
     * in place, so a refresh is enough.
     */
    private void setClassesData() {
        if (hearingClassAdapter == null) {
            hearingClassAdapter = new HearingClassAdapter(hearingClassBeans, getApplicationContext(), this);
            classRecyclerView.setAdapter(hearingClassAdapter);
        } else
            hearingClassAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order: at least one class, at least one question, then each question in turn;
     * the first failure shows an alert and nothing is sent.
     */
    private void saveHomeWork() {
        List<Integer> classIds = new ArrayList<>();
        for (ClassBean cb : classList) {
            if (cb.isIschecked()) {
                // Class ids are kept as strings and parsed to Integer for the JSON body.
                classIds.add(Integer.valueOf(cb.getClassOrCourseId()));
            }
        }
        if (classIds.size() == 0) {
            AlerterUtils.showAlerter(this, "请添加班级", "", R.color.red);
            return;
        }

        List<ListenQuestions> listenQuestions = new ArrayList<>();


        boolean isOk = true;

        if (addQuestionsBeans.size() == 0) {
            AlerterUtils.showAlerter(this, "请添加试题", "", R.color.red);
            return;
        }
        for (int i = 0; i < addQuestionsBeans.size(); i++) {
            AddQuestionsBean qb = addQuestionsBeans.get(i);
            // The stem is taken from the bean's queContent value.
            String editText = qb.getQueContent();

            System.out.println("--getEditText-----" + editText + "--getQueContent--" + qb.getQueContent());

            if (TextUtils.isEmpty(editText)) {
                isOk = false;
                AlerterUtils.showAlerter(this, "试题题干不能为空", "", R.color.red);
                break;
            }
            // For fill-in questions the number of blank markers must equal the number of answer
            // rows; a stem with two markers and three answer rows is rejected.
            if (qb.getQueType() == 9950030) {
                int count = CommonUtil.statisticalStringNumber(editText, "【 】");
                if (count != qb.getListenOptions().size()) {
                    AlerterUtils.showAlerter(this, "填空题的空数跟答案数不相符", "", R.color.red);
                    isOk = false;
                    break;
                }
            }

            ListenQuestions queBeans = new ListenQuestions();
            queBeans.setQueContent(editText);

            List<OptionsBean> options = qb.getListenOptions();
            List<ListenOptions> lo = new ArrayList<>();
            int num = 0;
            // Each option row becomes a ListenOptions; an empty row ends the whole save at once
            // through return, not just this question.
            for (int z = 0; z < options.size(); z++) {
                OptionsBean ob = options.get(z);
                ListenOptions listenOptions = new ListenOptions();
                String t = "" + ob.getEditText().getText();
                if (TextUtils.isEmpty(t)) {
                    AlerterUtils.showAlerter(this, "选项内容不能为空", "", R.color.red);
                    return;
                }

                // Fill-in rows are all correct answers, stored as queAnswer with ok set to "1", so
                // num ends up equal to the row count; for choice questions the text goes to
                // queOption and num counts rows flagged "1".
                if(9950030 == qb.getQueType()){
                    num++;
                    listenOptions.setQueAnswer(t);
                    listenOptions.setQueNum(ob.getQueNum());
                    listenOptions.setQueOptionOk("1");
                }else {
                    if (TextUtils.equals("1", ob.getQueOptionOk()))
                        num++;
                    listenOptions.setQueOption(t);
                    listenOptions.setQueOptionOk(ob.getQueOptionOk());
                }

                // The row's number is set for both branches.
                listenOptions.setQueNum(ob.getQueNum());
                lo.add(listenOptions);
            }

            // At least one correct answer is required; for a choice question with no row flagged
            // "1" this stops the save.
            if (num == 0) {
                AlerterUtils.showAlerter(this, "选项答案不能为空", "", R.color.red);
                isOk = false;
                break;
            }
            queBeans.setListenOptions(lo);
            queBeans.setQueType(qb.getQueType());
            queBeans.setQueNum(qb.getQueNum());
            listenQuestions.add(queBeans);

        }
        // isOk is false after any break above, so the request is only built when every question
        // passed.
        if (isOk) {
            HearingWorkBeans hwb = new HearingWorkBeans();
            hwb.setTeacherId(CommonUtil.getPersonId(getApplicationContext()));
            // The description is sent as typed, empty included.
            hwb.setTaskContent("" + descEdit.getText());
            hwb.setListenQuestions(listenQuestions);
            hwb.setClassIds(classIds);
            String json = JsonUtils.JavaBeanToJson(hwb);
            submitHomeWork(json);
        }
    }

    private void submitHomeWork(String json) {
        // The progress dialog blocks the screen and cannot be cancelled; it is dismissed in
        // onFinished, which xUtils calls after success, error or cancellation.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在保存作业");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        System.out.println("json----" + json);
        String url = APIUtils.getHearingMakeWorkTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // Multipart lets the JSON field and the files share one body; each image and each video
        // becomes its own part under a repeated name.
        params.setMultipart(true);
        params.addBodyParameter("json", json);

        for (LocalMedia img : selectImgList) {
            params.addBodyParameter("fileImgs", new File(img.getPath()));
        }

        for (LocalMedia video : selectVideoList) {
            params.addBodyParameter("fileVideo", new File(video.getPath()));
        }

        if (!TextUtils.isEmpty(voicePath)) {
            params.addBodyParameter("fileAudio", new File(voicePath));
        }

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("result----" + result);
                CommonBean cb = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // A code of "200" closes the screen and shows a success toast; any other code
                // shows the server's msg and keeps the form so the teacher can retry.
                if (TextUtils.equals("200", cb.code)) {
                    finish();
                    Toast.makeText(getApplicationContext(), "布置作业成功", Toast.LENGTH_SHORT).show();
                } else {
                    AlerterUtils.showAlerter(TeaMakeWorkActivity.this, cb.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network or server failures show a generic alert; the form stays filled in.
                AlerterUtils.showAlerter(TeaMakeWorkActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Upload progress as a whole percentage, e.g. 512 of 2048 bytes shows 25%.
                progressDialog.setMessage("正在保存作业 " + (100 * current / total) + "%");
            }
        });

    }

    @Override
    public void recordCallback(String path, String time) {
        this.voicePath = path;
        audioLayout.setVisibility(View.VISIBLE);
        audioLayout.setTag(path);
        audioTimeTxt.setText(time);
    }
}
