package com.briverix.reading.activity.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.reading.EditBlogActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.StuMainActivity;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.bean.HomeFunctionBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.config.ToastUtils;
import com.briverix.reading.webView.DetailsWebViewActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout home_moral_tab, home_boke_tab, home_news_tab, home_grid;
    private WebView home_moral_webview, home_boke_webview, home_news_webview;
    private String web_type;
    private TextView home_btn1, home_today_start_end, home_yesterday_start_end, home_up_text, home_down_text, stuNum;
    private String person_type, pushUrl;
    private List<HomeFunctionBean> homeFunctionBeen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_home_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (home_btn1 == null) {
            init();
            pushUrlToWebview();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        home_btn1 = getActivity().findViewById(R.id.home_btn1);
        web_type = "1";
        home_moral_webview = getActivity().findViewById(R.id.home_moral_webview);
        webSettingsInit(home_moral_webview);
        home_moral_webview.setWebViewClient(new MyWebViewClient());
        home_boke_webview = getActivity().findViewById(R.id.home_boke_webview);
        webSettingsInit(home_boke_webview);
        home_boke_webview.setWebViewClient(new MyWebViewClient());
        home_news_webview = getActivity().findViewById(R.id.home_news_webview);
        webSettingsInit(home_news_webview);
        home_news_webview.setWebViewClient(new MyWebViewClient());

        home_down_text = getActivity().findViewById(R.id.home_down_text);
        home_up_text = getActivity().findViewById(R.id.home_up_text);

        home_moral_tab = getActivity().findViewById(R.id.home_moral_tab);
        home_moral_tab.setOnClickListener(this);
        home_moral_tab.setBackgroundColor(getResources().getColor(R.color.home_tab_btn_line));
        home_boke_tab = getActivity().findViewById(R.id.home_boke_tab);
        home_boke_tab.setOnClickListener(this);
        home_news_tab = getActivity().findViewById(R.id.home_news_tab);
        home_news_tab.setOnClickListener(this);

        home_today_start_end = getActivity().findViewById(R.id.home_today_start_end);
        home_yesterday_start_end = getActivity().findViewById(R.id.home_yesterday_start_end);

        home_grid = getActivity().findViewById(R.id.home_grid);

        createViewByData();
    }

    /**
     * 获取数据，动态处理页面控件
     */
    private void createViewByData() {
        try {
            Intent intent = getActivity().getIntent();
            String jsonData = intent.getStringExtra("funcData");
            pushUrl = intent.getStringExtra("url");
            JSONObject dataObj = new JSONObject(jsonData);
            JSONObject userbean = dataObj.getJSONObject("info");
            person_type = userbean.getString("userType");
            if (TextUtils.equals("同学", person_type)) {
                stuType(dataObj);
            } else if (TextUtils.equals("老师", person_type)) {
                teaType(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this.getContext(), "json解析异常");
        }
    }

    private void teaType(JSONObject dataObj) {
        try {
            JSONObject attendanceData = dataObj.getJSONObject("attendanceData");
            String todayStart = "";
            if (attendanceData.has("todayStart")) {
                todayStart = attendanceData.getString("todayStart");
            }
            String todayEnd = "";
            if (attendanceData.has("todayEnd")) {
                todayEnd = attendanceData.getString("todayEnd");
            }

            String yesterdayStart = "";
            if (attendanceData.has("yesterdayStart")) {
                yesterdayStart = attendanceData.getString("yesterdayStart");
            }
            String yesterdayEnd = "";
            if (attendanceData.has("yesterdayEnd")) {
                yesterdayEnd = attendanceData.getString("yesterdayEnd");
            }
            home_today_start_end.setText(todayStart + "-" + todayEnd);
            home_yesterday_start_end.setText(yesterdayStart + "-" + yesterdayEnd);
        } catch (Exception e) {
            e.printStackTrace();
            home_today_start_end.setText("");
            home_yesterday_start_end.setText("");
        }
        home_btn1.setText("校内公告");
        home_moral_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findInSchoolNotice");
        LinearLayout layout = null;
        try {
            JSONArray funcArray = dataObj.getJSONArray("funcData");
            for (int i = 0; i < funcArray.length(); i++) {
                JSONObject obj = funcArray.getJSONObject(i);
                if (i % 3 == 0) {
                    layout = new LinearLayout(this.getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    home_grid.addView(layout);
                }
                View item = LayoutInflater.from(this.getActivity().getApplicationContext()).inflate(R.layout.function_home, null);
                item.setOnClickListener(this);
                item.setTag(R.string.tag_id_linkUrl, obj.getString("linkUrl"));
                item.setTag(R.string.tag_id_funcId, obj.getString("funcId"));
                ImageView img = item.findViewById(R.id.my_blog_img);
                ImageLoader.getInstance().displayImage(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + obj.getString("imgUrl"), img);
                TextView text = item.findViewById(R.id.my_blog_text);
                text.setText(obj.getString("showWord"));

                TextView zongText = item.findViewById(R.id.stu_zong_num);
                if ("1001".equals(obj.getString("funcId"))) {
                    stuNum = zongText;
                    SharedPreferences sp = CommonUtil.getSharedPreferences(getActivity().getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    int analysisRedoNum = 0;
                    if (dataObj.has("analysisMathRedoUnreadNum")) {
                        analysisRedoNum = dataObj.getInt("analysisMathRedoUnreadNum");
                    }
                    editor.putInt(getResources().getString(R.string.shared_key_analysisRedoNum), analysisRedoNum);
                    editor.commit();
                } else {
                    zongText.setVisibility(View.GONE);
                }
                layout.addView(item);
            }
        } catch (Exception e) {
            ToastUtils.showToast(this.getContext(), "控件json解析异常");
        }
    }

    private void stuType(JSONObject dataObj) {
        home_btn1.setText("公告栏");

        home_moral_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findNotice");

        home_up_text.setText("成绩");
        Drawable drawable_chg = getResources().getDrawable(R.mipmap.chengji);
        drawable_chg.setBounds(0, 0, drawable_chg.getMinimumWidth(), drawable_chg.getMinimumHeight());
        home_up_text.setCompoundDrawables(drawable_chg, null, null, null);

        home_down_text.setText("德育");
        Drawable drawable_de = getResources().getDrawable(R.mipmap.de);
        drawable_de.setBounds(0, 0, drawable_de.getMinimumWidth(), drawable_de.getMinimumHeight());
        home_down_text.setCompoundDrawables(drawable_de, null, null, null);
        try {
            JSONArray arr = dataObj.getJSONArray("panel");
            if (arr.length() == 2) {
                try {
                    JSONObject obj1 = arr.getJSONObject(0);
                    String describe1 = obj1.getString("describe");
                    String s = describe1 + " ";
                    home_today_start_end.setText(s);
                    home_today_start_end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/app/findScoreInfo?userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                            Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("web_view_type", "1");
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    home_today_start_end.setText("");
                }
                try {
                    JSONObject obj2 = arr.getJSONObject(1);
                    String describe2 = obj2.getString("describe");
                    String s2 = describe2 + " ";
                    home_yesterday_start_end.setText(s2);
                    home_yesterday_start_end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url1 = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/app/findEvaluationInfo?userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                            Intent intent2 = new Intent(getActivity(), OtherWebViewActivity.class);
                            intent2.putExtra("url", url1);
                            intent2.putExtra("web_view_type", "1");
                            startActivity(intent2);
                        }
                    });
                } catch (Exception e) {
                    home_yesterday_start_end.setText("");
                }
            } else if (arr.length() == 1) {
                JSONObject oo1 = arr.getJSONObject(0);
                if ("考试成绩".equals(oo1.getString("type"))) {
                    try {
                        JSONObject obj1 = arr.getJSONObject(0);
                        String describe1 = obj1.getString("describe");
                        String s = describe1 + " ";
                        home_today_start_end.setText(s);
                        home_today_start_end.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/app/findScoreInfo?userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                                Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("web_view_type", "1");
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        home_today_start_end.setText("");
                    }
                } else if ("德育评价".equals(oo1.getString("type"))) {
                    try {
                        JSONObject obj2 = arr.getJSONObject(0);
                        String describe2 = obj2.getString("describe");
                        String s2 = describe2 + " ";
                        home_yesterday_start_end.setText(s2);
                        home_yesterday_start_end.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url1 = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/app/findEvaluationInfo?userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                                Intent intent2 = new Intent(getActivity(), OtherWebViewActivity.class);
                                intent2.putExtra("url", url1);
                                intent2.putExtra("web_view_type", "1");
                                startActivity(intent2);
                            }
                        });
                    } catch (Exception e) {
                        home_yesterday_start_end.setText("");
                    }
                }
            }

        } catch (Exception e) {
            home_today_start_end.setText("");
            home_yesterday_start_end.setText("");
            e.printStackTrace();
        }

        LinearLayout layout = null;
        try {
            JSONArray funcArray = dataObj.getJSONArray("funcData");
            for (int i = 0; i < funcArray.length(); i++) {
                JSONObject obj = funcArray.getJSONObject(i);
                if (i % 3 == 0) {
                    layout = new LinearLayout(this.getActivity());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    home_grid.addView(layout);
                }
                View item = LayoutInflater.from(this.getActivity().getApplicationContext()).inflate(R.layout.function_home, null);
                item.setOnClickListener(this);
                item.setTag(R.string.tag_id_linkUrl, obj.getString("linkUrl"));
                item.setTag(R.string.tag_id_funcId, obj.getString("funcId"));
                ImageView img = item.findViewById(R.id.my_blog_img);
                ImageLoader.getInstance().displayImage(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + obj.getString("imgUrl"), img);

                TextView text = item.findViewById(R.id.my_blog_text);
                text.setText(obj.getString("showWord"));
                TextView zongText = item.findViewById(R.id.stu_zong_num);
                if ("1001".equals(obj.getString("funcId"))) {
                    stuNum = zongText;
                    zongText.setVisibility(View.VISIBLE);
                    JSONObject needNum = dataObj.getJSONObject("needNum");
                    SharedPreferences sp = CommonUtil.getSharedPreferences(getActivity().getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(getResources().getString(R.string.shared_key_classwork), needNum.getInt("classwork"));
                    editor.putInt(getResources().getString(R.string.shared_key_homework), needNum.getInt("homework"));
                    editor.putInt(getResources().getString(R.string.shared_key_dictationNum), needNum.getInt("dictationNum"));
                    editor.putInt(getResources().getString(R.string.shared_key_calculationNum), needNum.getInt("calculationNum"));
                    editor.putInt(getResources().getString(R.string.shared_key_analysisMathNum), needNum.getInt("analysisMathNum"));
                    editor.putInt(getResources().getString(R.string.shared_key_analysisReplyNum), needNum.has("analysisMathReplyUnreadNum") ? needNum.getInt("analysisMathReplyUnreadNum") : 0);
                    editor.putInt(getResources().getString(R.string.shared_key_practiceNum), needNum.has("practiceNum") ? needNum.getInt("practiceNum") : 0);
                    editor.putInt(getResources().getString(R.string.shared_key_listenNum), needNum.has("listenNum") ? needNum.getInt("listenNum") : 0);
                    editor.commit();
                } else {
                    zongText.setVisibility(View.GONE);
                }
                layout.addView(item);
            }
        } catch (Exception e) {
            ToastUtils.showToast(this.getContext(), "控件json解析异常");
        }
    }

    private void pushUrlToWebview() {
        if (!TextUtils.isEmpty(pushUrl)) {
            if (isIceServerUrl(pushUrl)) {
                pushUrl = pushUrl + "&userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
            }
            Intent intent = new Intent(getActivity(), DetailsWebViewActivity.class);
            intent.putExtra("url", pushUrl);
            intent.putExtra("web_view_type", web_type);
            startActivity(intent);
        }
    }

    private boolean isIceServerUrl(String url) {
        String baseHost = Uri.parse(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext())).getHost();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return baseHost != null && baseHost.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private void webSettingsInit(WebView webView) {
        WebSettings setting = webView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // 设置编码格式
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setSaveFormData(true);
        setting.setJavaScriptEnabled(true);
        setting.setGeolocationEnabled(true);
        // 实现window.open弹窗效果
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        webView.requestFocus();
        // 设置webview的滚动条的风格为内部覆盖类型
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stuNum != null) {
            int stuZong = 0;
            if (TextUtils.equals("同学", person_type)) {
                SharedPreferences sp = CommonUtil.getSharedPreferences(getActivity().getApplicationContext());
                stuZong = sp.getInt(getResources().getString(R.string.shared_key_classwork), 0) + sp.getInt(getResources().getString(R.string.shared_key_homework), 0) + sp.getInt(getResources().getString(R.string.shared_key_dictationNum), 0) + sp.getInt(getResources().getString(R.string.shared_key_calculationNum), 0) + sp.getInt(getResources().getString(R.string.shared_key_analysisMathNum), 0) + sp.getInt(getResources().getString(R.string.shared_key_analysisReplyNum), 0) + sp.getInt(getResources().getString(R.string.shared_key_practiceNum), 0) + sp.getInt(getResources().getString(R.string.shared_key_listenNum), 0);
                if (stuZong == 0) {
                    stuNum.setVisibility(View.GONE);
                } else {
                    stuNum.setText(stuZong + "");
                }
            } else if (TextUtils.equals("老师", person_type)) {
                stuZong = CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getInt(getResources().getString(R.string.shared_key_analysisRedoNum), 0);
            }
            if (stuZong == 0) {
                stuNum.setVisibility(View.GONE);
            } else {
                stuNum.setVisibility(View.VISIBLE);
                stuNum.setText(stuZong + "");
            }
        }
    }

    public class MyWebViewClient extends WebViewClient {
        // 拦截页面内的链接跳转，改为在详情页中打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            switch (web_type) {
                case "1":
                    Intent intent = new Intent(getActivity(), DetailsWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("web_view_type", web_type);
                    startActivity(intent);
                    break;
                case "2":
                    Intent intent2 = new Intent(getActivity(), DetailsWebViewActivity.class);
                    intent2.putExtra("url", url);
                    intent2.putExtra("web_view_type", web_type);
                    startActivity(intent2);
                    break;
                case "3":
                    Intent intent3 = new Intent(getActivity(), DetailsWebViewActivity.class);
                    intent3.putExtra("url", url);
                    intent3.putExtra("web_view_type", web_type);
                    startActivity(intent3);
                    break;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fun_frame:
                if ("1001".equals(v.getTag(R.string.tag_id_funcId))) {
                    if ("同学".equals(person_type)) {
                        SharedPreferences sp = CommonUtil.getSharedPreferences(getActivity().getApplicationContext());
                        sp.edit().putString(getResources().getString(R.string.shared_key_person_type), "1001001").commit();
                        startActivity(new Intent(getActivity(), StuMainActivity.class));
                    } else {
                        SharedPreferences sp = CommonUtil.getSharedPreferences(getActivity().getApplicationContext());
                        sp.edit().putString(getResources().getString(R.string.shared_key_person_type), "1001002").commit();
                        startActivity(new Intent(getActivity(), TeaMainActivity.class));
                    }
                } else if ("1007".equals(v.getTag(R.string.tag_id_funcId))) {
                    Intent intent = new Intent(getActivity(), EditBlogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE_PARAM", "");
                    bundle.putString("CONTENT_PARAM", "");
                    bundle.putString("TITLE_PLACEHOLDER_PARAM", "标题");
                    bundle.putString("CONTENT_PLACEHOLDER_PARAM", "内容");
                    bundle.putInt("EDITOR_PARAM", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("1010".equals(v.getTag(R.string.tag_id_funcId))) {
                    //作品展播
                    Intent intent = new Intent(getActivity(), ArtWorksActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
                    String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + v.getTag(R.string.tag_id_linkUrl);
                    url = url + "?userId=" + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                    intent.putExtra("url", url);
                    intent.putExtra("web_view_type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.home_moral_tab:
                home_moral_tab.setBackgroundColor(getResources().getColor(R.color.home_tab_btn_line));
                home_boke_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                home_news_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                home_moral_webview.setVisibility(View.VISIBLE);
                home_boke_webview.setVisibility(View.GONE);
                home_news_webview.setVisibility(View.GONE);
                web_type = "1";
                if ("同学".equals(person_type)) {
                    home_moral_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findNotice");
                } else {
                    home_moral_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findInSchoolNotice");
                }
                break;
            case R.id.home_boke_tab:
                home_moral_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                home_boke_tab.setBackgroundColor(getResources().getColor(R.color.home_tab_btn_line));
                home_news_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                web_type = "1";
                home_moral_webview.setVisibility(View.GONE);
                home_boke_webview.setVisibility(View.VISIBLE);
                home_news_webview.setVisibility(View.GONE);
                String userId1 = CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
                home_boke_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findNewBlog?userId=" + userId1);
                break;
            case R.id.home_news_tab:
                home_moral_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                home_boke_tab.setBackgroundColor(getResources().getColor(R.color.info_panel_bg));
                home_news_tab.setBackgroundColor(getResources().getColor(R.color.home_tab_btn_line));
                web_type = "2";
                home_moral_webview.setVisibility(View.GONE);
                home_boke_webview.setVisibility(View.GONE);
                home_news_webview.setVisibility(View.VISIBLE);
                home_news_webview.loadUrl(CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/index/findNews");
                break;
        }
    }
}
