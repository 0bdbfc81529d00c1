/*
 * Shows a web page inside a tab fragment. The view is inflated once and cached; once the hosting
 * activity exists, init configures the WebView and loads a page built from the configured base URL
 * and the stored user id. MyWebViewClient sends navigations the page starts to
 * OtherWebViewActivity instead of following them in place, and MyWebChromeClient replaces script
 * alerts with a native dialog. JavaScriptInterface is exposed to page scripts under the name
 * JavaScriptInterface.
 */
package com.briverix.reading.activity.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.webView.OtherWebViewActivity;

public class OfficeFragment extends Fragment {
    private WebView office_web;
    /**
     * Inflated view kept across onCreateView calls; it is created on the first call only.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the cached tree means a later onCreateView returns the same view, so the WebView
        // and whatever it has loaded survive view recreation.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_office, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init looks up office_web through the activity, which works only once this fragment's
        // view is attached to the activity, hence its placement here rather than in onCreateView.
        init();
        super.onActivityCreated(savedInstanceState);
    }

    private  void init(){
        office_web=(WebView)getActivity().findViewById(R.id.office_web);
        WebSettings webSettings = office_web.getSettings();
        //不保存表单数据
        webSettings.setSaveFormData(false);
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 启用DomStorage
        webSettings.setDomStorageEnabled(true);
        // 关闭Database storage
        webSettings.setDatabaseEnabled(false);
        //设置默认的文本编码方式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //脚本是否可以自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //网页缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置网页滚动条样式
        office_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The query carries the id saved under shared_key_id, or an empty userId when none is
        // stored; a base B and id 42 give B/app/info?userId=42.
        String url= CommonUrl.getIceBaseUrl(getActivity().getApplicationContext())+"/app/info?userId="
                +CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"");
        office_web.loadUrl(url);
        office_web.setWebViewClient(new MyWebViewClient());
        office_web.addJavascriptInterface(new JavaScriptInterface(),"JavaScriptInterface");
        office_web.setWebChromeClient(new MyWebChromeClient());
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent=new Intent(getActivity(),OtherWebViewActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
            return true;
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        }
        @Override
        public void onLoadResource(WebView view, String url) {  //网页在加载过程中会进入这个函数的

            super.onLoadResource(view, url);
        }
    }
    public  class JavaScriptInterface {
        @JavascriptInterface
        public void callBack() {
        }
    }
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new android.app.AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            result.confirm();
            return  true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
