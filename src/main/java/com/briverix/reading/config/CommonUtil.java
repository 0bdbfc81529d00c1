package com.briverix.reading.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.util.ImageGlideUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by every screen: the app's stored values, toasts, and small conversions.
 */
public class CommonUtil {

    private static final String SHARED_NAME = "config";
    private static final String XF_LANGUAGE_KEY = "xf_language";

    /** The app's settings; Activity_News reads the same values back from "config". */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static void ToastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The signed-in person's id, as the login reply gave it. */
    public static String getPersonId(Context context) {
        return stored(context, R.string.shared_key_id);
    }

    /** The account the user signs in with. */
    public static String getLoginName(Context context) {
        return stored(context, R.string.shared_key_username);
    }

    /** The person's name, as the login reply gave it. */
    public static String getUserName(Context context) {
        return stored(context, R.string.shared_key_loginName);
    }

    /** "1001001" for a student, "1001002" for a teacher. */
    public static String getUserType(Context context) {
        return stored(context, R.string.shared_key_person_type);
    }

    public static int getAnalysisRedoNum(Context context) {
        return getSharedPreferences(context).getInt(context.getString(R.string.shared_key_analysisRedoNum), 0);
    }

    public static int getAnalysisReplyNum(Context context) {
        return getSharedPreferences(context).getInt(context.getString(R.string.shared_key_analysisReplyNum), 0);
    }

    private static String stored(Context context, int keyRes) {
        return getSharedPreferences(context).getString(context.getString(keyRes), "");
    }

    public static String getXFLanguage(Context context) {
        return getSharedPreferences(context).getString(XF_LANGUAGE_KEY, "zh_cn");
    }

    public static void setXFLanguage(Context context, String language) {
        getSharedPreferences(context).edit().putString(XF_LANGUAGE_KEY, language).apply();
    }

    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** 0 → "A", 1 → "B", … */
    public static String getLetterByNumber(int number) {
        return String.valueOf((char) ('A' + number));
    }

    /** The string resource of that name, or "" when there is none. */
    public static String getValByKeyFromString(String key, Context context) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** How often part occurs in text. */
    public static int statisticalStringNumber(String text, String part) {
        int count = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + part.length())) {
            count++;
        }
        return count;
    }

    /**
     * A time sent as milliseconds or as "yyyy-MM-dd HH:mm:ss", written with pattern
     * ("yyyy-MM-dd HH:mm" when null).
     */
    public static String strToFormatDate(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            date = TextUtils.isDigitsOnly(time) ? new Date(Long.parseLong(time))
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (Exception e) {
            return time;
        }
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern, Locale.CHINA).format(date);
    }

    /** A reading score as the grade shown to teachers and students. */
    public static String scoreToGrade(int score) {
        if (score >= 90) {
            return "优秀";
        } else if (score >= 80) {
            return "良好";
        } else if (score >= 60) {
            return "及格";
        }
        return "待提高";
    }

    /** "125" seconds → 2'05" */
    public static String secondToMinute(String seconds) {
        int total;
        try {
            total = (int) Math.round(Double.parseDouble(seconds));
        } catch (Exception e) {
            return "";
        }
        return String.format(Locale.CHINA, "%d'%02d\"", total / 60, total % 60);
    }

    /** Crash reporting: the app keeps the error in its log. */
    public static void sendExceptionToFir(Context context, Throwable throwable) {
        Log.e("reading", "caught", throwable);
    }

    public static void squareImgFromNetwork(Context context, ImageView imageView, String url) {
        ImageGlideUtil.squareImgFromNetwork(context, imageView, url);
    }

    /** A content:// or file:// address as a file path, or null when it has none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The query parameters of url, in order. */
    public static Map<String, String> parseURLParameters(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
