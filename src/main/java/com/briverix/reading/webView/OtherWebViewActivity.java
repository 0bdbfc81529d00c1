/*
 * Hosts the web page named by the "url" extra and registers a JavaScript bridge under the name
 * "JavascriptInterface". Through this bridge the page can start location-stamped photo check-ins,
 * face and scan sign-ins, phone calls, new pages and an image viewer. A check-in moves through
 * several asynchronous steps. A bridge call stores the parameters. location() then gets a fix,
 * takePhoto() launches the camera and records the output path, and onActivityResult compresses the
 * photo and posts it as multipart data. The fields img_path, address, latitude and longitude carry
 * state between these steps, so an upload needs a finished location fix and a finished camera
 * capture first. File inputs on the page use a separate path: the chrome client stores a callback,
 * PhotoChooseOption picks gallery or camera, and the result handlers deliver URIs and clear the
 * callback.
 */
package com.briverix.reading.webView;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.compress.OnCompressListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.checkOnWork.CheckOnWorkActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.FileUtil;
import com.briverix.reading.util.ImageCompress;
import com.briverix.reading.util.LocationUtils;
import com.briverix.reading.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OtherWebViewActivity extends Activity {


    private WebView webView;
    /**
     * Duty type string received from dutySign(); todutySign() sends it as "dutyType".
     */
    private String dutySignType;
    /**
     * Reference point supplied by the page in dutySign(); todutySign() measures the distance from
     * the location fix to this point.
     */
    private DPoint dPoint;
    /**
     * url is the start page; MyWebViewClient compares link hosts against it. address is set by a
     * successful fix, and an empty address stops both uploads in onActivityResult.
     */
    private String url, address;
    private double longitude, latitude;
    /**
     * Path suffix from administrative(); administrativeInspection() appends it to the second base
     * URL.
     */
    private String jsUrl;
    /**
     * Created lazily by addImage() and cleared on every page finish, so it holds the current
     * page's image sources in document order.
     */
    private List<String> imgList;
    private Context context;
    private LocationUtils locationUtils;
    /**
     * Filesystem path of the camera output, set just before the camera starts. The result handlers
     * read it and then set it back to null. In the file-chooser branch, a non-null value means the
     * camera was used rather than the gallery.
     */
    private String img_path;
    private static final int SCAN_RESULT_CODE = 100;
    private static final int SCAN_SIGN_INREQUEST_CODE = 101;
    private static final int AdministrativeIMG_CHOOSER_REQUEST_CODE = 10002;
    /* 请求识别码 */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Despite its name, this request code marks the camera capture for the duty-sign check-in, not
     * a file chooser.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10001;
    /**
     * Single-URI callback stored by openFileChooser; it is completed once with a URI or null and
     * then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback stored by onShowFileChooser; it is completed once and then cleared, which
     * lets the page open the chooser again.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code passed to requestPermissions for the camera and storage request.
     */
    static final int CAMERAPRESS = 3;
    /**
     * While true, the back key falls through to the default behaviour and closes the activity. The
     * page can set it to false through keyBack(), and the back key then walks the WebView history
     * instead.
     */
    boolean isCancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        context = this;
        url = getIntent().getStringExtra("url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);// support zoom
        // 适应布局大小，屏幕自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);// 启用应用缓存
        webSettings.setDatabaseEnabled(true);// 启用数据库
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);  // 设置定位
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //讲JS设置为自动打开窗口
        webView.requestFocus();
        LogUtils.systemPrint("web--url------"+url);
        webView.loadUrl(url);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//支持透明
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The bridge name "JavascriptInterface" must match the window.JavascriptInterface calls in
        // the script injected by addImageClickListener.
        webView.setWebViewClient(new MyWebViewClient());
        webView.addJavascriptInterface(new JavaScriptInterface(), "JavascriptInterface");
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        if(locationUtils!=null){
            locationUtils.destroyLocation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With isCancel false and history available, the WebView goes back one page. With no
        // history left, the key still reaches super and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isCancel) {// 表示按返回键
           if(webView!=null&&webView.canGoBack()){
               webView.goBack();    //后退
               return true;    //已处理
           }
        }
        return super.onKeyDown(keyCode, event);
    }

    //定位
    private void location(final int requestCode) {
        final ProgressDialog programDialog = new ProgressDialog(OtherWebViewActivity.this);
        programDialog.setMessage("正在定位……");
        programDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled; it closes only when the location callback runs.
        programDialog.setCancelable(false);
        programDialog.show();
        // Each call replaces any earlier LocationUtils instance; onDestroy releases whichever
        // instance is current.
        locationUtils = new LocationUtils(this, new AMapLocationListener() {


            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                programDialog.dismiss();
                if(aMapLocation!=null) {

                    System.out.println("定位结果-----getErrorCode------" + aMapLocation.getErrorCode());
                    // An error code of 0 is treated as success; only then are the address and
                    // coordinates stored and the camera launched.
                    if (aMapLocation.getErrorCode() == 0) {
                        address = aMapLocation.getAddress();
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        System.out.println("定位结果-----------" + address);
                        // Location updates are stopped only once a non-empty address has arrived;
                        // a fix without an address leaves updates running.
                        if (locationUtils != null && !TextUtils.isEmpty(address)) {
                            locationUtils.destroyLocation();
                        }

                        takePhoto(requestCode);

                    } else {
                        System.out.println("定位结果-----getErrorInfo------" + aMapLocation.getErrorInfo());

                        if (locationUtils != null) {
                            // On any failure the dialog's button finishes the activity, because
                            // alertDialogShow always does so.
                            alertDialogShow(locationUtils.errorCodeInfo(aMapLocation.getErrorCode()),null);
                            locationUtils.destroyLocation();
                        } else {
                            alertDialogShow("定位失败",null);
                        }
                    }
                }else{
                    alertDialogShow("定位失败","");

                }
            }
        });
        locationUtils.AMapLocation();
    }

    //打开相机
    private void takePhoto(int requestCode){
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getContentResolver().query(photoUri, proj, null, null, null);
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The new row is the only row the query returns, so moving to the first row selects
            // it.
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor.getString(actual_image_column_index);
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    //展示文本
    private void alertDialogShow(String message,String he){
        new AlertDialog.Builder(OtherWebViewActivity.this).setMessage(message).setCancelable(false).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).setTitle(TextUtils.isEmpty(he)?"提示":he).show();
    }

    //执法打卡
    private void administrativeInspection(String jsUrl) {
        final ProgressDialog programDialog = new ProgressDialog(OtherWebViewActivity.this);
        programDialog.setMessage("正在上传图片……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getIceBaseUrl2(getApplicationContext()) + jsUrl;
        System.out.println("administrativeInspection------" + url);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("file", new File(img_path));
        requestParams.addBodyParameter("position", address);   //签到地点
        requestParams.addBodyParameter("longitude", longitude + "");   //经度
        requestParams.addBodyParameter("latitude",  latitude + "");  //纬度

        x.http().post(requestParams, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(final long total, final long current, boolean isDownloading) {
                System.out.println("onLoading--------" + current + "/" + total);
            }

            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                System.out.println("xutils3-------" + result);
                // The raw response text is placed inside the call as a JavaScript expression; for
                // example, a response of {"code":0} runs signCallback({"code":0}) in the page.
                webView.loadUrl("javascript:signCallback(" + result + ")");   //执法打卡带参数
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                programDialog.dismiss();
                // On failure only a notice is shown; the page is not reloaded and the callback is
                // not called.
                new android.app.AlertDialog.Builder(OtherWebViewActivity.this).setMessage("操作失败").setCancelable(false).setNegativeButton("关闭",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog,
                                                int which) {

                            }
                        }).setTitle("提示").show();

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //签到
    private void todutySign() {

        final ProgressDialog programDialog = new ProgressDialog(OtherWebViewActivity.this);
        programDialog.setMessage("正在上传图片……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getIceBaseUrl(getApplicationContext()) + "/duty/sign";
        SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
        // An empty string is sent if no user id is stored in preferences.
        String userId = sp.getString(getResources().getString(R.string.shared_key_id), "");
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("file", new File(img_path));
        requestParams.addBodyParameter("userId", userId);  //用户id
        requestParams.addBodyParameter("dutyType", dutySignType);  //上下班标识
        requestParams.addBodyParameter("position", address);   //签到地点
        requestParams.addBodyParameter("longitude", longitude + "");   //经度
        requestParams.addBodyParameter("latitude", latitude + "");  //纬度
        // The distance is measured from the page's point to the fix; the int cast then drops the
        // fraction, so 152.8 is sent as 152.
        float distance = LocationUtils.calculateLineDistance(dPoint, new DPoint(latitude, longitude));
        System.out.println("distance----" + (int) distance + "----longitude----" + longitude + "---latitude----" + latitude);
        requestParams.addBodyParameter("distance", (int) distance + "");  //与页面传入地点的距离

        x.http().post(requestParams, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(final long total, final long current, boolean isDownloading) {
                System.out.println("onLoading--------" + current + "/" + total);
            }

            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                System.out.println("xutils3-------" + result);
                // The server's reply text is shown as-is, and confirming reloads the page so it
                // reflects the new check-in.
                new AlertDialog.Builder(OtherWebViewActivity.this).setMessage(result).setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.reload();
                            }
                        }).setTitle("提示").show();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                System.out.println("onError-------" + throwable.toString());
                programDialog.dismiss();
                new android.app.AlertDialog.Builder(OtherWebViewActivity.this).setMessage("操作失败").setCancelable(false).setNegativeButton("关闭",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog,
                                                int which) {
                                // A failed request also reloads the page when the dialog is
                                // closed.
                                webView.reload();
                            }
                        }).setTitle("提示").show();

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /*
       点击webView里面的图片，看大图
    */
    private void addImageClickListener(WebView webView) {
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {if('false' != objs[i].getAttribute('browse')){" +
                "    window.JavascriptInterface.addImage(objs[i].src); " +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "          window.JavascriptInterface.openImage(this.src);  " +
                "    }  " +
                " }" +
                "}})()");
    }

    /* 库文件java代码调用 */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // result.confirm() runs right after the dialog is shown, so the page script continues
            // without waiting for the user to close it.
            new AlertDialog.Builder(OtherWebViewActivity.this)
                    .setMessage(message)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create()
                    .show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //扩展浏览器上传文件
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            System.out.println("openFileChooser-------4.1--capture--"+capture+"---acceptType---"+acceptType);
            uploadMessage = uploadMsg;
            PhotoChooseOption();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that filePathCallback will be answered later,
            // either from onActivityResult or from the chooser's cancel listener.
            uploadMessageAboveL = filePathCallback;
            PhotoChooseOption();
            return true;
        }
    }

    /**
     * Keeps same-host navigation inside the WebView and rebuilds the image list after each page
     * load.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.systemPrint("otherwebview----url----"+url);
            // 其他网站的链接交给浏览器打开，不在带有本地接口的页面里加载
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(OtherWebViewActivity.this.url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            System.out.println("onPageStarted--otherWebView---url---->>" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // html加载完成之后，添加监听图片的点击js函数
            if (imgList != null) {
                // The list is cleared before the script is injected again, so images from earlier
                // pages do not pile up across navigations.
                imgList.clear();
            }
            addImageClickListener(view);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    //客户端（Android）调用页面（JS）的函数
    public class JavaScriptInterface {

        //关闭webview
        @JavascriptInterface
        public void callBack(){
            finish();
        }

        //是否能够使用退出键 true：能退出当前页面  false:不能退出当前页面
        @JavascriptInterface
        public void keyBack(boolean b){
            isCancel = b;
        }

        //定位签到
        @JavascriptInterface
        public void dutySign(String dutyType, String longitude, String latitude) {
            dutySignType = dutyType;
            dPoint = new DPoint();
            dPoint.setLatitude(Double.parseDouble(latitude));
            dPoint.setLongitude(Double.parseDouble(longitude));
            // 接口方法在JS线程上调用，对话框和定位须在主线程上开始
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location(FILE_CHOOSER_REQUEST_CODE);
                }
            });
        }

        //执法打卡
        @JavascriptInterface
        public void administrative(String administrative) {
            // The stored path is used later by administrativeInspection() once the photo has been
            // compressed.
            jsUrl = administrative;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location(AdministrativeIMG_CHOOSER_REQUEST_CODE);
                }
            });
        }

        //面部识别签到
        @JavascriptInterface
        public void gosign(String id, String type) {
            // An empty type does nothing. Otherwise the sign-in screen's result is handled under
            // SCAN_RESULT_CODE, which reloads the page.
            if (!TextUtils.isEmpty(type)) {
               Intent intent =  new Intent(OtherWebViewActivity.this,CheckOnWorkActivity.class);
                intent.putExtra("subjectId",id);
                intent.putExtra("type",type);
                intent.putExtra("requestType","90010");
                startActivityForResult(intent,SCAN_RESULT_CODE);
            }
        }

        //扫码签到
        @JavascriptInterface
        public void scanCodeSign() {
            // A RESULT_OK from the scan screen shows a success toast and reloads the page.
            Intent intent = new Intent(OtherWebViewActivity.this,CheckOnWorkActivity.class);
            intent.putExtra("requestType","90011");
            startActivityForResult(intent,SCAN_SIGN_INREQUEST_CODE);
        }

        //拨打电话
        @JavascriptInterface
        public void callPhone(final String phone) {
            // 接口方法在JS线程上调用，对话框须在主线程上显示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Concatenating with "" turns a null argument into the text "null", which the
                    // next check then rejects as well as the empty string.
                    final String ph="" + phone;
                    if (ph != null && !"".equals(ph) && !"null".equals(ph)) {
                        new AlertDialog.Builder(OtherWebViewActivity.this).setMessage("" + ph).setTitle("呼叫")
                                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("呼叫", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent();
                                // ACTION_CALL places the call directly; it does not open the
                                // dialler.
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + ph));
                                startActivity(intent);
                            }
                        }).show();
                    } else {
                        new AlertDialog.Builder(OtherWebViewActivity.this).setTitle("警告!")
                                .setMessage("电话号码为空").show();
                    }
                }
            });
        }


        //更新界面跳转到另一个新界面
        @JavascriptInterface
        public void goNewPage(String url){
            // An absolute http or https address is passed on unchanged, while any other non-empty
            // value is treated as a path under the second base URL. An empty value starts the new
            // screen with no url extra.
            Intent intent = new Intent(OtherWebViewActivity.this,OtherWebViewActivity.class);
            if(!TextUtils.isEmpty(url)){
                if(url.startsWith("http://") || url.startsWith("https://")){   //从新界面跳到新界面传到需要查看的地址
                    intent.putExtra("url",url);
                }else{
                    intent.putExtra("url", CommonUrl.getIceBaseUrl2(getApplicationContext()) + url);
                }
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void openImage(String image) {
            Intent intent = new Intent();
            intent.putExtra("imageUrls", imgList.toArray(new String[imgList.size()]));   //使用toArray(T[] array)传入的是类型相同的数组，那样的话，在toArray方法内部将会直接使用传入的数组，而不是重新new一个
            intent.putExtra("curImageUrl", image);
            intent.setClass(context, PhotoBrowserActivity.class);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void addImage(String image) {
            System.out.println("addImage---------" + image);
            if (imgList == null) {
                imgList = new ArrayList<String>();
            }
            imgList.add(image);
        }

    }

    /* 请求外部应用选择图片 */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILE_CHOOSER_RESULT_CODE);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("onActivityResult--------" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN_RESULT_CODE:   //面部识别
                    webView.reload();  //面部识别接口，需要刷新当前整个页面
                    break;
                case SCAN_SIGN_INREQUEST_CODE:  //扫码签到
                    System.out.println("SCAN_SIGN_INREQUEST_CODE" + "----resultCode---" + resultCode);
                    Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
                    webView.reload();
                    break;

                case FILE_CHOOSER_REQUEST_CODE:  //定位签到
                    /* 预压缩图片 */
                    if(TextUtils.isEmpty(address)){
                        alertDialogShow("未获取到定位地址","");
                        break;
                    }
                    /* 压缩图片 */
                    final File fileBor = new File(img_path);
                    // The camera file is compressed first. On success the original is deleted,
                    // img_path is pointed at the compressed copy, and the upload starts.
                    Luban.with(this)
                            .load(fileBor)                                   // 传人要压缩的图片列表
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(List<LocalMedia> list) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    if (list != null) {
                                        // Only one file was loaded, so the first entry is the
                                        // compressed photo.
                                        LocalMedia localMedia = list.get(0);
                                        fileBor.delete();
                                        img_path = localMedia.getCompressPath();
                                        System.out.println("拍照图片路径-----" + img_path);
                                        todutySign();
                                        // Clearing the path right after the call works because
                                        // todutySign builds its File from img_path before it
                                        // returns.
                                        img_path = null;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();         //启动压缩
                    break;
                case  AdministrativeIMG_CHOOSER_REQUEST_CODE:  //执法打卡
                    /* 预压缩图片 */
                    if(TextUtils.isEmpty(address)){
                        alertDialogShow("未获取到定位地址","");
                        break;
                    }

                    /* 压缩图片 */
                    final File fileBors = new File(img_path);
                    Luban.with(this)
                            .load(fileBors)                                   // 传人要压缩的图片列表
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(List<LocalMedia> list) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    if (list != null) {
                                        LocalMedia localMedia = list.get(0);
                                        fileBors.delete();
                                        img_path = localMedia.getCompressPath();
                                        System.out.println("拍照图片路径-----" + img_path);
                                        // The inspection upload reads jsUrl from the earlier
                                        // administrative() call; img_path is cleared only after
                                        // the request has already built its File.
                                        administrativeInspection(jsUrl);
                                        img_path = null;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();         //启动压缩



                    break;
                case FILE_CHOOSER_RESULT_CODE:   //web选择图片
                    // Nothing is done when no file callback is pending, for example when one was
                    // already answered by cancel.
                    if (null == uploadMessage && null == uploadMessageAboveL)
                        return;
                    // resultCode is already RESULT_OK in this branch, so result is simply the
                    // intent's data, or null when there is no intent.
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                    // The array callback takes precedence; the single-URI callback is used only
                    // when it alone is pending.
                    if (uploadMessageAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, intent);
                    } else if (uploadMessage != null) {
                        Uri uri = null;
                        // A camera capture wins over any data in the intent, because img_path is
                        // set only when the camera option was chosen.
                        if (img_path != null) {
                            uri = Uri.parse(img_path);
                        } else {
                            uri = result;
                        }
                        uploadMessage.onReceiveValue(uri);
                        uploadMessage = null;
                        img_path = null;
                    }
                    break;
            }

        } else {
            img_path = null;
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (null != uploadMessageAboveL) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Lets the user choose between the gallery (item 0) and the camera (item 1) for a page file
     * input.
     */
    private void PhotoChooseOption() {
        String[] items;
        items = new String[]{"相册", "拍照"};
        new AlertDialog.Builder(this)
                .setTitle(null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the list without choosing answers both callbacks with null;
                        // otherwise the page's input would stay blocked.
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);

                            uploadMessage = null;
                        }
                        if (null != uploadMessageAboveL) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                    }
                })
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openImageChooserActivity();
                        } else if (which == 1) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                // Same MediaStore-row and path lookup as takePhoto, but the result
                                // returns under the file-chooser code so it reaches the upload
                                // callbacks.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor actualimagecursor = getContentResolver().query(photoUri, proj, null, null, null);
                                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                actualimagecursor.moveToFirst();
                                img_path = actualimagecursor.getString(actual_image_column_index);
                                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
                            } else {
                                Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    //获取相机和存储权限
    private void requestPermissions() {
        //如果没有获取相机权限，就请求用户授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERAPRESS);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();   //选的是相册，getDataString才能够获取到图片地址

                ClipData clipData = intent.getClipData();
                System.out.println("----ActivityResul---dataString-----" + dataString);
                if (clipData != null) {
                    // Multiple selections arrive as clip items, one URI per item; a non-null data
                    // string then replaces this whole array.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    try {
                        Uri responseUri = Uri.parse(dataString);   //转化为URI
                        File fileByUri = FileUtil.getFileByUri(responseUri, getApplicationContext());  //通过URI获取文件路径
                        /*重要---使用鲁班压缩文件---对图片旋转矫正*/
                        File file = ImageCompress.LubanCompress(getApplicationContext(),fileByUri);
                        Uri uri = FileUtil.getImageContentUri(getApplicationContext(), file);    //通过文件路径，压缩文件为URI
                        results = new Uri[]{uri};
                    } catch (Exception e) {
                        results = new Uri[]{Uri.parse(dataString)};
                        e.printStackTrace();
                    }
                }
                // A pending camera path overrides anything the intent carried, because the camera
                // wrote its photo to img_path.
                if (img_path != null) {
                    File file = ImageCompress.LubanCompress(getApplicationContext(), new File(img_path));  //压缩file文件
                    results = new Uri[]{Uri.fromFile(file)};    //图片地址转化为URI
                }
            } else if (img_path != null) {
                File file = ImageCompress.LubanCompress(getApplicationContext(), new File(img_path));
                results = new Uri[]{Uri.fromFile(file)};
            }
        }
        System.out.println("----ActivityResul----------");
        // The callback is always answered, with null when nothing was produced, and then cleared
        // together with the camera path.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
        img_path = null;
    }
}
