/*
 * Stores debug switches and URL overrides as key/value pairs in one private SharedPreferences file
 * named "debug", exposing a typed getter and setter for each key. Every public accessor funnels
 * into private helpers that open that file, so the key constants are the only link between a
 * setter and its getter. Unset booleans read as false and unset strings read as "". getResByKey
 * stands apart: it looks up a string resource by name, which gives callers a built-in default when
 * no override is stored.
 */
package com.briverix.reading.activity.debug.commonUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class CommonDebugUtil {
    /**
     * Every accessor opens this same file, so the debug screens and any other reader share state
     * through it.
     */
    private static String Shared_Name="debug";
    //1.study
    private static String Shared_Study_Base_Url_Key="study_base_url";
    private static String Shared_Study_File_Url_Key="study_file_url";
    private static String Shared_Study_Img_Url_Key="study_img_url";
    private static String Shared_Study_Check_Url_Key="study_check_url";

    private static String Shared_Study_News_Url_Key="study_news_url";

    private static String Shared_Study_Practice_Url_Key="study_practice_url";

    private static String Shared_Picture_Url_Key="study_picture_url";

    //2.ice
    private static String Shared_Ice_Base_Url_Key="ice_base_url";
    private static String Shared_Ice_Base_Url2_Key="ice_base_url2";

    //3.blog
    private static String Shared_Blog_Url_Key="blog_url";
    private static String Shared_Blog_Upload_Url_Key="blog_upload_url";

    //4.study--debug总开关
    private static String Shared_IsOpenDebug_Key="open_debug";

    //5.study--study debug,true,则动态的设置
    private static String Shared_IsOpen_StudyDebug_Key="open_study_debug";

    //6.study--ice debug,true,则动态的设置
    private static String Shared_IsOpen_IceDebug_Key="open_ice_debug";

   public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    /**
     * Flag setters store booleans in the same file as the URLs; Java picks the boolean overload of
     * setSharedValue from the argument type.
     */
    public static void setDebugOpen(boolean isOpen,Context context){
        CommonDebugUtil.setSharedValue(context,isOpen,Shared_IsOpenDebug_Key);
    }

    public static void setDebugStudyOpen(boolean isOpen,Context context){
        CommonDebugUtil.setSharedValue(context,isOpen,Shared_IsOpen_StudyDebug_Key);
    }

    public static void setDebugIceOpen(boolean isOpen,Context context){
        CommonDebugUtil.setSharedValue(context,isOpen,Shared_IsOpen_IceDebug_Key);
    }

    /**
     * Returns false when the flag was never written, so every debug flag starts off.
     */
    public static boolean getDebugOpen(Context context){
        return CommonDebugUtil.getSharedBoolean(context,Shared_IsOpenDebug_Key);
    }

    public static boolean getStudyDebugOpen(Context context){
        return CommonDebugUtil.getSharedBoolean(context,Shared_IsOpen_StudyDebug_Key);
    }

    public static boolean getIceDebugOpen(Context context){
        return CommonDebugUtil.getSharedBoolean(context,Shared_IsOpen_IceDebug_Key);
    }

    /**
     * Returns "" rather than null when nothing has been saved, which callers test for with
     * TextUtils.isEmpty.
     */
    public static String getDebugStudyBaseUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_Base_Url_Key);
    }

    public static void setDebugStudyBaseUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_Base_Url_Key);
    }

    public static void setDebugStudyImgUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_Img_Url_Key);
    }

    public static void setDebugStudyPracticeUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_Practice_Url_Key);
    }
    public static String getDebugStudyPracticeUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_Practice_Url_Key);
    }

    public static void setDebugPictureUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Picture_Url_Key);
    }

    public static String getDebugPictureUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Picture_Url_Key);
    }

    public static String getDebugStudyImgUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_Img_Url_Key);
    }

    public static void setDebugStudyFileUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_File_Url_Key);
    }
    public static String getDebugStudyFileUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_File_Url_Key);
    }


    public static void setDebugCheckUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_Check_Url_Key);
    }
    public static String getDebugCheckUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_Check_Url_Key);
    }

    public static void setDebugNewsUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Study_News_Url_Key);
    }
    public static String getDebugNewsUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Study_News_Url_Key);
    }

    public static void setDebugBlogUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Blog_Url_Key);
    }
    public static String getDebugBlogUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Blog_Url_Key);
    }

    public static void setDebugBlogUploadUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Blog_Upload_Url_Key);
    }

    public static String getDebugBlogUploadUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Blog_Upload_Url_Key);
    }

    public static void setDebugIceBaseUrl(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Ice_Base_Url_Key);
    }

    public static String getDebugIceBaseUrl(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Ice_Base_Url_Key);
    }

    public static void setDebugIceBaseUrl2(Context context,String url){
        CommonDebugUtil.setSharedValue(context,url,Shared_Ice_Base_Url2_Key);
    }

    public static String getDebugIceBaseUrl2(Context context){
        return CommonDebugUtil.getSharedValue(context,Shared_Ice_Base_Url2_Key);
    }







    /**
     * commit writes synchronously and returns success as a boolean, which is discarded here. Each
     * call opens its own editor, so saving n fields performs n separate writes.
     */
    private static void setSharedValue(Context context,boolean data, String key){
        CommonDebugUtil.getSharedPreferences(context).edit().putBoolean(key, data).commit();
    }
    private static void setSharedValue(Context context,String data, String key){
        CommonDebugUtil.getSharedPreferences(context).edit().putString(key, data).commit();
    }

    /**
     * A missing key yields the "" default.
     */
    private static String getSharedValue(Context context,String key){
        return CommonDebugUtil.getSharedPreferences(context).getString(key,"");
    }

    private static boolean getSharedBoolean(Context context,String key){
        return CommonDebugUtil.getSharedPreferences(context).getBoolean(key,false);
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Android caches the instance per name,
     * so repeated lookups return the same object.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(Shared_Name, Context.MODE_PRIVATE);
    }

    /**
     * Resolves a string resource by name at runtime through getIdentifier in this package. If no
     * string resource has that name, getIdentifier returns 0 and getString(0) throws
     * Resources.NotFoundException, so a misspelled name fails at the call instead of returning
     * null.
     */
    @NonNull
    public static String getResByKey(Context context,String uploadUrlKey) {
        int resId = context.getResources().getIdentifier(uploadUrlKey, "string", context.getPackageName());
        String resValue=context.getResources().getString(resId);
        return resValue;
    }


}
