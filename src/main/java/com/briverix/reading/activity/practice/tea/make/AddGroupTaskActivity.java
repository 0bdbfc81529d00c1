/*
 * Edits one group practice task handed in through intent extras and sends the edited task, with
 * its photo, video and audio lists, back to the caller as the activity result. onCreate reads the
 * extras, initView binds the widgets, initData fills them and marks the allowed submission forms,
 * and the two grid setups show the media lists. Every view click goes through onClick, which opens
 * the media choosers, the date picker, the form dialog, the recorder, audio playback or save.
 * Chooser results come back in onActivityResult and replace the matching list, and a finished
 * recording arrives in recordCallback. saveGroupTask checks the name and end time, rebuilds the
 * form list from workTypeChooseArry, and returns everything under the same extra keys it was
 * opened with.
 */
package com.briverix.reading.activity.practice.tea.make;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeTask;
import com.briverix.reading.activity.practice.tea.make.bean.PracticeTaskForm;
import com.briverix.reading.adapter.GridImageAdapter;
import com.briverix.reading.myInterface.Mp3RecordCallback;
import com.briverix.reading.myView.FullyGridLayoutManager;
import com.briverix.reading.myView.SelectDialog;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.ImageAndVideoChoiceUtils;
import com.briverix.reading.util.PlayMp3Utils;
import com.briverix.reading.util.RecordMP3Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the click listener for all its own buttons and as the callback the recorder reports
 * finished recordings to.
 */
public class AddGroupTaskActivity extends AppCompatActivity implements View.OnClickListener , Mp3RecordCallback {

