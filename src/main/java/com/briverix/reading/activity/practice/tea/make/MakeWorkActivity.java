/*
 * Lets a user compose a homework assignment and post it to the server. The assignment has a name,
 * a description, images, videos, one recorded audio clip, the allowed submission forms, an end
 * date, and a target. The target is either checked classes, individual students, or groups with an
 * optional task per group. onCreate builds the views and the two media grids and starts loading
 * the class list. Taps go through onClick, and picker screens return through onActivityResult,
 * which sets workSubject and fills groupsIdList, the target rows shown by WorkObjectAdapter. Save
 * dispatches on workSubject to one of three builders; each fills makeWorkJBeans and fileList and
 * then calls submitHomeWork, which sends the JSON and the files as one multipart POST. In group
 * mode, practiceTasks and the three task media lists are kept index-aligned with groupsIdList.
 */
package com.briverix.reading.activity.practice.tea.make;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.adapter.ImagePickerAdapter;
import com.briverix.reading.activity.practice.tea.make.adapter.ClassPupopAdapter;
import com.briverix.reading.activity.practice.tea.make.adapter.WorkObjectAdapter;
import com.briverix.reading.activity.practice.tea.make.bean.ClassBean;
import com.briverix.reading.activity.practice.tea.make.bean.ClassJBeans;
import com.briverix.reading.activity.practice.tea.make.bean.MakeWorkJBeans;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeGroup;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeHomeworkFile;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeHomeworkForm;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeTask;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeTaskFile;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeTaskForm;
import com.briverix.reading.activity.practice.tea.make.bean.WorkObjectBean;
import com.briverix.reading.adapter.GridImageAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.Mp3RecordCallback;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.myView.FullyGridLayoutManager;
import com.briverix.reading.myView.SelectDialog;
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
import java.util.Calendar;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is the callback target for several sources. It handles view clicks and image-picker
 * item clicks (the two-argument onItemClick), target-row buttons from WorkObjectAdapter (the
 * three-argument onItemClick), and finished recordings (recordCallback).
 */
