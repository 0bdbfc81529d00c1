/*
 * Builds the user's profile tab: name, avatar, point total, a server-driven row of function tiles,
 * and entry points to the password, phone, profile and logout actions. onActivityCreated calls
 * init to bind views found through the host activity, then getData, which fetches /me/info and
 * inflates one clickable tile per funcData entry. Every click, tiles included, passes through the
 * single onClick switch, which reads each tile's link and function id from view tags set in
 * getData. Tapping the avatar opens an image picker, and onActivityResult uploads the chosen file
 * to /me/upload.
 */
package com.briverix.reading.activity.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.reading.R;
import com.briverix.reading.activity.Login;
import com.briverix.reading.activity.my.InformationActivity;
import com.briverix.reading.activity.my.ModifyPassWordActivity;
import com.briverix.reading.activity.my.ModifyPhoneActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myView.CircleImageView;
import com.briverix.reading.webView.OtherWebViewActivity;
import com.briverix.reading.webView.WebViewCommon;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener{
    /**
     * Cached so that onCreateView inflates the layout once and returns the same view on later
     * calls.
     */
    private View rootView;
    private TextView my_name;
    private CircleImageView my_head_img;
    private TextView my_exit;
    private TextView my_jifen;
    private TextView my_blog;
    private TextView my_news;
    private TextView my_check;
    private LinearLayout my_linear;
    private FrameLayout my_setting;
    private FrameLayout myPassword;
    private FrameLayout myPhone;
    /**
     * File path of the photo for request code 1. It is filled from the media-store row created
     * before the camera capture and read back in onActivityResult.
     */
    private String img_path = "";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init must come first: the getData callback writes into my_jifen and my_linear, which
        // init assigns.
        init();
        getData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return rootView;
    }

    private void init() {
        // All views are looked up through the host activity rather than rootView, which works
        // because the fragment view is attached by the time onActivityCreated runs.
        my_head_img = (CircleImageView) getActivity().findViewById(R.id.my_head_img);
        my_head_img.setOnClickListener(this);

        my_exit = (TextView) getActivity().findViewById(R.id.my_exit);
        my_exit.setOnClickListener(this);
        // The avatar URL joins the base URL with the header path stored under shared_key_header,
        // which is the "headname" value saved after a successful upload.
        String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_header), "");
        //根据url加载图片
        ImageLoader.getInstance().displayImage(url, my_head_img);
        System.out.println("headpath--------" + url);
        my_name = (TextView) getActivity().findViewById(R.id.my_name);
        //根据键获取值
        my_name.setText(CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_loginName), ""));
        // No text is set here; getData fills it with the "jf" value from the server.
        my_jifen = (TextView) getActivity().findViewById(R.id.my_jifen);

        // Container that getData clears and refills with function tiles.
        my_linear = (LinearLayout) getActivity().findViewById(R.id.my_linear);
        my_setting = (FrameLayout) getActivity().findViewById(R.id.my_setting);
        my_setting.setOnClickListener(this);
        myPassword = (FrameLayout) getActivity().findViewById(R.id.my_password);
        myPassword.setOnClickListener(this);
        myPhone = (FrameLayout) getActivity().findViewById(R.id.my_phone);
        myPhone.setOnClickListener(this);
    }

    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否退出程序");
        // The dialog can't be dismissed by back or an outside touch, so the user must press one of
        // the two buttons.
        builder.setCancelable(false);// 对话框是否可以关闭
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Starts Login and then finishes the host activity, so pressing back from Login does not
        // return to this screen.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 显示登陆界面
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                // 关闭主界面
                getActivity().finish();
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all clickable views: the fixed views bound in init and every tile
        // added in getData.
        switch (v.getId()) {
            case R.id.my_exit:
                exit();
                break;
            // Tiles from getData arrive here. The URL joins the base URL, the tile's linkUrl tag
            // and the stored user id; for example, linkUrl "/blog" and id "42" give base +
            // "/blog?userId=42".
            case R.id.fun_frame:
                // 根据功能id决定用哪个页面打开功能链接
                String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext())
                        + (String) v.getTag(R.string.tag_id_linkUrl)
                        + "?userId="
                        + CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");

                // Function id "1004" opens WebViewCommon with web_view_type "2", and "1005" opens
                // it with "3". Any other id, or a missing tag, opens OtherWebViewActivity with
                // only the URL.
                if ("1004".equals((String) v.getTag(R.string.tag_id_funcId))) {
                    Intent webViewPermissionIntent = new Intent(getActivity(), WebViewCommon.class);
                    webViewPermissionIntent.putExtra("url", url);
                    webViewPermissionIntent.putExtra("web_view_type", "2");
                    startActivity(webViewPermissionIntent);
                } else if ("1005".equals((String) v.getTag(R.string.tag_id_funcId))) {
                    Intent webViewPermissionIntent = new Intent(getActivity(), WebViewCommon.class);
                    webViewPermissionIntent.putExtra("url", url);
                    webViewPermissionIntent.putExtra("web_view_type", "3");
                    startActivity(webViewPermissionIntent);
                } else {
                    Intent otherWebIntent = new Intent(getActivity(), OtherWebViewActivity.class);
                    otherWebIntent.putExtra("url", url);
                    startActivity(otherWebIntent);
                }
                break;

            case R.id.my_password:
                startActivity(new Intent(getActivity(), ModifyPassWordActivity.class));
                break;
            case R.id.my_phone:
                startActivity(new Intent(getActivity(), ModifyPhoneActivity.class));
                break;
            case R.id.my_head_img:
                // Tapping the avatar starts the photo selection that ends in an upload in
                // onActivityResult.
                PhotoChooseOption();
                break;
            case R.id.my_setting:
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
        }
    }

    /**
     * Hides the keyboard, then shows a list dialog. Choosing index 0 starts an ACTION_PICK on
     * external images, wrapped in a chooser, with request code 0, which onActivityResult matches.
     */
    private void PhotoChooseOption() {
        closeInput();
        // The entries in this array decide which item indexes the onClick below can receive.
        final CharSequence[] items = { "相册" };

        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int item) {
                        if (item == 0) {
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(
                                    Intent.createChooser(
                                            intent,
                                            "选择图片"), 0);
                        } else if (item == 1) {
                            // 判断存储卡是否可以用，可用进行存储
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 在媒体库中插入一条图片记录
                                ContentValues values = new ContentValues();
                                // An empty row is inserted first to get a URI for the camera to
                                // write to. Its DATA column is then queried for the file path,
                                // which is kept in img_path so that request code 1 can find the
                                // file.
                                Uri uri = getActivity()
                                        .getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定uri资源位置
                                String[] proj = { MediaStore.Images.Media.DATA };
                                Cursor cursor = getActivity()
                                        .getContentResolver()
                                        .query(uri,
                                                proj,
                                                null,
                                                null,
                                                null);
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                img_path = cursor
                                        .getString(column_index);

                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(
                                        getActivity()
                                                .getApplicationContext(),
                                        "内存卡不存在",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * The keyboard is hidden only when some view has focus, because hideSoftInputFromWindow needs
     * that view's window token.
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 加载数据
     */
    private void getData() {
        // Back can cancel the dialog but an outside touch cannot; both HTTP callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.progress_dialog_msg));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/me/info?userId=" +
                CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(
                        getResources().getString(R.string.shared_key_id), "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                // The response can arrive after the fragment has left its activity; getActivity()
                // is then null, so the callback returns before touching resources or views.
                if (getActivity() == null) {
                    return;
                }
                // Both status 200 and 0 count as success.
                if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
                    System.out.println("responseInfo.result-------------" + responseInfo.result);
                    try {
                        // The expected shape is {"jf": ..., "funcData": [{"showWord", "imgUrl",
                        // "linkUrl", "funcId"}, ...]}. Concatenating with "" turns a null result
                        // into "null", which is not a JSON object and lands in the catch.
                        JSONObject jsonObject = new JSONObject("" + responseInfo.result);
                        my_jifen.setText(jsonObject.getString("jf"));
                        JSONArray jsonArray = jsonObject.getJSONArray("funcData");
                        // Clearing first keeps a repeated load from adding duplicate tiles.
                        my_linear.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The outer object is no longer needed once jf and funcData are read,
                            // so the variable is reused for each array element.
                            jsonObject = jsonArray.getJSONObject(i);
                            View view = inflater.inflate(R.layout.function_img_txt_btn, null);
                            ImageView iamge = (ImageView) view.findViewById(R.id.my_blog_img);
                            TextView textView = (TextView) view.findViewById(R.id.my_blog_text);
                            textView.setText(jsonObject.getString("showWord"));
                            String imageUrl = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + jsonObject.getString("imgUrl");
                            ImageLoader.getInstance().displayImage(imageUrl, iamge);
                            // The tag pair written here is what onClick reads to build the tile's
                            // URL and pick the activity that opens it.
                            view.setOnClickListener(MyFragment.this);
                            view.setTag(R.string.tag_id_linkUrl, jsonObject.getString("linkUrl"));
                            view.setTag(R.string.tag_id_funcId, jsonObject.getString("funcId"));
                            my_linear.addView(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.ToastShow(getActivity().getApplicationContext(), "json解析异常");
                    }
                } else {
                    // The toast shows the actual status code, for example 500.
                    CommonUtil.ToastShow(getActivity().getApplicationContext(), "服务器返回错误-" + responseInfo.statusCode);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                CommonUtil.ToastShow(getActivity().getApplicationContext(), "加载数据失败");
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on requestCode only. A cancelled gallery pick comes back with null data and
        // returns below; for code 1 the file-existence check decides whether anything is sent.
        switch (requestCode) {
            case 0:
                // PHOTO PICKED
                if (data == null) {
                    return;
                }
                final Uri thisUri = data.getData();
                if (thisUri == null) {// 如果为空，将提示用户选择一个图片
                    Toast.makeText(getActivity().getApplicationContext(), "请选择图片！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Converts the picked content URI into a file path. A null result shows the
                    // "wrong file format" toast at the end of this branch.
                    String filePath = CommonUtil.getRealPathFromURI(getActivity().getApplicationContext(),thisUri);
                    if (filePath != null) {
                        if (filePath == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "请选择图片！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            File file = new File(filePath);
                            final ProgressDialog programDialog = new ProgressDialog(getActivity());
                            programDialog.setMessage("正在压缩……");
                            if (file != null) {
                                // The gallery and camera branches both send the same upload: a
                                // multipart "file" field plus userId as a query-string parameter.
                                String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/me/upload";
                                programDialog.setMessage("正在上传头像……");
                                programDialog
                                        .setCanceledOnTouchOutside(true);
                                programDialog
                                        .setCancelable(false);
                                programDialog.show();

                                // UTF-8 is used as the request charset for the multipart fields.
                                RequestParams params = new RequestParams("UTF-8");
                                // file表单
                                params.addBodyParameter("file", file);

                                params.addQueryStringParameter("userId", CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(
                                        getResources().getString(R.string.shared_key_id), ""));
                                HttpUtils httpUtils = new HttpUtils();
                                httpUtils.send(HttpRequest.HttpMethod.POST,
                                        url, params,
                                        new RequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<String> responseInfo) {
                                                programDialog.dismiss();
                                                // The same 200-or-0 success rule as in getData
                                                // applies, followed by a check of the JSON "code"
                                                // field.
                                                if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject("" + responseInfo.result);
                                                        String code = jsonObject.getString("code");
                                                        // On "01" the avatar is shown straight from the
                                                        // local content URI instead of being downloaded
                                                        // again. The server's "headname" is saved under
                                                        // shared_key_header, so init builds the avatar URL
                                                        // from it on the next visit.
                                                        if ("01".equals(code)) {
                                                            ImageLoader.getInstance().displayImage(thisUri.toString(),my_head_img);
                                                            CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).edit().putString(getResources().getString(R.string.shared_key_header), jsonObject.getString("headname")).commit();
                                                            CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传成功");
                                                        } else {
                                                            CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                                    }
                                                    System.out.println("responseInfo--------------" + responseInfo.result);
                                                } else {
                                                    CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                                }
                                            }

                                            @Override
                                            public void onFailure(
                                                    HttpException error,
                                                    String msg) {
                                                // A network-level failure closes the progress dialog
                                                // and reports the same failure toast as a bad
                                                // response.
                                                programDialog.dismiss();
                                                CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                            }
                                        });
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "文件格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                // 拍照返回，上传 img_path 指向的照片
                File file = new File(img_path);
                // The exists() check means nothing is sent when no photo was written to that path.
                if (file != null && file.exists()) {
                    String url = CommonUrl.getIceBaseUrl(getActivity().getApplicationContext()) + "/me/upload";
                    final ProgressDialog programDialog = new ProgressDialog(getActivity());
                    programDialog.setMessage("正在上传头像……");
                    programDialog.setCanceledOnTouchOutside(true);
                    programDialog.setCancelable(false);
                    programDialog.show();
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("file", file);
                    params.addQueryStringParameter("userId", CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).getString(
                            getResources().getString(R.string.shared_key_id), ""));
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            programDialog.dismiss();
                            if (200 == responseInfo.statusCode || responseInfo.statusCode == 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject("" + responseInfo.result);
                                    String code = jsonObject.getString("code");
                                    if ("01".equals(code)) {
                                        // On success the avatar is shown from the local file path,
                                        // and the returned "headname" is stored as in the gallery
                                        // branch.
                                        ImageLoader.getInstance().displayImage(img_path.toString(), my_head_img);
                                        CommonUtil.getSharedPreferences(getActivity().getApplicationContext()).edit().putString(getResources().getString(R.string.shared_key_header), jsonObject.getString("headname")).commit();
                                        CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传成功");
                                    } else {
                                        CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                                }
                            } else {
                                CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            programDialog.dismiss();
                            CommonUtil.ToastShow(getActivity().getApplicationContext(), "头像上传失败");
                        }
                    });
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }

}
