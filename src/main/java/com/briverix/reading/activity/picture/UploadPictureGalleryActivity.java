/*
 * Lets a student upload one picture as an artwork, with a name, a category, a guiding teacher and
 * campus, school segment and class details, as a multipart POST. onCreate finds the views, asks
 * the server for the logged-in person's student details to prefill the campus, segment and class
 * fields, and fills the category spinner from InitDataValues.artWorkType. Picker screens report
 * back through onActivityResult, which stores the chosen IDs in fields such as teaId, campusId and
 * className. checkParameter reads those fields before uploadPicture sends them. auditState follows
 * the release switch and is sent as-is.
 */
package com.briverix.reading.activity.picture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.ChooseBean;
import com.briverix.reading.activity.picture.bean.InitDataBean;
import com.briverix.reading.activity.picture.bean.StuInfoBean;
import com.briverix.reading.activity.picture.bean.StuInfoJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.ImageAndVideoChoiceUtils;
import com.briverix.reading.util.ImageCompress;
import com.briverix.reading.util.ImageGlideUtil;
import com.briverix.reading.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 学生上传作品
 */
public class UploadPictureGalleryActivity extends BaseAppCompat implements View.OnClickListener {
    /**
     * 上传按钮
     */
    private TextView uploadPictureUploadTxt;
    private Toolbar toolBar;
    /**
     * 作品名字
     */
    private EditText uploadPictureArtNameEdit;
    /**
     * 作品图片
     */
    private ImageView uploadPictureArtImg;
    /**
     * 作品分类
     */
    private Spinner uploadPictureTypeSpinner;
    //作品分类列表
    private List<InitDataBean> artWorkType;
    //作品分类数组
    private String[] artTypeArr;
    /**
     * 指导美术老师名字
     */
    private TextView uploadPictureTeaTxt;
    /**
     * 学生名字
     */
    private TextView uploadPictureStuTxt;
    /**
     * 校部
     */
    private TextView uploadPictureCampusTxt;
    /**
     * 学部
     */
    private TextView uploadPictureSchoolTxt;
    /**
     * 班级
     */
    private TextView uploadPictureClassTxt;
    /**
     * 是否直接发布
     */
    private SwitchCompat uploadPictureReleaseSwitch;
    /**
     * 指导美术老师选择
     */
    private FrameLayout uploadPictureTeaLayout;
    /**
     * 学生选择
     */
    private FrameLayout uploadPictureStuLayout;

    //选择图片集合
    private List<LocalMedia> selectImgList = new ArrayList<>();

    /**
     * 作品分类id
     */
    private String typeId;

    /**
     * 指导美术老师ID
     */
    private String teaId;

    /**
     * 学生ID
     */
    private String stuId;

