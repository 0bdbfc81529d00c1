/*
 * Shows an article or blog entry in a WebView and routes the user to its comment page. onCreate
 * reads the URL and web_view_type, sets up and loads the WebView and registers the bridge used by
 * page scripts. Once each page finishes loading, addImageClickListener injects a script that
 * reports every browsable image through addImage and makes a tap open PhotoBrowserActivity with
 * the full list. onClick reads the ids from the page URL's query and opens CommentWebViewActivity
 * as a blog comment page (type "3"), a news comment page (type "2"), or refuses with a message.
 * Links followed inside the page open in WebViewCommon instead.
 */
package com.briverix.reading.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内容详情页
 */
public class DetailsWebViewActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private Context context;
	private TextView web_detail_comment,web_detail_share;
	/**
	 * url is kept because onClick later reads the comment ids from its query; appending "" in
	 * onCreate makes both fields the text "null" when the extra is missing.
	 */
	private String url,web_view_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_web_view);

		System.out.println("----------DetailsWebViewActivity---------");
		webView = (WebView) findViewById(R.id.webview_details);
		context = this;
		web_detail_comment = (TextView) findViewById(R.id.web_detail_comment);
		web_detail_comment.setOnClickListener(this);
		web_detail_share = (TextView) findViewById(R.id.web_detail_share);
		web_detail_share.setOnClickListener(this);
		url = getIntent().getStringExtra("url")+"";
		web_view_type = getIntent().getStringExtra("web_view_type")+"";
		WebSettings webSettings  = webView.getSettings();

		//让WebView支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		//设置字体解码
		webSettings.setDefaultTextEncodingName("UTF-8");
		//设置可以保存表单数据
		webSettings.setSaveFormData(true);
		// 设置可以支持JS
		webSettings.setJavaScriptEnabled(true);
		//设置缓存
		webSettings.setAppCacheEnabled(true);
		//设置使用数据库
		webSettings.setDatabaseEnabled(true);
		//设置开启DOM存储功能
		webSettings.setDomStorageEnabled(true);
		//设置地理位置
		webSettings.setGeolocationEnabled(true);
		//设置可以调用window.open方法创建新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//获取焦点
		webView.requestFocus();
		//滚动条覆盖在内容之上
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		// A translucent window format combined with over-scroll on the inner view lets the page
		// show its edge effect; the keyboard stays hidden at start and the layout resizes when it
		// opens.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.
				SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The same bridge serves calls from the page itself and from the script injected by
		// addImageClickListener.
		webView.addJavascriptInterface(new JavaScriptInterface(), "JavascriptInterface");

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// The query of the loaded URL decides the comment target: a logId means a blog entry,
			// otherwise both TID and columnId mean a news article.
			case R.id.web_detail_comment:
				//评论
				Map<String, String> parameters = CommonUtil.parseURLParameters(url);
				//独创
				String logId = parameters.get("logId"); //日志id
				String sid = parameters.get("sid");
				//非独创
				String TID = parameters.get("TID"); //文章 id
				String columnId = parameters.get("columnId"); //栏目 id
				//非独创的要另外的 isCritic
				String isCritic = parameters.get("isCritic");
				// logId is checked first, so a URL that carries both kinds of ids opens the blog
				// comment page.
				if(logId != null){
					//独创
					String commentUrl =  CommonUrl.getIceBaseUrl(getApplicationContext())+"/im/lookBlogComments?diaryId="+logId
							+ "&userId=" + CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"");
					Intent intent = new Intent(context,CommentWebViewActivity.class);
					intent.putExtra("url",commentUrl);
					intent.putExtra("sid",sid);
					intent.putExtra("logId",logId);
					intent.putExtra("web_view_type","3");
					startActivity(intent);
				}else if(TID != null && columnId != null){
					//非独创
					if(isCritic == null){
						// No isCritic parameter means the article accepts comments.
						String commentUrl = CommonUrl.getIceBaseUrl(getApplicationContext())+"/im/lookNewsComments?tId="+TID+"&columnId="+columnId+"&userId="+ CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"");
						Intent intent = new Intent(context,CommentWebViewActivity.class);
						intent.putExtra("url",commentUrl);
						intent.putExtra("TID",TID);
						intent.putExtra("columnId",columnId);
						intent.putExtra("web_view_type","2");
						startActivity(intent);
					}else{
						// parseBoolean gives true only for "true" in any letter case:
						// isCritic=TRUE blocks comments, while isCritic=1 or isCritic=false opens
						// the comment page.
						boolean isCritics = Boolean.parseBoolean(isCritic);
						if(isCritics == true){
							CommonUtil.ToastShow(getApplicationContext(),"不可评论");
						}else{
							String commentUrl = CommonUrl.getIceBaseUrl(getApplicationContext())+"/im/lookNewsComments?tId="+TID+"&columnId="+columnId+"&userId="+ CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"");
							Intent intent = new Intent(context,CommentWebViewActivity.class);
							intent.putExtra("url",commentUrl);
							intent.putExtra("TID",TID);
							intent.putExtra("columnId",columnId);
							intent.putExtra("web_view_type","2");
							startActivity(intent);
						}
					}
				}else{
					// Reached when logId is absent and TID or columnId is missing.
					CommonUtil.ToastShow(getApplicationContext(),"不可评论");
				}
				break;

		}
	}
	/**
	 * The alert dialog shows the message with a close button; confirming right away lets the
	 * script go on without waiting for the user to close it.
	 */
	final  class  MyWebChromeClient extends WebChromeClient {

		/**
		 * 处理JavaScript Alert事件
		 *
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
			localBuilder.setMessage(message)
					.setPositiveButton("关闭",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
			result.confirm();// 不加上这句，Webview会出现假死现象
			return true;
		}

		/**
		 * WebChromeClient的回调方法（返回当前进度的值）
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			//progress 为当前的值
		}
	}

	public class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("DetailWebView---shouldOverrideUrlLoading---------url-------"+url);
			// Each link the page follows opens in a new WebViewCommon activity with the same type,
			// so this page keeps showing its own URL.
			Intent intent = new Intent(context,WebViewCommon.class);
			intent.putExtra("web_view_type",web_view_type);
			intent.putExtra("url",url);
			startActivity(intent);

			return true;
		}
		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {}

		@Override
		public void onPageFinished(WebView v, String s) {
			System.out.println("onPageFinished-----url---->>"+s);
			// The list is emptied before the script runs again, so images from an earlier load are
			// not counted twice; it stays null until the first addImage call.
			if (imgList != null) {
				imgList.clear();
			}
			addImageClickListener(v);
		}

		@Override
		public void onLoadResource(WebView webView, String s) {
			super.onLoadResource(webView, s);
		}
	}

	public class JavaScriptInterface {

		@JavascriptInterface
		public void callBack() {
			DetailsWebViewActivity.this.finish();
		}
		@JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			// The viewer gets every image collected on the current page plus the tapped one as its
			// starting image.
			intent.putExtra("imageUrls", imgList.toArray(new String[imgList.size()]));
			intent.putExtra("curImageUrl", img);
			intent.setClass(context, PhotoBrowserActivity.class);
			context.startActivity(intent);
		}
		@JavascriptInterface
		public void addImage(String img) {
			System.out.println("addImage---------" + img);
			// The list is created on the first call, so it exists only after the injected script
			// has reported at least one image.
			if(imgList == null) {
				imgList = new ArrayList<String>();
			}
			imgList.add(img);
		}
	}

	/**
	 * Image URLs in page order, filled by the injected script through addImage and read by
	 * openImage.
	 */
	private List<String> imgList;
	private void addImageClickListener(WebView webView) {
		// getAttribute returns null when the attribute is absent, and null differs from 'false',
		// so every img is registered unless it is marked browse="false"; each registered image
		// opens the viewer when tapped.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) "
				+ " {"
				+ "if('false' != objs[i].getAttribute('browse'))"
				+ "{"
				+ "    window.JavascriptInterface.addImage(objs[i].src); "
				+ "    objs[i].onclick=function() "
				+ "     { "
				+ "          window.JavascriptInterface.openImage(this.src); "
				+ "      }"
				+ "     }"
				+ "}"
				+ "})()");
	}
}