public class MakeWorkActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerAdapter.OnRecyclerViewItemClickListener
                                                              , OnItemClickListener,Mp3RecordCallback {
    private TextView addimgTxt,choosePersonTxt,chooseGroupTxt,addVideoTxt,addAudioTxt;
    private EditText workNameTxt,workExplainTxt;
    private RecyclerView  makeWorkImgRecycler,workObjectRecyclerView,class_out_choose_recycler,makeWorkVideoRecycler;
    private TextView chooseClassTxt,endTimeTxt,chooseEndTimeTxt;
    /**
     * Each icon is shown or hidden by showWorkTypeDialog to match the checked submission forms.
     */
    private ImageView videoTypeImg,voiceTypeImg,picTypeImg,textTypeImg,audioDeleteImg;//提交类型
    private String[] workTypeitems = new String[]{"视频","图片","音频","文字"};//提交类型名字
    /**
     * This array pairs by index with workTypeitems, so workTypeValue[i] is the id of
     * workTypeitems[i]. The ids are not in numeric order: index 1 (pictures) is 9605003 and index
     * 2 (audio) is 9605002, so code must index both arrays with the same i.
     */
    private int[] workTypeValue = new int[]{9605001,9605003,9605002,9605004};//提交类型Id
    private ConstraintLayout audioLayout;
    private TextView audioTimeTxt;
    /**
     * Both layouts are hidden when groups are chosen and shown again for a class or person choice.
     */
    private LinearLayout endTimeLayout,workFormatLayout;//截止时间，提交形式

    /**
     * The AlertDialog in showWorkTypeDialog uses this array as its checked state and writes each
     * toggle straight back into it. Choices therefore persist across openings of the dialog and
     * are read later by the save builders.
     */
    private boolean[] workTypeChooseArry = new boolean[]{
            false,//视频
            false,//图片
            false,//音频
            false//文字
    };//false--未选择，true--选择

    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private ArrayList<ImageItem> images = null;//上次选择的图片

    /**
     * gridAdapter shows selectImgList and gridVideoAdapter shows selectVideoList. Both fields are
     * reassigned in onActivityResult, so each adapter is given the new list there again.
     */
    private GridImageAdapter gridAdapter,gridVideoAdapter;//图片
    private List<LocalMedia> selectImgList = new ArrayList<>();//选择的图片集合
    private List<LocalMedia> selectVideoList = new ArrayList<>();//视频和音频集合
    private int maxImgCount = 8;//图片最多选择数量
    private  ImagePickerAdapter adapter;//图片适配器
    private List<ClassBean> classList;//班级集合数据
    /**
     * This list holds the target rows: class names in class mode, students in person mode, and
     * groups in group mode. It is created once and only cleared or appended, never reassigned,
     * because objectAdapter keeps this same list instance.
     */
    private List<WorkObjectBean> groupsIdList;//学生分组集合
    /**
     * In group mode there is one entry per row of groupsIdList, at the same index. The entry is an
     * empty PracticeTask until AddGroupTaskActivity returns a filled one. It is null until the
     * first group choice and is set back to null by a class or person choice.
     */
    private  List<PracticeTask> practiceTasks;//作业分组任务集合
    private List<PracticeHomeworkForm> practiceHomeworkForms;//作业模板形式
    private List<PracticeHomeworkFile> practiceHomeworkFiles;//作业模板文件
    private MakeWorkJBeans makeWorkJBeans ;//发布作业所有数据

    /**
     * Holds 9603001 for class, 9603003 for person, or 9603002 for group. It stays 0 until a target
     * is chosen, and saveHomeWork then only shows an alert.
     */
    private int workSubject;//作业对象 班级、个人 分组
    private List<String> classOrCourseId,stuId;//班级集合--个人布置作业存储不可变的班级id

    /**
     * Set by recordCallback and cleared by the delete button. When it is empty, the save builders
     * add no audio file.
     */
    private String voicePath;//音频文件

    /**
     * These are per-group media lists, index-aligned with practiceTasks and groupsIdList. They are
     * created together with practiceTasks on the first group choice.
     */
    private List<ArrayList<LocalMedia>> taskPhotolistList,taskVideolistList,taskAudiolistList;//多组任务，图片，视频，音频

    /**
     * Rebuilt by each save builder. Every file in it is uploaded under the same "file" part name,
     * while the JSON refers to each file only by its name.
     */
    private List<File> fileList;

    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_SELECT_Camera = 102;
    public static final int IMAGE_ITEM_ADD = -1;//选择图片
    /**
     * Request codes for the group picker, the person picker and the per-group task editor, matched
     * in onActivityResult.
     */
    private static final int Choose_Group_Code=1001,Choose_Person_Code=1002,Add_Group_Task_Code=1003;

    /**
     * Intent extra keys used to pass data to and from the choose and task-editor activities.
     */
    public static final String Class_Course_Id = "classOrCourseId";//班级课程id
    public static final String Groups_Names = "groupsNames";//分组名字
    public static final String Groups_Id = "groupsId";//分组id
    public static final String Group_Task = "groupTask";//作业任务
    public static final String Group_Task_Position = "groupTaskPosition";//作业任务 位置
    public static final String Group_Task_Photo = "groupTaskPhoto";//作业任务图片
    public static final String Group_Task_Video = "groupTaskVideo";//作业任务视频
    public static final String Group_Task_Audio = "groupTaskAudio";//作业任务音频

    private PopupWindow popupWindow;
    private View classDialogLayout;
    private ListView classLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must bind endTimeTxt, the layouts and the text views before any
        // callback can touch them. getClassData only starts an async request, so classList stays
        // null until it succeeds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_work);
        initView();
        initSelectPhoto();
        initSelectVideo();
        getClassData();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar back arrow simply closes the screen without saving anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//返回键事件
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Created before any target is chosen so that onActivityResult, checkGroupIdsIsRepeat and
        // setWorkObjectData can rely on a non-null list.
        groupsIdList = new ArrayList<>();
        videoTypeImg = (ImageView)findViewById(R.id.video_type_img);
        voiceTypeImg = (ImageView)findViewById(R.id.voice_type_img);
        picTypeImg = (ImageView)findViewById(R.id.pic_type_img);
        textTypeImg = (ImageView)findViewById(R.id.text_type_img);
        endTimeTxt = (TextView) findViewById(R.id.end_time_txt);
        chooseEndTimeTxt = (TextView)findViewById(R.id.choose_end_time_txt);
        // The views given this as their listener are all dispatched by id in onClick.
        chooseEndTimeTxt.setOnClickListener(this);
        workObjectRecyclerView = (RecyclerView) findViewById(R.id.object_recyclerView);
        chooseClassTxt = (TextView)findViewById(R.id.make_work_choose_class_txt);
        chooseClassTxt.setOnClickListener(this);
        choosePersonTxt = (TextView)findViewById(R.id.choose_person_txt);
        choosePersonTxt.setOnClickListener(this);
        chooseGroupTxt = (TextView)findViewById(R.id.choose_group_txt);
        chooseGroupTxt.setOnClickListener(this);
        addimgTxt = (TextView)findViewById(R.id.make_work_addimg_txt);
        addimgTxt.setOnClickListener(this);
        // The form-type and save buttons are not kept in fields; their clicks are routed to
        // onClick by view id.
        findViewById(R.id.make_work_type_txt).setOnClickListener(this);
        findViewById(R.id.make_work_save_txt).setOnClickListener(this);
        addVideoTxt = (TextView)findViewById(R.id.make_work_add_video_txt);
        addVideoTxt.setOnClickListener(this);
        addAudioTxt = (TextView)findViewById(R.id.add_audio_txt);
        addAudioTxt.setOnClickListener(this);
        workNameTxt =(EditText)findViewById(R.id.make_work_name_txt);
        workExplainTxt = (EditText)findViewById(R.id.make_work_explain_txt);
        workFormatLayout = (LinearLayout)findViewById(R.id.work_format_layout);
        endTimeLayout = (LinearLayout)findViewById(R.id.end_time_layout);
        audioLayout = (ConstraintLayout) findViewById(R.id.audio_layout);
        // Tapping the recorded-audio row plays voicePath. The row stays hidden until
        // recordCallback makes it visible.
        audioLayout.setOnClickListener(this);
        audioDeleteImg = (ImageView)findViewById(R.id.audio_delete_img);
        audioDeleteImg.setOnClickListener(this);
        audioTimeTxt = (TextView)findViewById(R.id.audio_time_txt);
    }

    //选择图片相关
    private void initSelectPhoto(){

        makeWorkImgRecycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);
        // Four columns per row in a vertical grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(MakeWorkActivity.this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(MakeWorkActivity.this, null);
        // The adapter is handed the current selectImgList. When onActivityResult replaces that
        // field, setList must be called again, or the grid keeps showing the old list.
        gridAdapter.setList(selectImgList);
        // The grid's own add cell is hidden, so images are only added through the
        // make_work_addimg_txt button.
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        //预览
        gridAdapter.setOnItemClickListener(new GridImageAdapter. OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against a click arriving while the list is empty, which would otherwise
                // make get(position) throw.
                if (selectImgList.size() > 0) {
                    LocalMedia media = selectImgList.get(position);
                    // pictureToVideo turns the media's type string into a number. Per the cases
                    // below, 1 opens the picture previewer over the whole list at this position,
                    // and 2 plays the single video.
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(MakeWorkActivity.this).goToPicturePreview(position, selectImgList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(MakeWorkActivity.this).goToVideoPreview(media.getPath());
                            break;
                        default:break;
                    }
                }
            }
        });

        //动态申请权限
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onComplete() {}
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(MakeWorkActivity.this);
                } else {
                    Toast.makeText(MakeWorkActivity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    //选择视频相关
    private void initSelectVideo(){
        // Mirrors initSelectPhoto for the video grid, but previews from selectVideoList. A
        // picture-type entry there would still open the picture previewer.
        makeWorkVideoRecycler = (RecyclerView) findViewById(R.id.make_work_video_recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(MakeWorkActivity.this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager);
        gridVideoAdapter = new GridImageAdapter(MakeWorkActivity.this, null);
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        // The cap of 8 matches the image grid. The actual count limit is the number passed to the
        // picker in onClick.
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        //预览
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter. OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(MakeWorkActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(MakeWorkActivity.this).goToVideoPreview(media.getPath());
                            break;
                        default:break;
                    }
                }
            }
        });
    }

    /**
     * Builds an ImagePickerAdapter over a fresh selImageList and sets it on the
     * make_work_img_recycler view. That is the same RecyclerView that initSelectPhoto gave
     * gridAdapter, so calling this swaps the adapter there.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        class_out_choose_recycler = (RecyclerView) findViewById(R.id.make_work_img_recycler);

        adapter = new ImagePickerAdapter(MakeWorkActivity.this, selImageList, maxImgCount);
        adapter.setIsAdded(false);
        adapter.setOnItemClickListener(this);
        class_out_choose_recycler.setAdapter(adapter);
    }

    /**
     * Shows the dialog only while the activity is not finishing, but returns it either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(MakeWorkActivity.this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Offers camera or album through ImagePicker. Only the camera branch checks selImageList
     * against maxImgCount before opening.
     */
    private void openMulti(){
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");

        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 直接调起相机
                        //打开选择,本次允许选择的数量
                        if (selImageList != null && selImageList.size() < maxImgCount) {
                            ImagePicker.getInstance().setSelectLimit(maxImgCount );
                            Intent intent = new Intent(MakeWorkActivity.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT_Camera);
                        } else {
                            Toast.makeText(getApplicationContext(),"最多选择"+maxImgCount+"张图片",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        //打开选择,本次允许选择的数量
                        ImagePicker.getInstance().setSelectLimit(maxImgCount );
                        Intent intent = new Intent(MakeWorkActivity.this, ImageGridActivity.class);
                        // images goes to the picker as the earlier selection, so the album can
                        // start with those items ticked.
                        intent.putExtra("IMAGES",images);
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                        break;
                    default:
                        break;
                }
            }
        }, names);
    }

    /**
     * Posts the stored personId and keeps the returned classes in classList. Errors and cancels
     * are ignored, and any code other than "200" leaves classList unchanged, so it can stay null.
     */
    private void getClassData() {
        String url = APIUtils.getClassMakeWork(getApplicationContext());
        RequestParams params = new RequestParams(url);
        String personId = CommonUtil.getPersonId(getApplicationContext());
        params.addBodyParameter("personId",personId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("班级列表------"+s);
                // Gson maps the reply onto ClassJBeans. Only the string code "200" counts as
                // success.
                ClassJBeans classJBeans = new Gson().fromJson(s,ClassJBeans.class);
                if (TextUtils.equals("200",classJBeans.code)){
                    classList = classJBeans.getData();

                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {

            }
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }



    //作业类型弹框
    private void showWorkTypeDialog(){
        // Each toggle is written to workTypeChooseArry at once, so closing with "关闭" still keeps
        // the changes. Only the button labelled "确定", set as the negative button, brings the four
        // icons in line with the array.
        new AlertDialog.Builder(this).setMultiChoiceItems(workTypeitems, workTypeChooseArry, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                workTypeChooseArry[which] = isChecked;
            }
        }).setTitle("选择作业提交形式").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The loop matches each entry by its id in workTypeValue rather than by position,
               // so the right icon follows the id even though the array order is video, picture,
               // audio, text.
               for (int i=0;i<workTypeitems.length;i++){
                   if (workTypeValue[i] == 9605001){
                       if (workTypeChooseArry[i]){
                           videoTypeImg.setVisibility(View.VISIBLE);
                       }else{
                           videoTypeImg.setVisibility(View.GONE);
                       }
                   }else  if (workTypeValue[i] == 9605002){
                       if (workTypeChooseArry[i]){
                           voiceTypeImg.setVisibility(View.VISIBLE);
                       }else{
                           voiceTypeImg.setVisibility(View.GONE);
                       }
                   }else if (workTypeValue[i] == 9605004){
                       if (workTypeChooseArry[i]){
                           textTypeImg.setVisibility(View.VISIBLE);
                       }else{
                           textTypeImg.setVisibility(View.GONE);
                       }
                   }else if (workTypeValue[i] == 9605003){
                       if (workTypeChooseArry[i]){
                           picTypeImg.setVisibility(View.VISIBLE);
                       }else{
                           picTypeImg.setVisibility(View.GONE);
                       }
                   }
               }
            }
        }).setPositiveButton("关闭", null).show();
    }

    /**
     * 显示班,年级或课程的选择
     */
    private void showClassDialog() {
        // A new layout, adapter and popup are created on each call. The checked state survives
        // between openings only because it lives in the ClassBean objects of classList.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        classDialogLayout = mLayoutInflater.inflate(R.layout.select_level, null);
        classLayout = (ListView) classDialogLayout.findViewById(R.id.level_listview);

        ClassPupopAdapter mClassAdapter = new ClassPupopAdapter(this, classList);
        classLayout.setAdapter(mClassAdapter);

        // 取消按钮
        View mCancelButton = classDialogLayout.findViewById(R.id.cancle_btn);
        // Both buttons are handled in onClick: cancle_btn just dismisses, while ok_btn commits the
        // class choice.
        mCancelButton.setOnClickListener(this);
        View mOkButton = classDialogLayout.findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(this);
        // 初始化一个弹出窗口对象
        popupWindow = new PopupWindow(classDialogLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // 设置背景才能响应OutSide事件
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
        // 解决对话框被虚拟键盘覆盖的问题
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        float displayDensity = CommonUtil.getDisplayDensity(this);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 250 dp converted to pixels; at a display density of 2.0 that is (int)(250
        // * 2.0) = 500 px.
        popupWindow.setHeight((int)(250 * displayDensity));
        // 设置弹窗的位置为屏幕底部
        popupWindow.showAtLocation(chooseClassTxt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 监听菜单的每个项被选择时的事件
        classLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean flag and the visible checkbox are flipped together. The bean flag is
                // what ok_btn and saveClassHomeWork read, and the checkbox only shows it.
                ClassBean ClassBean = classList.get(position);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                checkBox.setChecked(!ClassBean.isIschecked());
                ClassBean.setIschecked(!ClassBean.isIschecked());

            }
        });
    }





    /**
     * 提交作业
     */
    private void submitHomeWork(){

        // Needs makeWorkJBeans and fileList to have been filled by one of the save builders just
        // before. A non-cancelable progress dialog blocks the screen until onFinished.
        final ProgressDialog progressDialog5;
        progressDialog5 = new ProgressDialog(this);
        progressDialog5.setMessage("正在保存作业");
        progressDialog5.setCanceledOnTouchOutside(false);
        progressDialog5.setCancelable(false);
        progressDialog5.show();
        String url = APIUtils.getPracticeMakeWorkTea(getApplicationContext());
        String json = new Gson().toJson(makeWorkJBeans);
        System.out.println("参数 --json-------"+json);
        RequestParams params = new RequestParams(url);
        // Multipart is needed because real files travel next to the "json" text part.
        params.setMultipart(true);
        params.addBodyParameter("json", json);
        // All files share the part name "file" and are added in fileList order. The JSON links to
        // them only through the file names set in the PracticeHomeworkFile and PracticeTaskFile
        // entries.
        for (File file:fileList){
            params.addBodyParameter("file", file);
        }
        x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String o) {
                System.out.println("提交作业-------"+o);
                CommonBean classJBeans = JsonUtils.jsonToJavaBean(o,CommonBean.class);
                // The screen closes only on code "200". Any other code shows the server's msg, and
                // the user stays on the screen to try again.
                if (TextUtils.equals("200",classJBeans.code)){
                    finish();
                    Toast.makeText(getApplicationContext(),"布置作业成功",Toast.LENGTH_SHORT).show();
                }else {
                    AlerterUtils.showAlerter(MakeWorkActivity.this, classJBeans.msg,"", R.color.red);
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or HTTP failures only show a generic alert; the entered data stays on
                // screen.
                AlerterUtils.showAlerter(MakeWorkActivity.this, "服务器错误","", R.color.red);
            }
            @Override
            public void onCancelled(CancelledException e) {

            }
            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the progress dialog is always
                // dismissed here.
                progressDialog5.dismiss();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows the integer percent sent. For example, current 512 and total 2048 give 512
                // * 100 / 2048 = 25, shown as "正在保存作业 25%".
                progressDialog5.setMessage("正在保存作业 "+current * 100 / total + "%");
                System.out.println("提交作业-----total/current--"+current+"/"+total);
            }
        });
    }

    /**
     * Created once on the first target choice and bound to groupsIdList itself. Later changes to
     * that list appear after a notify call.
     */
    private WorkObjectAdapter objectAdapter;
    /**
     * 布置对象数据
     * @param isGroups true:分组布置，false:学生班级布置
     */
    private void setWorkObjectData(boolean isGroups){
        // The first call creates and attaches the adapter. Later calls only switch its
        // group/non-group display and redraw all rows.
        if (objectAdapter == null){
            objectAdapter = new WorkObjectAdapter(groupsIdList,getApplicationContext());
            objectAdapter.setOnclickListener(this);
            objectAdapter.isGroups(isGroups);
            workObjectRecyclerView.setAdapter(objectAdapter);
        }else {
            objectAdapter.isGroups(isGroups);
            objectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存班级作业
     */
    private void saveClassHomeWork(){
        // Validation runs in this order: name, then class selection, then end time. Each check
        // shows an alert and returns without sending. Because practiceHomeworkFiles and fileList
        // are rebuilt from scratch on every call, an early return leaves nothing stale for the
        // next try.
        String workName;
        String workDescrip;
        // Appending "" turns the Editable into a String, so an empty field gives "" rather than
        // null.
        workName = workNameTxt.getText()+"";
        if (TextUtils.isEmpty(workName)){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能为空","", R.color.red);
            return;
        }else if (workName.length()>10){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能超过10个字","", R.color.red);
            return;
        }
        workDescrip = workExplainTxt.getText()+"";
        //设置作业模板文件
        practiceHomeworkFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        // Each image becomes a file entry of type "9606003" holding only the file name, and the
        // File itself goes into fileList. Videos below use "9606001" and the recorded audio uses
        // "9606002".
        for (LocalMedia localMedia:selectImgList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606003");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("图片名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        for (LocalMedia localMedia:selectVideoList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606001");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("视频的名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        // The audio is added only while a recording is kept; the delete button sets voicePath back
        // to null.
        if (!TextUtils.isEmpty(voicePath)){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(voicePath);
            practiceHomeworkFile.setFileType("9606002");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("音频的名字-----" + file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }

        //作业模板形式
        practiceHomeworkForms = new ArrayList<>();
        // Adds one form per checked type, using the id at the same index. With video and text
        // checked, this adds 9605001 and 9605004.
        for (int i=0;i<workTypeChooseArry.length;i++){
            if (workTypeChooseArry[i]){
                PracticeHomeworkForm practiceHomeworkForm = new PracticeHomeworkForm();
                practiceHomeworkForm.setFormType(workTypeValue[i]);
                practiceHomeworkForms.add(practiceHomeworkForm);
            }
        }
        //如果模板形式没有选择默认添加全部类型
        if (practiceHomeworkForms.size() == 0){
            for (int formId :workTypeValue){
                PracticeHomeworkForm practiceHomeworkForm = new PracticeHomeworkForm();
                practiceHomeworkForm.setFormType(formId);
                practiceHomeworkForms.add(practiceHomeworkForm);
            }
        }
        classOrCourseId = new ArrayList<>();
        // Collects the ids of the classes checked in the class popup, read from the ClassBean
        // flags rather than from groupsIdList.
        for (ClassBean classBean:classList){
            if (classBean.isIschecked()){
                classOrCourseId.add(classBean.getClassOrCourseId());
            }
        }
        if (classOrCourseId.size() == 0){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "请选择班级","", R.color.red);
            return;
        }

        String endTime;//截止时间
        //作业截止时间
        endTime = endTimeTxt.getText()+"";
        if (TextUtils.isEmpty(endTime)){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "请选择截止时间","", R.color.red);
            return;
        }

        makeWorkJBeans = new MakeWorkJBeans();
        makeWorkJBeans.setEndTime(endTime);
        makeWorkJBeans.setWorkSubject(workSubject);
        makeWorkJBeans.setClassOrCourseId(classOrCourseId);
        //获取创建者id
        String personId= CommonUtil.getPersonId(getApplicationContext());
        // personId must be a decimal integer string, otherwise Integer.valueOf throws
        // NumberFormatException.
        makeWorkJBeans.setCreatePersonId(Integer.valueOf(personId));
        makeWorkJBeans.setWorkName(workName);
        makeWorkJBeans.setWorkDescrip(workDescrip);
        makeWorkJBeans.setPracticeHomeworkFiles(practiceHomeworkFiles);
        makeWorkJBeans.setPracticeHomeworkForms(practiceHomeworkForms);

        submitHomeWork();
    }

    /**
     * 保存个人作业
     */
    private void savePersonHomeWork(){
        String workName;
        String workDescrip;
        workName = workNameTxt.getText()+"";
        if (TextUtils.isEmpty(workName)){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能为空","", R.color.red);
            return;
        }else if (workName.length()>10){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能超过10个字","", R.color.red);
            return;
        }
        workDescrip = workExplainTxt.getText()+"";
        //设置作业模板文件
        practiceHomeworkFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        for (LocalMedia localMedia:selectImgList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606003");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("图片名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        for (LocalMedia localMedia:selectVideoList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606001");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("视频的名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        if (!TextUtils.isEmpty(voicePath)){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(voicePath);
            practiceHomeworkFile.setFileType("9606002");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("音频的名字-----" + file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }

        //作业模板形式
        practiceHomeworkForms = new ArrayList<>();
        for (int i=0;i<workTypeChooseArry.length;i++){
            if (workTypeChooseArry[i]){
                PracticeHomeworkForm practiceHomeworkForm = new PracticeHomeworkForm();
                practiceHomeworkForm.setFormType(workTypeValue[i]);
                practiceHomeworkForms.add(practiceHomeworkForm);
            }
        }
        //如果模板形式没有选择默认添加全部类型
        if (practiceHomeworkForms.size() == 0){
            for (int formId :workTypeValue){
                PracticeHomeworkForm practiceHomeworkForm = new PracticeHomeworkForm();
                practiceHomeworkForm.setFormType(formId);
                practiceHomeworkForms.add(practiceHomeworkForm);
            }
        }
        stuId = new ArrayList<>();
        // Every row is taken as a chosen student, using its getId value.
        for (WorkObjectBean workObjectBean:groupsIdList){
            stuId.add(workObjectBean.getId());
        }
        if (stuId.size() == 0){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "请选择学生","", R.color.red);
            return;
        }
        classOrCourseId = new ArrayList<>();
        // classId is set by the Choose_Person_Code result and cleared by a group choice.
        classOrCourseId.add(classId);

        String endTime;//截止时间
        //作业截止时间
        endTime = endTimeTxt.getText()+"";
        if (TextUtils.isEmpty(endTime)){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "请选择截止时间","", R.color.red);
            return;
        }

        makeWorkJBeans = new MakeWorkJBeans();
        makeWorkJBeans.setEndTime(endTime);
        // Person mode is the only one that sets stuIds.
        makeWorkJBeans.setStuIds(stuId);
        makeWorkJBeans.setWorkSubject(workSubject);
        makeWorkJBeans.setClassOrCourseId(classOrCourseId);
        //获取创建者id
        String personId= CommonUtil.getPersonId(getApplicationContext());
        makeWorkJBeans.setCreatePersonId(Integer.valueOf(personId));
        makeWorkJBeans.setWorkName(workName);
        makeWorkJBeans.setWorkDescrip(workDescrip);
        makeWorkJBeans.setPracticeHomeworkFiles(practiceHomeworkFiles);
        makeWorkJBeans.setPracticeHomeworkForms(practiceHomeworkForms);

        submitHomeWork();
    }

    /**
     * 保存分组作业
     */
    private void saveGroupHomeWork(){
        String workName;
        String workDescrip;

        // Counts tasks with no name, which is how an un-edited placeholder PracticeTask is
        // recognised.
        int noAddTaskCount =0;//未添加任务数量
        for (PracticeTask practiceTask:practiceTasks){
            if (TextUtils.isEmpty(practiceTask.getTaskName())){
                noAddTaskCount ++ ;
            }
        }
        // With 3 groups and a named task on one of them, noAddTaskCount is 2, which is neither 0
        // nor 3, so saving is refused.
        if (noAddTaskCount != 0 && practiceTasks.size() != noAddTaskCount){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "必须全部添加分组任务或者全部不添加","", R.color.red);
            return;
        }

        workName = workNameTxt.getText()+"";
        if (TextUtils.isEmpty(workName)){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能为空","", R.color.red);
            return;
        }else if (workName.length()>10){
            AlerterUtils.showAlerter(MakeWorkActivity.this, "作业名字不能超过10个字","", R.color.red);
            return;
        }
        workDescrip = workExplainTxt.getText()+"";
        //设置作业模板文件
        practiceHomeworkFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        for (LocalMedia localMedia:selectImgList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606003");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("图片名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        for (LocalMedia localMedia:selectVideoList){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(localMedia.getPath());
            practiceHomeworkFile.setFileType("9606001");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("视频的名字-----"+file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }
        if (!TextUtils.isEmpty(voicePath)){
            PracticeHomeworkFile practiceHomeworkFile = new PracticeHomeworkFile();
            File file = new File(voicePath);
            practiceHomeworkFile.setFileType("9606002");
            practiceHomeworkFile.setFilePath(file.getName());
            System.out.println("音频的名字-----" + file.getName());
            fileList.add(file);
            practiceHomeworkFiles.add(practiceHomeworkFile);
        }


        //作业模板形式
        practiceHomeworkForms = new ArrayList<>();
        // Unlike the class and person builders, this adds all four form ids whatever is checked.
        // The checked choice is applied to the merged task's forms below.
        for (int i=0;i<workTypeChooseArry.length;i++){
                PracticeHomeworkForm practiceHomeworkForm = new PracticeHomeworkForm();
                practiceHomeworkForm.setFormType(workTypeValue[i]);
                practiceHomeworkForms.add(practiceHomeworkForm);
        }

        // With no task added this is the end time chosen on this screen. Otherwise it becomes the
        // latest of the task end times.
        String endTime = null;//作业截止时间
        List<PracticeTask> submitTasks = practiceTasks;

        // True when no group has a task, including the case of no groups at all. All groups then
        // share one task built from the screen's own name, description, forms, media and end time.
        if (practiceTasks.size() == noAddTaskCount){//一组任务
            PracticeTask practiceTask = new PracticeTask();
            List<PracticeGroup> practiceGroups = new ArrayList<>();
            // Every group id of every row goes into the one merged task. For example, rows with
            // ids [a,b] and [c] give three PracticeGroup entries.
            for (WorkObjectBean workObjectBean:groupsIdList){
                for (String groupId:workObjectBean.getGroupIds()){
                    PracticeGroup practiceGroup = new PracticeGroup();
                    practiceGroup.setGroupIdStr(groupId);
                    practiceGroups.add(practiceGroup);
                }
            }
            practiceTask.setPracticeGroups(practiceGroups);

            List<PracticeTaskForm> practiceTaskForms = new ArrayList<>();
            for (int i=0;i<workTypeChooseArry.length;i++){
                if (workTypeChooseArry[i]){
                    PracticeTaskForm practiceTaskForm = new PracticeTaskForm();
                    practiceTaskForm.setFormType(workTypeValue[i]);
                    practiceTaskForms.add(practiceTaskForm);
                }
            }
            practiceTask.setPracticeTaskForms(practiceTaskForms);
            //设置文件
            List<PracticeTaskFile> practiceTaskFiles = new ArrayList<>();
            // Only names are recorded here. The files themselves were already added to fileList by
            // the homework-level loops above, so they are not uploaded twice.
            for (LocalMedia localMedia:selectImgList){
                PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                File file = new File(localMedia.getPath());
                practiceTaskFile.setFileType(9606003);
                practiceTaskFile.setFilePath(file.getName());
                practiceTaskFiles.add(practiceTaskFile);
            }
            for (LocalMedia localMedia:selectVideoList){
                PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                File file = new File(localMedia.getPath());
                practiceTaskFile.setFileType(9606001);
                practiceTaskFile.setFilePath(file.getName());
                System.out.println("视频的名字-----"+file.getName());
                practiceTaskFiles.add(practiceTaskFile);
            }
            if (!TextUtils.isEmpty(voicePath)){
                PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                File file = new File(voicePath);
                practiceTaskFile.setFileType(9606002);
                practiceTaskFile.setFilePath(file.getName());
                practiceTaskFiles.add(practiceTaskFile);
            }
            practiceTask.setPracticeTaskFiles(practiceTaskFiles);
            practiceTask.setTaskDescrip(workDescrip);
            // endTimeLayout is hidden in group mode, so this text is whatever an earlier class or
            // person choice left, or empty. Empty is turned into null.
            String taskEndTime = endTimeTxt.getText()+"";
            taskEndTime = TextUtils.isEmpty(taskEndTime)?null:endTimeTxt.getText()+"";
            practiceTask.setEndTime(taskEndTime);
            endTime = taskEndTime;
            practiceTask.setTaskName(workName);

            // Only the single merged task is sent. practiceTasks keeps its per-group placeholders,
            // so it still lines up one to one with groupsIdList and the media lists.
            submitTasks = new ArrayList<>();
            submitTasks.add(practiceTask);
        }else {
            // Relies on practiceTasks, the three media lists and groupsIdList sharing indexes. The
            // task at index i belongs to the group row at index i.
            for (int i=0;i<practiceTasks.size();i++){
                List<PracticeTaskFile> practiceTaskFiles = new ArrayList<>();
                // Keeps the latest task end time by String.compareTo. For same-width
                // year-month-day strings this matches date order: two strings that differ only in
                // the day, 05 then 12, leave the 12 one in endTime.
                if (TextUtils.isEmpty(endTime)){
                    endTime = practiceTasks.get(i).getEndTime();
                }else if (endTime.compareTo(practiceTasks.get(i).getEndTime())<0){
                    endTime = practiceTasks.get(i).getEndTime();
                }
                for (LocalMedia localMedia:taskPhotolistList.get(i)){
                    PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                    File file = new File(localMedia.getPath());
                    practiceTaskFile.setFilePath(file.getName());
                    practiceTaskFile.setFileType(9606003);
                    practiceTaskFiles.add(practiceTaskFile);
                    // Per-task files are appended after the homework-level files, so one upload
                    // carries both. The JSON tells them apart only by which file list names them.
                    fileList.add(file);
                }
                for (LocalMedia localMedia:taskVideolistList.get(i)){
                    PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                    File file = new File(localMedia.getPath());
                    practiceTaskFile.setFilePath(file.getName());
                    practiceTaskFile.setFileType(9606001);
                    practiceTaskFiles.add(practiceTaskFile);
                    fileList.add(file);
                }
                for (LocalMedia localMedia:taskAudiolistList.get(i)){
                    PracticeTaskFile practiceTaskFile = new PracticeTaskFile();
                    File file = new File(localMedia.getPath());
                    practiceTaskFile.setFilePath(file.getName());
                    practiceTaskFile.setFileType(9606002);
                    practiceTaskFiles.add(practiceTaskFile);
                    fileList.add(file);
                }
                List<PracticeGroup> practiceGroups = new ArrayList<>();
                for (String groupId:groupsIdList.get(i).getGroupIds()){
                    PracticeGroup practiceGroup = new PracticeGroup();
                    practiceGroup.setGroupIdStr(groupId);
                    practiceGroups.add(practiceGroup);
                }
                // The filled objects stay in practiceTasks, which is the list sent as submitTasks
                // in this branch.
                practiceTasks.get(i).setPracticeTaskFiles(practiceTaskFiles);
                practiceTasks.get(i).setPracticeGroups(practiceGroups);
            }
        }
        classOrCourseId = new ArrayList<>();
        // groupClassId is fixed by the first group choice, and every later group must come from
        // that class.
        classOrCourseId.add(groupClassId);

        makeWorkJBeans = new MakeWorkJBeans();
        makeWorkJBeans.setEndTime(endTime);
        makeWorkJBeans.setWorkSubject(workSubject);
        makeWorkJBeans.setClassOrCourseId(classOrCourseId);
        //获取创建者id
        String personId= CommonUtil.getPersonId(getApplicationContext());
        makeWorkJBeans.setCreatePersonId(Integer.valueOf(personId));
        makeWorkJBeans.setWorkName(workName);
        makeWorkJBeans.setWorkDescrip(workDescrip);
        makeWorkJBeans.setPracticeHomeworkFiles(practiceHomeworkFiles);
        makeWorkJBeans.setPracticeHomeworkForms(practiceHomeworkForms);
        makeWorkJBeans.setPracticeTasks(submitTasks);
        submitHomeWork();
    }

    private void saveHomeWork(){
        // Dispatches on the target mode set by the last class, person or group choice. Any other
        // value, including the initial 0, only shows an alert.
        if (workSubject == 9603001){//班级作业
            saveClassHomeWork();
        }else if (workSubject == 9603003){//个人作业
            savePersonHomeWork();
        }else if (workSubject == 9603002){//分组作业
            saveGroupHomeWork();
        }else {
            AlerterUtils.showAlerter(MakeWorkActivity.this, "请选择作业布置对象","", R.color.red);
        }
    }


    /**
     * classId comes from the person picker and groupClassId from the first group choice. Each mode
     * switch nulls the other one, and removing the last group clears both.
     */
    private  String classId;//选择个人班级id
    private  String groupClassId;//分组作业班级id
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_audio_txt:
                // The recorder receives the description field and this activity as its callback. A
                // finished recording arrives in recordCallback, which stores the path and shows
                // the audio row.
                RecordMP3Util recordMP3Util = new RecordMP3Util(this,workExplainTxt,this);
                recordMP3Util.showRecorDialog();
                break;
            case R.id.audio_layout://播放
                // Plays whatever voicePath holds. The row is only visible after a recording, so a
                // path is normally present.
                PlayMp3Utils.getInstance().init(this,view).playMP3(voicePath);
                break;
            case R.id.audio_delete_img://删除录音文件
                // Only the reference is dropped, so the next save leaves the audio out.
                voicePath = null;
                audioLayout.setVisibility(View.GONE);
                break;
            case R.id.choose_person_txt:
                startActivityForResult(new Intent(MakeWorkActivity.this,ChoosePersonsTreeActivity.class),Choose_Person_Code);
                break;
            case R.id.choose_group_txt:
                startActivityForResult(new Intent(MakeWorkActivity.this,ChooseGroupsTreeActivity.class),Choose_Group_Code);
                break;
            case R.id.make_work_choose_class_txt:
                showClassDialog();
                break;
            case R.id.choose_end_time_txt://选择时间
                showDatePickerDialog();
                break;
            case R.id.make_work_type_txt://提交类型
                showWorkTypeDialog();
                break;
            case R.id.make_work_add_video_txt: {//添加视频
                ImageAndVideoChoiceUtils videoChoiceUtils = ImageAndVideoChoiceUtils.create(this);
                videoChoiceUtils.setCamera(true);
                videoChoiceUtils.setChooseMode(true);
                // selectVideoList is passed so the picker can start from the current selection.
                // The case for code 189 in onActivityResult is where a returned list replaces it.
                videoChoiceUtils.setSelectVideoList(selectVideoList);
                videoChoiceUtils.goToChooseVideoAndCamera(1);
                break;
            }
            case R.id.make_work_addimg_txt: {//添加图片
                ImageAndVideoChoiceUtils imgChoiceUtils = ImageAndVideoChoiceUtils.create(this);
                imgChoiceUtils.setCamera(true);
                imgChoiceUtils.setChooseMode(true);
                imgChoiceUtils.setSelectImgList(selectImgList);
                // Allows up to 8 images, the same cap as the image grid. The case for code 188 in
                // onActivityResult is where the returned list replaces selectImgList.
                imgChoiceUtils.goToChoosePhotoAndTake(8);
                break;
            }
            case R.id.make_work_save_txt://保存
                saveHomeWork();
                break;
            case R.id.cancle_btn:
                popupWindow.dismiss();
                break;
            case R.id.ok_btn:
                // With no class list loaded, OK only closes the popup and the target mode stays
                // unchanged.
                if (classList == null) {
                    popupWindow.dismiss();
                    break;
                }
                // Switches to class mode. groupClassId is cleared so that a later group choice can
                // pick any class.
                workSubject = 9603001;
                groupClassId = null;
                endTimeLayout.setVisibility(View.VISIBLE);
                workFormatLayout.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                // The target rows are rebuilt from the checked classes, and any earlier person or
                // group rows are dropped with their group tasks.
                groupsIdList.clear();
                practiceTasks = null;
                for (ClassBean classBean : classList) {
                    if (classBean.isIschecked()) {
                        WorkObjectBean workObjectBean = new WorkObjectBean();
                        workObjectBean.setName(classBean.getClassOrCoursename());
                        groupsIdList.add(workObjectBean);
                    }
                }
                setWorkObjectData(false);
                break;
            default:
                break;
        }
    }
    
    //时间选择
    private void showDatePickerDialog(){
        //得到系统当前日期，作为DatePickerDialog默认显示日期
        Calendar calendar=Calendar.getInstance();
        //新建DatePickerDialog实例，并把他当前的日期信息传给DatePickerDialog
        DatePickerDialog dialog=new DatePickerDialog(MakeWorkActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so 1 is added and both parts are zero-padded. For
                // example, month 0 and day 5 give "-01-05" after the year.
                endTimeTxt.setText(year+"-"+String.format("%02d", month+1)+"-"+String.format("%02d", dayOfMonth));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
        dialog.show();
    }

    /**
     * Returns false and alerts when any group id of the first returned row is already in a listed
     * row. For example, existing [a,b] against new [b,c] finds b. If a listed row has no group
     * ids, the list holds class or student rows, so it is cleared and the check passes.
     */
    private boolean checkGroupIdsIsRepeat(List<WorkObjectBean> groupsId){

        // Only the first returned row's group ids are compared.
        List<String> newGroupsIds = groupsId.get(0).getGroupIds();
        if (groupsIdList.size() > 0){

            for (WorkObjectBean workObjectBean:groupsIdList){
                List<String> groupIds = workObjectBean.getGroupIds();
                if (groupIds != null && groupIds.size() > 0){
                    for (String newId:newGroupsIds){//遍历新分组id
                        if (groupIds.contains(newId)){
                            AlerterUtils.showAlerter(MakeWorkActivity.this, "新选择分组和已选择的分组有重复","", R.color.red);
                            return false;
                        }
                    }
                }else {
                    // 已选的不是分组，清空后不再遍历
                    groupsIdList.clear();
                    // The break must follow clear() at once, because the for-each iterator would
                    // throw ConcurrentModificationException on its next step over the changed
                    // list.
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored and all state is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Choose_Group_Code://分组
                    // Group mode hides the end-time and form layouts; end times and forms come
                    // from the per-group tasks instead.
                    workSubject = 9603002;
                     classId = null;
                    endTimeLayout.setVisibility(View.GONE);
                    workFormatLayout.setVisibility(View.GONE);
                    // The first group choice fixes the class. A later choice from a different
                    // class is refused before anything is added.
                    if (TextUtils.isEmpty(groupClassId)){
                        groupClassId = data.getStringExtra(Class_Course_Id);
                    }else {
                        if (!TextUtils.equals(groupClassId,data.getStringExtra(Class_Course_Id))){
                            AlerterUtils.showAlerter(MakeWorkActivity.this, "不能选择不同班级的分组","", R.color.red);
                            return;
                        }
                    }
                    if (!checkGroupIdsIsRepeat((ArrayList<WorkObjectBean>)data.getSerializableExtra(Groups_Id))){
                        return;
                    }
                    // Groups are appended to the rows already listed, unlike a person choice,
                    // which replaces them.
                    groupsIdList.addAll((ArrayList<WorkObjectBean>)data.getSerializableExtra(Groups_Id));

                    setWorkObjectData(true);

                    //初始化任务集合
                    if (practiceTasks == null){
                        // The task and media lists are created lazily on a group choice and
                        // dropped by a class or person choice, so they are null in those modes.
                        practiceTasks = new ArrayList<>();
                        taskAudiolistList = new ArrayList<>();
                        taskPhotolistList = new ArrayList<>();
                        taskVideolistList = new ArrayList<>();
                    }
                    //添加任务
                    practiceTasks.add(new PracticeTask());
                    taskAudiolistList.add(new ArrayList<LocalMedia>());
                    taskPhotolistList.add(new ArrayList<LocalMedia>());
                    taskVideolistList.add(new ArrayList<LocalMedia>());
                    System.out.println("选择分组------"+classId);
                    Intent intent = new Intent(MakeWorkActivity.this,AddGroupTaskActivity.class);
                    intent.putExtra(Group_Task,practiceTasks.get(practiceTasks.size()-1));
                    intent.putExtra(Group_Task_Position,practiceTasks.size()-1);
                    intent.putExtra(Groups_Names,groupsIdList.get(practiceTasks.size()-1).getName());
                    intent.putParcelableArrayListExtra(Group_Task_Photo,taskPhotolistList.get(practiceTasks.size()-1));
                    intent.putParcelableArrayListExtra(Group_Task_Video,taskVideolistList.get(practiceTasks.size()-1));
                    intent.putParcelableArrayListExtra(Group_Task_Audio,taskAudiolistList.get(practiceTasks.size()-1));
                    startActivityForResult(intent,Add_Group_Task_Code);
                    break;
                case Choose_Person_Code://个人
                    // Switches to person mode and shows the end-time and form layouts again.
                    workSubject = 9603003;
                    groupClassId = null;
                    endTimeLayout.setVisibility(View.VISIBLE);
                    workFormatLayout.setVisibility(View.VISIBLE);
                    classId = data.getStringExtra(Class_Course_Id);
                    // A person choice replaces the list wholesale instead of appending like
                    // groups, and drops the group tasks.
                    groupsIdList.clear();
                    practiceTasks = null;
                    groupsIdList.addAll((ArrayList<WorkObjectBean>)data.getSerializableExtra(Groups_Id));

                    setWorkObjectData(false);
                    break;
                case Add_Group_Task_Code://选择分组后的编辑
                    // The editor returns the index it was opened with; 0 is used if the extra is
                    // absent.
                    int position = data.getIntExtra(Group_Task_Position,0);
                    // The returned task and media lists replace the slot at that index, keeping
                    // all four lists aligned with groupsIdList.
                    practiceTasks.set(position,(PracticeTask) data.getSerializableExtra(Group_Task));
                    taskVideolistList.set(position,data.<LocalMedia>getParcelableArrayListExtra(Group_Task_Video));
                    taskPhotolistList.set(position,data.<LocalMedia>getParcelableArrayListExtra(Group_Task_Photo));
                    taskAudiolistList.set(position,data.<LocalMedia>getParcelableArrayListExtra(Group_Task_Audio));
                    // The row is flagged as having a task, and the adapter is redrawn to show it.
                    groupsIdList.get(position).setAddTask(true);
                    objectAdapter.notifyDataSetChanged();
                    break;
                case 188:
                    // The picker's result replaces the list object. The adapter gets the new
                    // reference, and the preview click handler reads the field, so both see the
                    // new list.
                    selectImgList = PictureSelector.obtainMultipleResult(data);
                    gridAdapter.setList(selectImgList);
                    gridAdapter.notifyDataSetChanged();
                    break;
                case 189:
                    // The same replacement as for code 188, applied to the video list and grid.
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择图片点击事件
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        //打开预览
        Intent intentPreview = new Intent(MakeWorkActivity.this, ImagePreviewDelActivity.class);
        //注意，这里的images需要在开始选择图片的地方进行保存，这个list列表是之前所有选中的列表
        intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
        intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
        startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        switch (view.getId()){
            case R.id.del_item_img:
                // In class mode the row holds only the class name, so the class of that name is
                // unchecked.
                if (workSubject == 9603001){
                    for (ClassBean classBean : classList) {
                        if (TextUtils.equals(classBean.getClassOrCoursename(), groupsIdList.get(position).getName())) {
                            classBean.setIschecked(false);
                        }
                    }
                }else if (workSubject == 9603002){
                    // In group mode the four parallel lists lose the same index so they stay
                    // aligned. When the last group goes, both class locks are cleared and groups
                    // of any class can be chosen again.
                    practiceTasks.remove(position);
                    taskPhotolistList.remove(position);
                    taskVideolistList.remove(position);
                    taskAudiolistList.remove(position);
                    if (practiceTasks.size() == 0){
                        classId = null;
                        groupClassId = null;
                    }
                }
                // The row is removed last because the class branch above still reads
                // groupsIdList.get(position).
                groupsIdList.remove(position);
                objectAdapter.notifyItemRemoved(position);

                break;
            case R.id.add_task_item_txt:// 分组添加作业任务
                // Reopens the task editor with the saved task and media lists for this row. Its
                // result goes through the Add_Group_Task_Code case, which stores them back at the
                // same index.
                Intent intent = new Intent(MakeWorkActivity.this,AddGroupTaskActivity.class);
                intent.putExtra(Group_Task,practiceTasks.get(position));
                intent.putExtra(Group_Task_Position,position);
                intent.putExtra(Groups_Names,groupsIdList.get(position).getName());
                intent.putParcelableArrayListExtra(Group_Task_Photo,taskPhotolistList.get(position));
                intent.putParcelableArrayListExtra(Group_Task_Video,taskVideolistList.get(position));
                intent.putParcelableArrayListExtra(Group_Task_Audio,taskAudiolistList.get(position));
                startActivityForResult(intent,Add_Group_Task_Code);
                break;
            default:
                break;
        }
    }

    @Override
    public void recordCallback(String voicePath, String timeStr) {
        this.voicePath = voicePath;
        audioLayout.setVisibility(View.VISIBLE);
        // The path is also stored as the row's tag, while playback in onClick reads voicePath.
        audioLayout.setTag(voicePath);
        audioTimeTxt.setText(timeStr);
    }
}