    private RecyclerView makeWorkImgRecycler;
    private GridImageAdapter gridAdapter;
    private RecyclerView makeWorkVideoRecycler;
    private GridImageAdapter gridVideoAdapter;
    private TextView endTimeTxt , chooseTimeTxt, chooseFormatTxt,saveWorkTxt, addVideoTxt, addPhotoTxt, addAudioTxt;
    private EditText groupsNameedit, taskNameEdit,taskDescEdit;
    /**
     * Index read from the incoming intent and put back unchanged under the same key in the result;
     * nothing else here reads it.
     */
    private int position;
    private String groupName;
    /**
     * The next three arrays are parallel and indexed together: label i, value i and checked flag i
     * describe one form. The values are not in ascending order, so index 1 pairs with 9605003 and
     * index 2 with 9605002.
     */
    private String[] workTypeitems = new String[]{"视频", "图片","音频","文字"};//作业类型
    private int[] workTypeValue= new int[]{9605001, 9605003, 9605002, 9605004};
    /**
     * This array is handed straight to the multi-choice dialog, so it both seeds the ticks shown
     * there and receives every tick change.
     */
    private boolean[] workTypeChooseArry = new boolean[]{false,false,false,false};
    private PracticeTask practiceTask;
    private ImageView videoTypeImg,voiceTypeImg,picTypeImg,textTypeImg;
    /**
     * Any of these lists can be null when the caller left out that extra; onActivityResult and
     * recordCallback create a list when they find null.
     */
    private ArrayList<LocalMedia> selectImgList,selectVideoList,taskAudioList;
    private ConstraintLayout audioLayout;
    private ImageView audioDeleteImg;
    private TextView audioTimeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_task);
        // Falls back to 0 when the caller passed no position.
        position = getIntent().getIntExtra("groupTaskPosition",0);
        groupName = getIntent().getStringExtra("groupsNames");
        practiceTask = (PracticeTask)getIntent().getSerializableExtra("groupTask");
        selectImgList = getIntent().getParcelableArrayListExtra("groupTaskPhoto");
        selectVideoList = getIntent().getParcelableArrayListExtra("groupTaskVideo");
        taskAudioList = getIntent().getParcelableArrayListExtra("groupTaskAudio");

        // initView must run before initData, which writes into the views it binds; the grid setups
        // then read the lists loaded just above.
        initView();
        initData();
        initSelectPhoto();
        initSelectVideo();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoTypeImg = findViewById(R.id.video_type_img);
        voiceTypeImg = findViewById(R.id.voice_type_img);
        picTypeImg = findViewById(R.id.pic_type_img);
        textTypeImg = findViewById(R.id.text_type_img);
        endTimeTxt = findViewById(R.id.end_time_txt);
        saveWorkTxt = findViewById(R.id.group_task_save_txt);
        saveWorkTxt.setOnClickListener(this);
        groupsNameedit = findViewById(R.id.group_task_groupname_txt);
        taskNameEdit = findViewById(R.id.group_task_name_edit);
        taskDescEdit = findViewById(R.id.group_task_desc_txt);
        chooseTimeTxt = findViewById(R.id.group_task_end_time_txt);
        chooseTimeTxt.setOnClickListener(this);
        chooseFormatTxt = findViewById(R.id.group_task_format_txt);
        chooseFormatTxt.setOnClickListener(this);
        addVideoTxt = findViewById(R.id.group_task_add_video_txt);
        addVideoTxt.setOnClickListener(this);
        addPhotoTxt = findViewById(R.id.group_task_add_photo_txt);
        addPhotoTxt.setOnClickListener(this);
        addAudioTxt = findViewById(R.id.group_task_add_audio_txt);
        addAudioTxt.setOnClickListener(this);
        audioLayout = findViewById(R.id.audio_layout);
        audioLayout.setOnClickListener(this);
        audioDeleteImg = findViewById(R.id.audio_delete_img);
        audioDeleteImg.setOnClickListener(this);
        audioTimeTxt = findViewById(R.id.audio_time_txt);

    }

    private void initData() {
        groupsNameedit.setText(groupName);
        taskNameEdit.setText(practiceTask.getTaskName());
        taskDescEdit.setText(practiceTask.getTaskDescrip());
        endTimeTxt.setText(practiceTask.getEndTime());
        List<PracticeTaskForm> practiceTaskForms = practiceTask.getPracticeTaskForms();
        // Each stored form switches on the flag whose value matches its type; unknown types are
        // skipped. Flags are only ever set true here, so a form absent from the task stays
        // unticked.
        if(null != practiceTaskForms){
            for (PracticeTaskForm practiceTaskForm : practiceTaskForms) {
                if(practiceTaskForm.getFormType() == workTypeValue[0]){
                    workTypeChooseArry[0] = true;
                }else  if(practiceTaskForm.getFormType() == workTypeValue[2]){
                    workTypeChooseArry[2] = true;
                }else  if(practiceTaskForm.getFormType() == workTypeValue[3]){
                    workTypeChooseArry[3] = true;
                }else  if(practiceTaskForm.getFormType() == workTypeValue[1]){
                    workTypeChooseArry[1] = true;
                }
            }
        }

        // Only the first recording in the list is shown and made playable, even if the list holds
        // more than one.
        if(taskAudioList != null && taskAudioList.size()!= 0){
            audioLayout.setVisibility(View.VISIBLE);
            // The tag holds the path of the recording being shown, which is the file played on tap.
            audioLayout.setTag(taskAudioList.get(0).getPath());
        }else{
            audioLayout.setVisibility(View.GONE);
        }

        // Brings the form icons in line with the flags just loaded.
        setWorkType();
    }

    private void initSelectPhoto() {
        makeWorkImgRecycler = findViewById(R.id.make_work_img_recycler);
        // Four columns per row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkImgRecycler.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(this, null);
        gridAdapter.setList(selectImgList);
        // The grid's own add cell is hidden because adding goes through the separate add-photo
        // text, which also caps the chooser at 8.
        gridAdapter.setIsShowAddIcon(false);
        gridAdapter.setSelectMax(8);
        makeWorkImgRecycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // pictureToVideo sorts the item by its type string; the switch handles 1 by
                // opening the image pager at the tapped position and 2 by playing that one video,
                // and any other type is ignored.
                if (selectImgList.size() > 0) {
                    LocalMedia media = selectImgList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this).goToPicturePreview(position, selectImgList);
                            break;
                        case 2:
                            ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this).goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });
        // Asks for storage write permission; if granted, the picker library's cache directory is
        // cleared, and if refused, a toast explains why. Errors and completion are ignored.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(AddGroupTaskActivity.this);
                        } else {
                            Toast.makeText(AddGroupTaskActivity.this,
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
        makeWorkVideoRecycler = findViewById(R.id.make_work_video_recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        makeWorkVideoRecycler.setLayoutManager(manager);
        gridVideoAdapter = new GridImageAdapter(this, null);
        // Same grid setup as for photos, but bound to the video list and the video adapter.
        gridVideoAdapter.setList(selectVideoList);
        gridVideoAdapter.setIsShowAddIcon(false);
        gridVideoAdapter.setSelectMax(8);
        makeWorkVideoRecycler.setAdapter(gridVideoAdapter);
        gridVideoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Same dispatch as the photo grid, applied to the video list.
                if (selectVideoList.size() > 0) {
                    LocalMedia media = selectVideoList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this).goToPicturePreview(position, selectVideoList);
                            break;
                        case 2:
                            // 预览视频
                            ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this).goToVideoPreview(media.getPath());
                            break;
                    }
                }
            }
        });

    }

    /**
     * Builds the selection dialog with the transparent frame style and shows it only while the
     * activity is not finishing; it is returned whether shown or not.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;

    }

    private void showWorkTypeDialog(){
        AlertDialog.Builder multiChoiceDialog = new AlertDialog.Builder(this);
        // Because the live flag array is passed in, each tick changes workTypeChooseArry at once,
        // whichever button later closes the dialog; the icons are refreshed only when the 确定
        // button calls setWorkType.
        multiChoiceDialog.setMultiChoiceItems(workTypeitems, workTypeChooseArry,
                new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                workTypeChooseArry[which] = isChecked;


            }
        });
        multiChoiceDialog.setTitle("选择作业只能提交的形式");
        multiChoiceDialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setWorkType();
            }
        });
        multiChoiceDialog.setPositiveButton("关闭",null);
        multiChoiceDialog.show();
    }

    private void setWorkType() {
        // Icons are matched by value, not by index, so the order of the arrays does not matter;
        // for example i = 1 holds 9605003 and drives picTypeImg.
        for (int i = 0; i < workTypeitems.length; i++) {
            if(workTypeValue[i] == 9605001){
                if(workTypeChooseArry[i] == true){
                    videoTypeImg.setVisibility(View.VISIBLE);
                }else{
                    videoTypeImg.setVisibility(View.GONE);
                }
            } else if(workTypeValue[i] == 9605002){
                if(workTypeChooseArry[i] == true){
                    voiceTypeImg.setVisibility(View.VISIBLE);
                }else{
                    voiceTypeImg.setVisibility(View.GONE);
                }
            } else if(workTypeValue[i] == 9605004){
                if(workTypeChooseArry[i] == true){
                    textTypeImg.setVisibility(View.VISIBLE);
                }else{
                    textTypeImg.setVisibility(View.GONE);
                }
            }else if(workTypeValue[i] == 9605003){
                if(workTypeChooseArry[i] == true){
                    picTypeImg.setVisibility(View.VISIBLE);
                }else{
                    picTypeImg.setVisibility(View.GONE);
                }
            }
        }

    }

    private void showDatePickerDialog() {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so one is added; %02d pads to two digits, so month
                // index 2 and day 7 give "03" and "07" in the year-MM-dd text.
                endTimeTxt.setText(year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Setting the minimum a second before now keeps today selectable while blocking every
        // earlier day.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    private void saveGroupTask() {
        // Appending "" turns the Editable into a String; an empty field gives "", which fails the
        // check below.
        String taskName = taskNameEdit.getText()+"";
        if(TextUtils.isEmpty(taskName)){
            AlerterUtils.showAlerter(this,"任务名不能为空","",R.color.red);
            return;
        }
        // The name is written to the task before the end time is checked, so if that check then
        // fails the task already holds the new name but nothing is returned.
        practiceTask.setTaskName(taskName);

        String endTime = endTimeTxt.getText()+"";
        if(TextUtils.isEmpty(endTime)){
            AlerterUtils.showAlerter(this,"截止时间不能为空","",R.color.red);
            return;
        }
        practiceTask.setEndTime(endTime);

        String desc = taskDescEdit.getText()+"";
        practiceTask.setTaskDescrip(desc);

        // Forms are added in array order, so ticking only the first and last entries yields types
        // 9605001 then 9605004.
        List<PracticeTaskForm> practiceTaskForms = new ArrayList<>();
        for (int i = 0; i < workTypeChooseArry.length; i++) {
            if(workTypeChooseArry[i] == true){
                PracticeTaskForm practiceTaskForm = new PracticeTaskForm();
                practiceTaskForm.setFormType(workTypeValue[i]);
                practiceTaskForms.add(practiceTaskForm);
            }
        }
        // 未选择任何形式时，默认允许全部形式
        if(practiceTaskForms.size() == 0){
            for (int i : workTypeValue) {
                PracticeTaskForm practiceTaskForm = new PracticeTaskForm();
                practiceTaskForm.setFormType(i);
                practiceTaskForms.add(practiceTaskForm);
            }
        }
        practiceTask.setPracticeTaskForms(practiceTaskForms);

        // The keys match the ones onCreate read, so the caller can read the result the same way it
        // built the request.
        Intent intent = new Intent();
        intent.putExtra("groupTaskPosition",position);
        intent.putExtra("groupTask",practiceTask);
        intent.putParcelableArrayListExtra("groupTaskPhoto",selectImgList);
        intent.putParcelableArrayListExtra("groupTaskVideo",selectVideoList);
        intent.putParcelableArrayListExtra("groupTaskAudio",taskAudioList);
        setResult(RESULT_OK,intent);
        finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_task_add_video_txt:
            //视频选择
            ImageAndVideoChoiceUtils imageAndVideoChoiceUtils = ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this);
            imageAndVideoChoiceUtils.setCamera(true);
            imageAndVideoChoiceUtils.setChooseMode(true);
            imageAndVideoChoiceUtils.setSelectVideoList(selectVideoList);
            imageAndVideoChoiceUtils.goToChooseVideoAndCamera(1);
            break;

            case R.id.group_task_add_photo_txt:
            //图片选择
            ImageAndVideoChoiceUtils imageAndVideoChoiceUtils1 = ImageAndVideoChoiceUtils.create(AddGroupTaskActivity.this);
            imageAndVideoChoiceUtils1.setCamera(true);
            imageAndVideoChoiceUtils1.setChooseMode(true);
            imageAndVideoChoiceUtils1.setSelectImgList(selectImgList);
            imageAndVideoChoiceUtils1.goToChoosePhotoAndTake(8);
            break;

            case R.id.group_task_add_audio_txt:
            //录制音频
                RecordMP3Util recordMP3Util = new RecordMP3Util(this, taskDescEdit, this);
                recordMP3Util.showRecorDialog();
            break;

            case R.id.group_task_end_time_txt:
            showDatePickerDialog();
            break;
            case R.id.group_task_format_txt:
            showWorkTypeDialog();
            break;
            case R.id.group_task_save_txt:
            saveGroupTask();
            break;
            case R.id.audio_layout:
                // Plays the file the layout was shown for, held in its tag.
                PlayMp3Utils.getInstance().init(this, view).playMP3((String) view.getTag());
            break;
            case R.id.audio_delete_img:
            // Clears every recording, not just the one shown, and hides the player; the layout's
            // tag keeps the old path.
            taskAudioList.clear();
            audioLayout.setVisibility(View.GONE);
            break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed chooser results are ignored, so the existing lists stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 189://视频选择
                    // The list is emptied and refilled instead of appended to, so the chooser's
                    // result replaces the previous selection; a new list is made only when none
                    // was passed in.
                    if(selectVideoList != null){
                        selectVideoList.clear();
                    }else{
                        selectVideoList = new ArrayList<>();
                    }
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    selectVideoList.addAll(result);
                    // Re-sets the list on the adapter, which covers the case where a new list
                    // object was just created.
                    gridVideoAdapter.setList(selectVideoList);
                    gridVideoAdapter.notifyDataSetChanged();
                    break;
                case 188://图片选择
                    if(selectImgList != null){
                        selectImgList.clear();
                    }else{
                        selectImgList = new ArrayList<>();
                    }
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Debug output of the number of items returned by the photo chooser.
                    System.out.println("CHOOSE_PHOTO_REQUEST_CODE-----size----" + selectList.size());

                    // The photo list is rebuilt the same way as the video list, replacing the
                    // previous selection.
                    selectImgList.addAll(PictureSelector.obtainMultipleResult(data));
                    System.out.println("selectImgList-----size----" + selectImgList.size());
                    gridAdapter.setList(selectImgList);
                    gridAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void recordCallback(String path, String recordTime) {
        // Wraps the recorded file in a LocalMedia marked as mp3 audio so it travels in the result
        // alongside the photo and video items.
        LocalMedia localMedia = new LocalMedia();
        localMedia.setPath(path);
        localMedia.setMimeType(PictureMimeType.ofAudio());
        localMedia.setPictureType("audio/mp3");
        if (taskAudioList == null) {
            taskAudioList = new ArrayList<>();
        }
        // Recordings are appended, so the list can grow past one; the layout, its tag and the
        // duration text always show the latest recording.
        taskAudioList.add(localMedia);
        audioLayout.setVisibility(View.VISIBLE);
        audioLayout.setTag(path);
        audioTimeTxt.setText(recordTime);

    }
}
