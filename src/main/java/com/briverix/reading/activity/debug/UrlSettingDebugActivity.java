/*
 * Lets a developer override the service base URLs for the study, ice, blog, news and picture
 * groups, and toggle the study and ice debug flags. onCreate binds the views first, then fills
 * each text field with the stored override or, when none is stored, with the URL from the matching
 * string resource. Switch changes are saved immediately, while the text fields are written back
 * only when the save button is pressed. All persistence goes through CommonDebugUtil.
 */
package com.briverix.reading.activity.debug;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.config.CommonUrl;

public class UrlSettingDebugActivity extends Activity {
    //study
    private Switch debugStudySwitch;
    /**
     * These fields are read only in saveData, so edits are lost if the screen is left without
     * pressing save.
     */
    private EditText debugStudyBaseEdit;
    private EditText debugStudyFileEdit;
    private EditText debugStudyImgEdit;
    private EditText debugStudyPracticeEdit;

    private Switch debugIceSwitch;
    private EditText debugIceBaseEdit;
    private EditText debugIceBase2Edit;
    private EditText debugIceCheckEdit;
    private EditText debugBlogBaseEdit;
    private EditText debugBlogUploadEdit;
    private EditText debugNewsEdit;
    private EditText debugPictureBaseEdit;

    private Button debugSaveBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_setting_debug);
        initView();
        // initData must run after initView because it writes into the EditText fields that
        // initView looks up; in the other order they would still be null.
        initData();
    }

    private void initView() {
        debugStudySwitch=(Switch)findViewById(R.id.debug_study_switch);
        //默认为关闭的，需要用户手动去切换
        debugStudySwitch.setChecked(CommonDebugUtil.getStudyDebugOpen(getApplicationContext()));
        // The listener is attached after setChecked so that the initial load does not write the
        // same value back.
        debugStudySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately, independent of the save button.
                CommonDebugUtil.setDebugStudyOpen(isChecked,getApplicationContext());
            }
        });
        debugStudyBaseEdit=(EditText)findViewById(R.id.debug_study_base_edit);
        debugStudyFileEdit=(EditText)findViewById(R.id.debug_study_file_edit);
        debugStudyImgEdit=(EditText)findViewById(R.id.debug_study_img_edit);
        debugStudyPracticeEdit=(EditText)findViewById(R.id.debug_study_practice_edit);

        debugIceSwitch=(Switch)findViewById(R.id.debug_ice_switch);
        //默认为关闭的，需要用户手动去切换
        debugIceSwitch.setChecked(CommonDebugUtil.getIceDebugOpen(getApplicationContext()));
        debugIceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonDebugUtil.setDebugIceOpen(isChecked,getApplicationContext());
            }
        });
        //ice
        debugIceBaseEdit=(EditText)findViewById(R.id.debug_ice_base_edit);
        debugIceBase2Edit=(EditText)findViewById(R.id.debug_ice_base2_edit);
        debugIceCheckEdit=(EditText)findViewById(R.id.debug_ice_check_edit);
        //blog & news
        debugBlogBaseEdit=(EditText)findViewById(R.id.debug_blog_base_edit);
        debugPictureBaseEdit=(EditText)findViewById(R.id.debug_picture_base_edit);
        debugBlogUploadEdit=(EditText)findViewById(R.id.debug_blog_upload_edit);
        debugNewsEdit=(EditText)findViewById(R.id.debug_news_edit);

        debugSaveBtn=(Button)findViewById(R.id.debug_save_btn);
        // The toast appears after saveData whatever the writes report, because saveData ignores
        // the results of the preference commits.
        debugSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存
                saveData();
                showToast("保存成功");
            }
        });
    }



    /**
     * Each getter returns the stored override if it is non-empty and otherwise the resource
     * default, so a field shows blank only when that resource string is itself empty.
     */
    private void initData(){
        debugStudyBaseEdit.setText(getStudyBaseUrl());
        debugStudyFileEdit.setText(getStudyFileUrl());
        debugStudyImgEdit.setText(getStudyImgUrl());
        debugStudyPracticeEdit.setText(getStudyImgUrl());
        debugStudyPracticeEdit.setText(getStudyPracticeUrl());

        debugIceBaseEdit.setText(getIceBaseUrl());
        debugIceBase2Edit.setText(getIceBaseUrl2());
        debugIceCheckEdit.setText(getIceCheckUrl());

        debugBlogBaseEdit.setText(getBlogBaseUrl());
        debugBlogUploadEdit.setText(getBlogUploadUrl());
        debugNewsEdit.setText(getNewsUrl());
        debugPictureBaseEdit.setText(getPictureUrl());

    }

    /**
     * Every field is written, including empty ones. An emptied field stores "", which the getters
     * treat as no override. For example, clearing the news field and saving stores "" under the
     * news key, and reopening the screen shows the NewsBaseUrl resource value again.
     */
    private void saveData(){
        // Appending "" turns the Editable into a String.
        CommonDebugUtil.setDebugStudyBaseUrl(getApplicationContext(),debugStudyBaseEdit.getText()+"");
        CommonDebugUtil.setDebugStudyFileUrl(getApplicationContext(),debugStudyFileEdit.getText()+"");
        CommonDebugUtil.setDebugStudyImgUrl(getApplicationContext(),debugStudyImgEdit.getText()+"");
        CommonDebugUtil.setDebugStudyPracticeUrl(getApplicationContext(),debugStudyPracticeEdit.getText()+"");

        CommonDebugUtil.setDebugIceBaseUrl(getApplicationContext(),debugIceBaseEdit.getText()+"");
        CommonDebugUtil.setDebugIceBaseUrl2(getApplicationContext(),debugIceBase2Edit.getText()+"");
        CommonDebugUtil.setDebugCheckUrl(getApplicationContext(),debugIceCheckEdit.getText()+"");

        CommonDebugUtil.setDebugBlogUrl(getApplicationContext(),debugBlogBaseEdit.getText()+"");
        CommonDebugUtil.setDebugBlogUploadUrl(getApplicationContext(),debugBlogUploadEdit.getText()+"");
        CommonDebugUtil.setDebugNewsUrl(getApplicationContext(),debugNewsEdit.getText()+"");
        CommonDebugUtil.setDebugPictureUrl(getApplicationContext(),debugPictureBaseEdit.getText()+"");

    }

    private void showToast(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }


    /**
     * All getters below follow this pattern: TextUtils.isEmpty treats both null and "" as missing,
     * and the fallback reads a string resource by name through getResByKey, which throws if no
     * resource has that name.
     */
    private String getStudyBaseUrl(){
       String url=CommonDebugUtil.getDebugStudyBaseUrl(getApplicationContext());
       if (TextUtils.isEmpty(url)){
           return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_StudyBaseUrl_Name);
       }else {
           return url;
       }
    }

    private String getStudyPracticeUrl(){
        String url=CommonDebugUtil.getDebugStudyPracticeUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_StudyPracticeUrl_Name);
        }else {
            return url;
        }
    }

    private String getStudyFileUrl(){
        String url=CommonDebugUtil.getDebugStudyFileUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_StudyFileUrl_Name);
        }else {
            return url;
        }
    }

    private String getStudyImgUrl(){
        String url=CommonDebugUtil.getDebugStudyImgUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_StudyImgUrl_Name);
        }else {
            return url;
        }
    }

    /**
     * Example: with nothing saved for the ice base URL, getDebugIceBaseUrl returns its "" default,
     * so the field shows the Resources_IceBaseUrl_Name resource instead.
     */
    private String getIceBaseUrl(){
        String url=CommonDebugUtil.getDebugIceBaseUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_IceBaseUrl_Name);
        }else {
            return url;
        }
    }

    private String getIceBaseUrl2(){
        String url=CommonDebugUtil.getDebugIceBaseUrl2(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_IceBaseUrl2_Name);
        }else {
            return url;
        }
    }

    /**
     * Reads the study_check_url key, the same key that saveData writes through setDebugCheckUrl,
     * so the check field round-trips correctly.
     */
    private String getIceCheckUrl(){
        String url=CommonDebugUtil.getDebugCheckUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_StudyCheckUrl_Name);
        }else {
            return url;
        }
    }

    /**
     * The picture field is saved and read under the study_picture_url key, even though it sits
     * with the blog fields on screen.
     */
    private String getPictureUrl(){
        String url=CommonDebugUtil.getDebugPictureUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_PictureUrl_Name);
        }else {
            return url;
        }
    }

    private String getBlogBaseUrl(){
        String url=CommonDebugUtil.getDebugBlogUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_BlogBaseUrl_Name);
        }else {
            return url;
        }
    }

    /**
     * The fallback resource name is the one passed here, not one derived from the getter's name,
     * so renaming the resource means updating this constant.
     */
    private String getBlogUploadUrl(){
        String url=CommonDebugUtil.getDebugBlogUploadUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_BlogUploadImgUrl_Name);
        }else {
            return url;
        }
    }

    /**
     * News overrides use the study_news_url preference key, in the same store as the study keys.
     */
    private String getNewsUrl(){
        String url=CommonDebugUtil.getDebugNewsUrl(getApplicationContext());
        if (TextUtils.isEmpty(url)){
            return CommonDebugUtil.getResByKey(getApplicationContext(), CommonUrl.Resources_NewsBaseUrl_Name);
        }else {
            return url;
        }
    }






}
