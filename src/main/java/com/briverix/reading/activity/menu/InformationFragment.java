/*
 * Shows a per-user web page inside this fragment and sends every link on it to a separate
 * activity. onCreateView inflates the layout, and onActivityCreated then calls init. init finds
 * the WebView through the host activity, sets JavaScript, storage and cache options, loads the
 * page with the stored user id, and attaches the three helper objects. MyWebViewClient hands all
 * navigation to WebViewCommon instead of loading it in place. MyWebChromeClient turns JavaScript
 * alerts into native dialogs, and JavaScriptInterface receives item clicks from the page.
 */
package com.briverix.reading.activity.menu;

import android.app.AlertDialog;
import android.content.Context;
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
import com.briverix.reading.webView.WebViewCommon;

public class InformationFragment extends Fragment {

	private WebView webView;
	private Context context;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init looks the WebView up with getActivity().findViewById, so it needs the view from
		// onCreateView to be attached to the activity already; that holds here but not in
		// onCreate.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_information, container, false);
	}

	/**
	 * context is kept for MyWebChromeClient, which needs an Activity context to build its
	 * AlertDialog.
	 */
	private void init() {
		context = getActivity();

		webView = (WebView) getActivity().findViewById(R.id.information_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);// 不保存表单数据  
		webSettings.setJavaScriptEnabled(true); // 支持js  
		webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能  
		webSettings.setDatabaseEnabled(false);// 关闭 database storage API 功能  
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置字符编码  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口  
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// LOAD_NO_CACHE makes every visit fetch the page from the network, so the list always
		// reflects the server.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存  
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上

		// Builds base URL + "/im/info?userId=" + the id stored under shared_key_id; for example,
		// id "42" gives base + "/im/info?userId=42".
		String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/im/info?userId=" +
				CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(
						getResources().getString(R.string.shared_key_id), "");

		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
		// The bridge is exposed as window.JavaScriptInterface, and the page calls onClickItem
		// through that name.
		webView.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");

		webView.setWebChromeClient(new MyWebChromeClient());
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView from loading the URL itself, so this page stays as it
		 * is and each clicked link opens in a new WebViewCommon with web_view_type "1".
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 页面内的链接都交给 WebViewCommon 打开
			Intent intent = new Intent(getActivity(), WebViewCommon.class);
			intent.putExtra("url", url);
			intent.putExtra("web_view_type", "1");
			startActivity(intent);

			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * 处理js提示框的类
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create().show();

			// confirm() releases the page script at once, so the script does not wait for the user
			// to close the dialog shown above.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}


	/**
	 * 提供给页面调用的js接口，点击消息时输出被点击的 tid
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void onClickItem(String imid, String imtype, String tid,
								String tname) {
			System.out.println("onClickItem----tId----" + tid);
		}
	}
}
