/*
 * Shows a server-rendered comment list in a WebView and lets the user post a reply from a bottom
 * popup. onCreate copies the launch extras (page URL, web_view_type and the ids of the item being
 * commented on) into fields, sets up the WebView and loads it, and wires the edit button to
 * showPoup. The popup checks the text and passes it to submitReply. submitReply picks a news or
 * blog endpoint from web_view_type, sends a GET with the encoded text and the stored login data,
 * and reloads the page when the server reports success. The page can close the activity through
 * the bridge object.
 */
package com.briverix.reading.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 评论页面
 */
public class CommentWebViewActivity extends Activity {

	private WebView webView;
	/**
	 * Filled once in onCreate from the launching intent and read later by submitReply to build the
	 * submit URL; which of them matter depends on web_view_type.
	 */
	private String logId,sid,TID,columnId,web_view_type;
	private Context context;
	private TextView web_edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_web_view);

		System.out.println("----------CommentWebViewActivity---------");
		// Appending "" turns a missing extra into the text "null", so these fields are never null;
		// a missing type then matches neither "2" nor "3" in submitReply.
		web_view_type = getIntent().getStringExtra("web_view_type")+"";
		logId = getIntent().getStringExtra("logId")+"";
		sid = getIntent().getStringExtra("sid")+"";
		TID = getIntent().getStringExtra("TID")+"";
		columnId = getIntent().getStringExtra("columnId")+"";

		context = this;

		web_edit = (TextView) findViewById(R.id.web_edit);
		web_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPoup(v);
			}
		});

		webView = (WebView) findViewById(R.id.webview_comment);
		// Unlike the fields above, the URL is used as delivered and is not turned into text when
		// absent.
		String url = getIntent().getStringExtra("url");

		WebSettings webSettings  = webView.getSettings();
		//设置可以支持缩放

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
		//设置地理位置
		webSettings.setGeolocationEnabled(true);
		//设置可以调用window.open方法创建新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//设置开启DOM存储功能
		webSettings.setDomStorageEnabled(true);

		//获取焦点
		webView.requestFocus();
		//滚动条覆盖在内容之上
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);

		webView.setWebViewClient(new MyWebViewClient());
		//供页面调用以关闭当前页
		webView.addJavascriptInterface(new JavaScriptInterface(), "JavascriptInterface");
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown so it stops work and frees
		// its resources while the activity still exists.
		webView.destroy();
		super.onDestroy();
	}
	//弹出框
	private  void  showPoup(final  View parent){
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(R.layout.replay_popup_window, null);
		// A new popup is built on every tap; it spans the full width and is only as tall as its
		// content.
		final PopupWindow qcgz_window = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText popup_edit = (EditText) contentView.findViewById(R.id.popup_edit);
		TextView popup_clean = (TextView)  contentView.findViewById(R.id.popup_clean);
		TextView popup_submit = (TextView)  contentView.findViewById(R.id.popup_submit);
		popup_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_edit.setText("");
			}
		});
		//提交回复
		popup_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appending "" turns the Editable into a String, so the checks below see the typed
				// text.
				String content = popup_edit.getText()+"";
				if(!"".equals(content)){
					// Length is counted in chars: 100 characters are accepted, 101 are rejected
					// and the popup stays open so the text can be shortened.
					if(content.length()>100) {
						CommonUtil.ToastShow(getApplicationContext(),"内容不得大于100字");
						return;
					}else{
						// The popup is dismissed before the request starts, which also fires the
						// dismiss listener and restores the window brightness.
						qcgz_window.dismiss();
						submitReply(popup_edit.getText()+"");
					}
				}else{
					CommonUtil.ToastShow(getApplicationContext(),"请输入内容");
				}
			}
		});
		//设置背景颜色变暗
		backgroundAlpha(0.5f);
		qcgz_window.setOutsideTouchable(true);
		qcgz_window. setFocusable(true);
		qcgz_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set just above, so ADJUST_RESIZE is the mode in effect and
		// lets the popup move up when the keyboard opens.
		qcgz_window.setSoftInputMode( WindowManager.LayoutParams.
				SOFT_INPUT_ADJUST_RESIZE);
		// 设置背景，不然无法实现点击弹框外，弹框消失
		qcgz_window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hint_color)));
		qcgz_window
				.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so that it shows together with the popup and its focused input
		// field.
		imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
		//弹框消失 背景颜色恢复
		qcgz_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied before the popup was shown, whether it closes by
				// submit or by a touch outside.
				backgroundAlpha(1f);
			}
		});
	}
	//设置背景颜色变暗
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha applies to the whole activity window: 0.5 shows it half transparent behind the
		// popup and 1 restores it fully.
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * 提交评论
	 * @param content
	 */
	private void submitReply(String content){
		// 评论内容作为查询参数需先编码
		String encodedContent = content;
		// The login name comes from shared preferences and falls back to an empty string when
		// nobody has logged in.
		String userName = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_loginName), "");
		String encodedUserName = userName;
		try {
			// If encoding throws, the raw strings kept above are sent unchanged.
			encodedContent = URLEncoder.encode(content, "UTF-8");
			encodedUserName = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String parameter ="";
		// web_view_type chooses the endpoint: "2" sends the news ids TID and columnId, "3" sends
		// the blog ids sid and logId with ownerOnly=0; any other type leaves the URL empty.
		if("2".equals(web_view_type)){
			//新闻评论
			parameter = CommonUrl.getIceBaseUrl(getApplicationContext())+"/im/submitNewsComment?tId="+TID+"&columnId="+columnId+
					"&userId="+ CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "")
					+"&userName="+ encodedUserName
					+"&content="+encodedContent;
		}else if("3".equals(web_view_type)){
			//日志评论
			parameter = CommonUrl.getIceBaseUrl(getApplicationContext())+"/im/submitBlogComment?sid="+sid+"&logId="+logId+
					"&userId="+ CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "")
					+"&content="+encodedContent+"&ownerOnly=0"+"&userName="+ encodedUserName;
		}
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,parameter,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				// A status of 0 is accepted as well as 200; any other status ends the callback
				// without a message.
				if(200 == responseInfo.statusCode || responseInfo.statusCode == 0){
					try {
						// A null body becomes the text "null", which fails to parse and ends in
						// the failure message in the catch block.
						JSONObject responseData = new JSONObject(responseInfo.result+"");
						if("01".equals(responseData.getString("code"))) {
							// Reloading the comment page brings the new reply into the list shown
							// by the server.
							webView.reload();
							CommonUtil.ToastShow(getApplicationContext(),"评论成功");
						}else{
							CommonUtil.ToastShow(getApplicationContext(),"评论失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.ToastShow(getApplicationContext(),"评论失败");
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtil.ToastShow(getApplicationContext(),"评论失败");
			}
		});
	}

	/**
	 * Shows page alert() calls as native dialogs; returning true means the WebView shows no dialog
	 * of its own.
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
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// Confirm dialogs get the WebView's default handling.
			return super.onJsConfirm(view, url, message, result);
		}
	}

	/**
	 * Every link the page follows is loaded in this same WebView instead of an outside browser,
	 * because returning true tells the WebView the navigation was handled here.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading---------url-------"+url);
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {}

		@Override
		public void onPageFinished(WebView view, String url) {}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			super.onReceivedError(view, request, error);
		}
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
	}
	/**
	 * Exposed to page scripts as window.JavascriptInterface by the name passed to
	 * addJavascriptInterface; only methods with the annotation can be called from script.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void callBack() {
			finish();
		}
	}

}
