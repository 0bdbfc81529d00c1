/*
 * Hosts a WebView page whose behaviour is chosen by the web_view_type extra. Types 1, 2 and 3 send
 * every clicked link to DetailsWebViewActivity, while any other type navigates in place. After
 * each page finishes, injected script reports image addresses into imgList and wires image clicks
 * to the photo browser. Pages call back into Java through the object registered as
 * JavascriptInterface to close the screen, dial a number, open another page or fetch a blog for
 * editing. A reload broadcast, registered in init and unregistered in onDestroy, refreshes the
 * current page.
 */
package com.briverix.reading.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.briverix.reading.EditBlogActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.Activity_News;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewCommon extends Activity {
	private WebView webView;
	private String url;
	private Context context;
	/**
	 * Registered in init and unregistered in onDestroy.
	 */
	private MyBroadcast receiver;
	// 页面类型号，决定链接和发布按钮的跳转目标
	private String web_view_type;
	// 页面右上角按钮（发布）
	private TextView web_edit_btn;
	/**
	 * Created lazily by addImage when the page script calls it, and cleared on each page finish;
	 * openImage passes its contents as the set of browsable images.
	 */
	private List<String> imgList;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_common);

		// Concatenating with an empty string turns a missing extra into the text "null", so the
		// switches below never see a null and fall to their default branch; the same holds for
		// url.
		web_view_type = "" + getIntent().getStringExtra("web_view_type");
		url = "" + getIntent().getStringExtra("url");
		System.out.println("WebViewCommon---------url-------" + url);
		// init must run before the settings below because it is what assigns webView.
		init();

		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true); // 启用缩放
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		/** 自适应屏幕 */
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		ws.setDefaultTextEncodingName("UTF-8");// 设置编码方式
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true); // 设置支持javascript
		ws.setGeolocationEnabled(true); // 启用地理定位
		ws.setJavaScriptCanOpenWindowsAutomatically(true);// 设置可以自动打开窗口
		ws.setDomStorageEnabled(true);// 设置是否开启DOM存储

		// 得到焦点
		webView.requestFocus();
		// 设置滚动条的样式
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.loadUrl(url);

		// 防止加载网页时调起系统浏览器
		webView.setWebViewClient(new MyWebViewClient());
		// The name must match window.JavascriptInterface in the script injected by
		// addImageClickListener, or the page's calls find no object.
		webView.addJavascriptInterface(new JavaScriptInterface(), "JavascriptInterface");
		webView.setWebChromeClient(new MyWebChromeClient());

	};

	@Override
	protected void onDestroy() {
		// 在这里注销广播
		if (receiver != null)
			unregisterReceiver(receiver);
		// Unregistering first means no reload broadcast reaches the view after it is destroyed.
		webView.destroy();
		super.onDestroy();
	}

	private void init() {
		// 在这里注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briverix.reading.reload");
		receiver = new MyBroadcast();
		// The filter holds only the reload action that MyBroadcast checks for.
		registerReceiver(receiver, filter);

		webView = (WebView) findViewById(R.id.webview_common);
		context = this;
		web_edit_btn = (TextView) findViewById(R.id.web_edit_btn);

		// 只有博客和公告页面显示发布按钮
		if ("3".equals(web_view_type) || "2".equals(web_view_type)) {
			web_edit_btn.setVisibility(View.VISIBLE);
			web_edit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (web_view_type) {
					// 博客发布
					case "3": {
						// Opens the editor empty, using the same bundle keys that toEditBlog fills
						// from the server for an existing blog.
						Intent intent = new Intent(context, EditBlogActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("TITLE_PARAM", "");
						bundle.putString("CONTENT_PARAM", "");
						bundle.putString("TITLE_PLACEHOLDER_PARAM", "标题");
						bundle.putString("CONTENT_PLACEHOLDER_PARAM", "内容");
						bundle.putInt("EDITOR_PARAM", 1);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
					// 公告发布
					case "2": {
						Intent intent = new Intent(context, Activity_News.class);
						startActivity(intent);
						break;
					}

					default:
						break;
					}
				}
			});
		}
	};

	// 收到刷新广播时重新加载页面
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.briverix.reading.reload".equals(intent.getAction())) {
				webView.reload();
			}
		}
	};

	// 重写该类，弹出alert对话框
	final class MyWebChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("关闭",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}) .create();
			dialog.show();
			// Confirming right away lets the script continue without waiting for the user to close
			// the dialog.
			result.confirm();// 确认结果，让js继续执行
			return true;
		}; 
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		};
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		// 按页面类型打开详情页，其他情况在当前webview中跳转
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch ends by returning true, so the WebView never follows a link on its own:
			// types 1, 2 and 3 hand the URL to DetailsWebViewActivity with the same type, and the
			// default branch loads it here explicitly.
			switch (web_view_type) {
			// 跳转到新闻详情页
			case "1": {
				Intent intent = new Intent(context, DetailsWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("web_view_type", web_view_type);
				startActivity(intent);

				break;
			}
			// 跳转到博客详情页
			case "3": {
				Intent intent = new Intent(context, DetailsWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("web_view_type", web_view_type);

				startActivity(intent);
				break;
			}
			// 跳转到公告详情页
			case "2": {
				Intent intent = new Intent(context, DetailsWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("web_view_type", web_view_type);
				startActivity(intent);
				break;
			}

			default:
				// 其他地址采用主页面webview进行跳转
				view.loadUrl(url);
				break;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (imgList != null) {
				// Clearing before reinjecting keeps images from an earlier load or reload from
				// piling up as duplicates in the list.
				imgList.clear();
			}
			addImageClickListener(view);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

	}
	
	/**
	 * Runs as a javascript: URL in the loaded page; each img whose browse attribute is not 'false'
	 * is sent to addImage and gets a click handler calling openImage with its src. For example,
	 * three images with the middle one marked browse='false' give a two-entry list, and clicking
	 * the middle one does nothing.
	 */
	private void addImageClickListener(WebView webView) {  
        // 这段js函数的功能就是,获取所有browse属性不为'false'的图片，
        // 记录图片地址并为每个图片添加点击函数，点击时调用java代码打开图片浏览
        webView.loadUrl("javascript:(function(){"  
                + "var objs = document.getElementsByTagName(\"img\"); "  
                + "for(var i=0;i<objs.length;i++)  "  
                + "{"
                	+ "if('false' != objs[i].getAttribute('browse')){"
                    + "    window.JavascriptInterface.addImage(objs[i].src); "
                    + "    objs[i].onclick=function()  "  
                    + "    {  "
                    + "        window.JavascriptInterface.openImage(this.src);  "  
                    + "    }"
                 + "     }"
                + "}"  
                + "})()");  
    }  

	public class JavaScriptInterface{
		@JavascriptInterface
		public void callBack() {
			// Lets the page close this screen.
			finish();
		}
		
		@JavascriptInterface
		public void callPhone(String phoneNum) {
			// 接口方法在JS线程上调用，对话框须在主线程上显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 保留网页传来的号码原样（包括开头的0）
					final String phone = phoneNum+"";
					if(phone != null && !"".equals(phone) && !"null".equals(phone)) {
						new AlertDialog.Builder(WebViewCommon.this)
						.setMessage(phone)
						.setTitle("呼叫")
						.setNegativeButton("取消", new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						})
						.setPositiveButton("呼叫", new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								// ACTION_CALL places the call directly, which is why the dialog
								// asks for confirmation first.
								intent.setData(Uri.parse("tel:" + phone));
								startActivity(intent);
							}
						}).show();
					} else {
						new AlertDialog.Builder(WebViewCommon.this)
						.setTitle("警告!")
						.setMessage("电话号码为空")
						.show();
					}
				}
			});
		}
		@JavascriptInterface
	    public void openImage(String img) {  
	        Intent intent = new Intent();  
	        // Sends the whole collected list along with the clicked address so the browser can
	        // start at that image.
	        intent.putExtra("imageUrls", imgList.toArray(new String[imgList.size()]));
	        intent.putExtra("curImageUrl", img);  
	        intent.setClass(context, PhotoBrowserActivity.class);  
	        context.startActivity(intent);  
	    }  
	  
	    @JavascriptInterface
	    public void addImage(String img) {  
	    	System.out.println("addImage---------"+img);  
	    	if(imgList == null) {
	    		imgList = new ArrayList<String>();
	    	}
	        imgList.add(img);  
	    } 
	    
	    @JavascriptInterface
	    public void goNewPage(String url){
			Intent intent = new Intent(WebViewCommon.this, OtherWebViewActivity.class);
			intent.putExtra("web_view_type", "1");
			// The page passes a relative path, which is prefixed with the base from
			// CommonUrl.getIceBaseUrl2; the new page is always opened as type 1.
			intent.putExtra("url", CommonUrl.getIceBaseUrl2(getApplicationContext())+url);
			startActivity(intent);
		}
	    
	    @JavascriptInterface
	    //根据blogId跳转到编辑博客页面
	    public void toEditBlog(String sid, String blogId){
	    	//根据 sid blogId 异步请求需要编辑的博客内容
	    	String BLOG_DETAIL_URL = CommonUrl.getIceBaseUrl(getApplicationContext())+ "/me/getBlogDetail";
	    	HttpUtils getBlogDetail = new HttpUtils();
			
	    	RequestParams getBlogDetailParams = new RequestParams("UTF-8");
	    	getBlogDetailParams.addQueryStringParameter("sid", sid);
	    	// The query parameter is named logId and carries blogId.
	    	getBlogDetailParams.addQueryStringParameter("logId", blogId);
	    	
			getBlogDetail.send(HttpRequest.HttpMethod.GET, BLOG_DETAIL_URL, getBlogDetailParams, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Both 200 and 0 count as success; any other code is shown in a toast and no
					// editor opens.
					if(200 != responseInfo.statusCode && 0 != responseInfo.statusCode) {
						CommonUtil.ToastShow(getApplicationContext(), "请求异常-code-"+responseInfo.statusCode);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(""+responseInfo.result);
							// Expects the blog under content; if that object or any of the five
							// fields read below is missing, JSONException is thrown and handled by
							// the catch, so the editor does not open.
							JSONObject jsonBLOG = jsonObject.getJSONObject("content");
							
							Intent intent = new Intent(context, EditBlogActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("TITLE_PARAM", jsonBLOG.getString("title"));
							bundle.putString("BLOG_Status", jsonBLOG.getString("status"));
							bundle.putString("BLOG_CatalogId", jsonBLOG.getString("catalogId"));
							bundle.putString("BLOG_DiaryId", jsonBLOG.getString("diaryId"));
							bundle.putString("CONTENT_PARAM",jsonBLOG.getString("content"));//获取编辑的博客内容
							bundle.putString("TITLE_PLACEHOLDER_PARAM", "标题");
							bundle.putString("CONTENT_PLACEHOLDER_PARAM", "内容");
							bundle.putInt("EDITOR_PARAM", 1);
							
							intent.putExtras(bundle);
							startActivity(intent);
							
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtil.ToastShow(getApplicationContext(), "json解析异常");
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					CommonUtil.ToastShow(getApplicationContext(), "请求失败");
					// Besides the toast, the error is passed to CommonUtil.sendExceptionToFir.
					CommonUtil.sendExceptionToFir(getApplication(),error);
				}
			});
	    }
		
	};

}