    //学生所在校部ID：和校区是同一个字段
    private String campusId;
    //学生所在学部id
    private String schoolSegmentId;
    //班级名字
    private String className;
    //审核状态,上传的时候，只传0或3.0 表示不发布，3表示直接发布
    private String auditState;
    //提交作品人
    private String submitPersonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture_gallery);
        // initView must run first because initStuInfo's callback and initPicTypeData both write
        // into views it looks up, so reordering these calls would hit null view fields.
        initView();
        initStuInfo();
        // Setting the adapter here gives the spinner an initial selection at position 0, so the
        // listener from initView sets typeId to the first category's dId, or to null when only the
        // placeholder entry exists.
        initPicTypeData();
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        // The teacher text and the teacher layout share one case, so tapping either one opens the
        // same teacher picker.
        switch (v.getId()) {
            case R.id.upload_picture_upload_txt:
                //上传
                if (checkParameter()) {
                    //检验数据没问题
                    uploadPicture();
                }
                break;
            case R.id.upload_picture_tea_txt:
            case R.id.upload_picture_tea_layout:
                //选择老师
                Intent intent = new Intent(UploadPictureGalleryActivity.this, ChooseTeaActivity.class);
                // Request code 101 must match the teacher case in onActivityResult, which reads
                // the returned ChooseBean.
                startActivityForResult(intent, 101);
                break;
            case R.id.upload_picture_art_img:
                //作品方面选择
                ImageAndVideoChoiceUtils imageAndVideoChoiceUtils = ImageAndVideoChoiceUtils.create(UploadPictureGalleryActivity.this);
                // The chooser is set to compress, allow the camera and use the given choose mode,
                // and it receives the current selectImgList as its starting selection; its result
                // comes back to onActivityResult under request code 188.
                imageAndVideoChoiceUtils.setCompress(true);
                imageAndVideoChoiceUtils.setCamera(true);
                imageAndVideoChoiceUtils.setChooseMode(true);
                imageAndVideoChoiceUtils.setSelectImgList(selectImgList);
                imageAndVideoChoiceUtils.goToChoosePhotoAndTake(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the earlier choice and its field
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    //选择图片返回
                    selectImgList = PictureSelector.obtainMultipleResult(data);
                    ImageGlideUtil.squareImgFromNetwork(UploadPictureGalleryActivity.this, uploadPictureArtImg, selectImgList.get(0).getCompressPath());
                    break;
                case 101:
                    //选择导师返回
                    ChooseBean infoTea = data.getParcelableExtra("info");
                    teaId = infoTea.personId;
                    uploadPictureTeaTxt.setText(infoTea.name);
                    break;
                case 102:
                    //选择学生返回
                    ChooseBean info = data.getParcelableExtra("info");
                    // A chosen student overwrites the campus, segment and class that initStuInfo
                    // prefilled, so whichever response arrives last decides what is sent.
                    stuId = info.personId;
                    uploadPictureStuTxt.setText(info.name);
                    campusId = info.campusId;
                    uploadPictureCampusTxt.setText(info.campusName);
                    schoolSegmentId = info.schoolSegmentId;
                    uploadPictureSchoolTxt.setText(info.schoolSegmentName);
                    className = info.className;
                    uploadPictureClassTxt.setText(info.className);
                    break;
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //上传按钮
        uploadPictureUploadTxt = (TextView) findViewById(R.id.upload_picture_upload_txt);
        uploadPictureUploadTxt.setOnClickListener(this);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        //设置正常退出
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //作品名字
        uploadPictureArtNameEdit = (EditText) findViewById(R.id.upload_picture_art_name_edit);
        //作品图片
        uploadPictureArtImg = (ImageView) findViewById(R.id.upload_picture_art_img);
        //作品分类
        uploadPictureTypeSpinner = (Spinner) findViewById(R.id.upload_picture_type_spinner);
        uploadPictureTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The size check covers the no-data case, where the spinner shows one placeholder
                // entry but artWorkType is empty or null; typeId then stays null and
                // checkParameter rejects the upload.
                if (artWorkType != null && artWorkType.size() > position) {
                    typeId = artWorkType.get(position).dId;
                } else {
                    typeId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //老师
        uploadPictureTeaTxt = (TextView) findViewById(R.id.upload_picture_tea_txt);
        uploadPictureTeaTxt.setOnClickListener(this);
        //学生
        uploadPictureStuTxt = (TextView) findViewById(R.id.upload_picture_stu_txt);
        //校部
        uploadPictureCampusTxt = (TextView) findViewById(R.id.upload_picture_campus_txt);
        //学部
        uploadPictureSchoolTxt = (TextView) findViewById(R.id.upload_picture_school_txt);
        //班级
        uploadPictureClassTxt = (TextView) findViewById(R.id.upload_picture_class_txt);
        //是否直接发布
        uploadPictureReleaseSwitch = (SwitchCompat) findViewById(R.id.upload_picture_release_switch);
        // This fires only on a change, so auditState is also set from the switch's initial state
        // below. Checked sends "3" (publish directly) and unchecked sends "0" (not
        // published).
        uploadPictureReleaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    auditState = "3";
                } else {
                    auditState = "0";
                }
            }
        });
        auditState = uploadPictureReleaseSwitch.isChecked() ? "3" : "0";
        //老师
        uploadPictureTeaLayout = (FrameLayout) findViewById(R.id.upload_picture_tea_layout);
        uploadPictureTeaLayout.setOnClickListener(this);
        //学生
        uploadPictureStuLayout = (FrameLayout) findViewById(R.id.upload_picture_stu_layout);
        uploadPictureStuLayout.setOnClickListener(this);
        //作品
        uploadPictureArtImg.setOnClickListener(this);

    }

    /**
     * 初始化美术相关分类的数据
     */
    private void initPicTypeData() {
        //创建选择数据源
        artWorkType = InitDataValues.artWorkType;
        // A null or empty category list both lead to a one-entry placeholder array, so the spinner
        // is never given an empty adapter.
        if (artWorkType != null && artWorkType.size() > 0) {
            //有数据
            artTypeArr = new String[artWorkType.size()];
            for (int i = 0; i < artWorkType.size(); i++) {
                artTypeArr[i] = artWorkType.get(i).dName;
            }
        } else {
            //没有数据
            artTypeArr = new String[1];
            artTypeArr[0] = "--没有数据--";
        }
        //设置spinner样式
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, artTypeArr);
        //给spinner设置数据
        uploadPictureTypeSpinner.setAdapter(adapter);
        //设置spinner展开类型
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 核对必要参数信息
     */
    private boolean checkParameter() {
        // The checks run in a fixed order and only the first failing one shows its red alert, so a
        // form with several problems reports one problem per tap.
        if (TextUtils.isEmpty(uploadPictureArtNameEdit.getText())) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "作品名字不能为空", "", R.color.red);
        } else if (uploadPictureArtNameEdit.getText().length() > 10) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "作品名字不能超过10个字", "", R.color.red);
        } else if (TextUtils.isEmpty(teaId)) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选择指导教师", "", R.color.red);
        } else if (TextUtils.isEmpty(typeId)) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选选择作品分类", "", R.color.red);
        } else if (TextUtils.isEmpty(campusId)) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选选择校区", "", R.color.red);
        } else if (TextUtils.isEmpty(className)) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选输入班级", "", R.color.red);
        } else if (TextUtils.isEmpty(schoolSegmentId)) {
            AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选选择学段", "", R.color.red);
        } else {
            // The picture is checked last, so after a successful upload clears selectImgList, the
            // next tap fails here until a new picture is chosen.
            if (selectImgList.size() == 0) {
                AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "请选择作品", "", R.color.red);
            } else {
                return true;
            }
        }
        // Every failing branch falls through to here, so true is returned only from the final
        // else.
        return false;
    }

    /**
     * 初始化学生信息
     */
    private void initStuInfo() {
        //获取学生年级班级等信息,初始化页面
        //封装请求路径
        String path = CommonUrl.getPictureUrl(getApplicationContext()) + "/picturegallery/getStuInfo";
        //创建请求url对象
        RequestParams requestParams = new RequestParams(path);
        //设置请求参数
        requestParams.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        //发送post请求
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The student fields are filled only when the response code passes CommonAPI.isOK;
                // any other code is ignored without an alert, leaving campusId, schoolSegmentId
                // and className empty until a student is picked.
                StuInfoJsonBeans stuInfoBean = JsonUtils.jsonToJavaBean(result, StuInfoJsonBeans.class);
                if (CommonAPI.isOK(stuInfoBean.code)) {//判断是否成功
                    StuInfoBean data = stuInfoBean.data;
                    //学生
                    uploadPictureStuTxt.setText(data.stuName);
                    //校部
                    campusId = data.campusId;
                    uploadPictureCampusTxt.setText(data.campusName);
                    //学部
                    schoolSegmentId = data.schoolSegmentId;
                    uploadPictureSchoolTxt.setText(data.schoolSegmentName);
                    //班级
                    className = data.className;
                    uploadPictureClassTxt.setText(data.className);
                }

            }

            // Load errors are shown to the user. The student fields just stay empty.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only transport or parse errors reported by the HTTP library reach this alert;
                // the empty onCancelled and onFinished add no handling.
                AlerterUtils.showAlerter(UploadPictureGalleryActivity.this, "获取学生信息失败", "", R.color.red);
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
     * 上传作品
     */
    private void uploadPicture() {
        // The dialog is dismissed in both onSuccess and onError, and each callback holds it
        // through the final local.
        final ProgressDialog progressDialog=new ProgressDialog(UploadPictureGalleryActivity.this);
        progressDialog.setMessage("正在上传……");
        //显示
        progressDialog.show();
        //封装请求路径
        String path = CommonUrl.getPictureUrl(getApplicationContext()) + "/picturegallery/updateStu";
        //创建请求url对象
        RequestParams requestParams = new RequestParams(path);
        // Multipart mode is needed for the two File parameters. The original picture goes as
        // imgFile and a Luban-compressed copy as imgThumFile, with the compression called before
        // the request is posted. stuId and submitPersonId are both sent as CommonUtil.getPersonId,
        // not the stuId field set by the student picker.
        requestParams.setMultipart(true);
        //文件
        File file = new File(selectImgList.get(0).getPath());
        //压缩文件后的图片,统一用luban压缩
        File lubanCompressFile = ImageCompress.LubanCompress(UploadPictureGalleryActivity.this, file);
        //设置请求参数
        requestParams.addBodyParameter("imgFile", file);
        //缩略图,注意这里是缩略图，更改key
        requestParams.addBodyParameter("imgThumFile", lubanCompressFile);
        //作品名字
        requestParams.addBodyParameter("workName", uploadPictureArtNameEdit.getText() + "");
        //作品分类
        requestParams.addBodyParameter("pictureType", typeId);
        //校部id
        requestParams.addBodyParameter("schoolzoneId", campusId);
        //班级
        requestParams.addBodyParameter("className", className);
        //学生id
        requestParams.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        //老师id
        requestParams.addBodyParameter("teaId", teaId);
        //学部
        requestParams.addBodyParameter("schoolSegmentId", schoolSegmentId);
        //审核状态
        requestParams.addBodyParameter("auditState", auditState);
        //提交作品人
        requestParams.addBodyParameter("submitPersonId", CommonUtil.getPersonId(getApplicationContext()));
        //上传文件
        x.http().post(requestParams, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //隐藏
                progressDialog.dismiss();
                // The reply is parsed into CommonBean and its code decides between success and the
                // failure alert, which shows that code.
                CommonBean info= JsonUtils.jsonToJavaBean(result,CommonBean.class);
                // On success only the name, the picture and its placeholder image are reset; the
                // teacher, category, student details and auditState stay filled for the next
                // upload.
                if(CommonAPI.isOK(info.code)){
                    //将名字重置
                    uploadPictureArtNameEdit.setText("");
                    //集合重置
                    selectImgList.remove(0);
                    //将添加的重置
                    uploadPictureArtImg.setImageResource(R.drawable.ic_add_img);
                    //上传成功
                    AlerterUtils.showAlerter(UploadPictureGalleryActivity.this,"","上传成功",R.color.blue);
                }else{
                    //上传失败
                    AlerterUtils.showAlerter(UploadPictureGalleryActivity.this,"上传失败，错误码"+info.code,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //隐藏
                progressDialog.dismiss();
                // This alert has no code after its text, unlike the one for a failing server code,
                // because no server reply was parsed on this path.
                AlerterUtils.showAlerter(UploadPictureGalleryActivity.this,"上传失败，错误码","",R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            // The empty onWaiting and onStarted leave the dialog on its initial message until the
            // first onLoading call.
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            // The percentage uses integer arithmetic, for example current 512000 of total 2048000
            // gives 512000*100/2048000 = 25, so the message reads "正在上传……25%".
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //更新进度提示
                progressDialog.setMessage("正在上传……"+current*100/total+"%");
            }
        });
    }
}
