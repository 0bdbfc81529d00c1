/*
 * Resolves each server address in two steps. A public getter reads the saved debug value and hands
 * it, with its resource name, to study or ice, which add their group switch; pick then chooses the
 * saved value or the resource default. Study addresses follow the study switch, while the ice,
 * blog, news and picture addresses follow the ice switch. CommonUrl caches nothing itself, so each
 * call reads the switches again and a change on the debug screen applies to the next call.
 */
package com.briverix.reading.config;

import android.content.Context;
import android.text.TextUtils;

import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;

/**
 * Server addresses. Each getter returns the address saved on the debug screen when the debug
 * switch and its group's switch are on and a value was saved; otherwise the default from the
 * string resource whose name the matching Resources_*_Name constant holds.
 */
public class CommonUrl {

    /**
     * Each constant names a string resource, not an address; pick passes it to getResByKey for the
     * default.
     */
    public static final String Resources_StudyBaseUrl_Name = "study_base_url";
    public static final String Resources_StudyFileUrl_Name = "study_file_url";
    public static final String Resources_StudyImgUrl_Name = "study_img_url";
    public static final String Resources_StudyPracticeUrl_Name = "study_practice_url";
    public static final String Resources_StudyCheckUrl_Name = "study_check_url";
    public static final String Resources_PictureUrl_Name = "picture_url";
    public static final String Resources_IceBaseUrl_Name = "ice_base_url";
    public static final String Resources_IceBaseUrl2_Name = "ice_base_url2";
    public static final String Resources_BlogBaseUrl_Name = "blog_base_url";
    public static final String Resources_BlogUploadImgUrl_Name = "blog_upload_img_url";
    public static final String Resources_NewsBaseUrl_Name = "news_base_url";

    public static String getStudyBaseUrl(Context context) {
        // The saved value is read before study checks any switch, so it is fetched even when debug
        // mode is off.
        return study(context, CommonDebugUtil.getDebugStudyBaseUrl(context), Resources_StudyBaseUrl_Name);
    }

    public static String getStudyFileUrl(Context context) {
        return study(context, CommonDebugUtil.getDebugStudyFileUrl(context), Resources_StudyFileUrl_Name);
    }

    public static String getStudyImgUrl(Context context) {
        return study(context, CommonDebugUtil.getDebugStudyImgUrl(context), Resources_StudyImgUrl_Name);
    }

    public static String getStudyPracticeUrl(Context context) {
        return study(context, CommonDebugUtil.getDebugStudyPracticeUrl(context), Resources_StudyPracticeUrl_Name);
    }

    public static String getIceBaseUrl(Context context) {
        return ice(context, CommonDebugUtil.getDebugIceBaseUrl(context), Resources_IceBaseUrl_Name);
    }

    public static String getIceBaseUrl2(Context context) {
        return ice(context, CommonDebugUtil.getDebugIceBaseUrl2(context), Resources_IceBaseUrl2_Name);
    }

    public static String getBlogUrl(Context context) {
        // Blog, news and picture addresses go through ice, so the ice group switch governs them as
        // well.
        return ice(context, CommonDebugUtil.getDebugBlogUrl(context), Resources_BlogBaseUrl_Name);
    }

    public static String getBlogUploadUrl(Context context) {
        return ice(context, CommonDebugUtil.getDebugBlogUploadUrl(context), Resources_BlogUploadImgUrl_Name);
    }

    public static String getNewsUrl(Context context) {
        return ice(context, CommonDebugUtil.getDebugNewsUrl(context), Resources_NewsBaseUrl_Name);
    }

    public static String getPictureUrl(Context context) {
        return ice(context, CommonDebugUtil.getDebugPictureUrl(context), Resources_PictureUrl_Name);
    }

    private static String study(Context context, String saved, String resName) {
        return pick(context, CommonDebugUtil.getStudyDebugOpen(context), saved, resName);
    }

    private static String ice(Context context, String saved, String resName) {
        return pick(context, CommonDebugUtil.getIceDebugOpen(context), saved, resName);
    }

    /**
     * Example: with debug and the group switch on but nothing saved, the resource default is
     * returned. With debug off, the default is returned even when a value is saved.
     */
    private static String pick(Context context, boolean groupOpen, String saved, String resName) {
        // TextUtils.isEmpty treats null and "" alike, so an unsaved value falls back to the
        // resource default.
        if (CommonDebugUtil.getDebugOpen(context) && groupOpen && !TextUtils.isEmpty(saved)) {
            return saved;
        }
        return CommonDebugUtil.getResByKey(context, resName);
    }
}
