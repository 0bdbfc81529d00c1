/*
 * Logs the teacher in again on start with the stored credentials, caches the returned profile, and
 * acts as the menu to the reading, dictation, arithmetic, news, analysis and information screens.
 * login posts to LoginAction. On code "01" it stores the raw response in the json field and in
 * shared preferences, then sends the handler a message carrying the progress dialog. The handler
 * parses the response's classes and auth arrays and hands the auth list to LoginManager. Other
 * codes show a message taken from the server or from a string resource.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.TeaAnalysisIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.dictation.Activity_TX;
import com.briverix.reading.activity.my.InformationActivity;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.bean.Auth;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.EncryptUtil;
import com.briverix.reading.util.GlideImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private Context context;
	private TextView title_tv, title_ld, title_tx, title_ks, title_tv1,
			title_tv2, title_tv3, title_tv4, actionTxt, title_news;
	/**
	 * The success callback writes this before it sends the message, so the handler parses the
	 * response that triggered it.
	 */
	public String json;
	private ImageView left_arrow;
	private ImageView title_analysis;
	private TextView title_setting;
	private List<Auth> authList;
	private List<ClassLevel> classList;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the activity, the main thread, and handleMessage runs there.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Expects content.classes entries with cname and cid, and content.auth entries
				// with grade, publisher and subject. A missing key throws; the exception is only
				// printed, and the save and dismiss below are skipped.
				JSONObject jsno = new JSONObject(json);
				JSONObject js = jsno.getJSONObject("content");
				JSONArray aut = js.getJSONArray("auth");
				JSONArray classes = js.getJSONArray("classes");
				System.out.println("classes--_>>>>>>>>" + classes.toString());
				classList = new ArrayList<>();
				for (int i = 0; i < classes.length(); i++) {
					JSONObject jObj = classes.getJSONObject(i);
					ClassLevel clsLev = new ClassLevel();
					clsLev.setCname(jObj.getString("cname"));
					clsLev.setCid(jObj.getString("cid"));
					classList.add(clsLev);
				}
				authList = new ArrayList<>();
				for (int i = 0; i < aut.length(); i++) {
					JSONObject jObj = aut.getJSONObject(i);
					Auth authInfo = new Auth();
					authInfo.setGrade(jObj.getString("grade"));
					authInfo.setPublisher(jObj.getString("publisher"));
					authInfo.setSubject(jObj.getString("subject"));
					authList.add(authInfo);
				}
				// Posted to the same handler, so it runs after handleMessage returns.
				// deleteTreeLoad runs before saveAuthData.
				hander.post(new Runnable() {
					@Override
					public void run() {
						LoginManager.getInstance(getApplicationContext()).deleteTreeLoad();
						LoginManager.getInstance(getApplicationContext()).saveAuthData(authList);
					}
				});
				((ProgressDialog) msg.obj).dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// login starts before init, yet its callbacks use context, which init sets. The response
		// arrives asynchronously after onCreate has returned, so context is set by then.
		login();
		init();
		initImagePicker();

		initData();
	}

	private void init() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_ld = (TextView) findViewById(R.id.title_ld);
		title_tx = (TextView) findViewById(R.id.title_tx);
		title_ks = (TextView) findViewById(R.id.title_ks);
		title_tv1 = (TextView) findViewById(R.id.title_tv1);
		title_tv2 = (TextView) findViewById(R.id.title_tv2);
		title_tv3 = (TextView) findViewById(R.id.title_tv3);
		title_tv4 = (TextView) findViewById(R.id.title_tv4);
		actionTxt = (TextView) findViewById(R.id.main_action);
		title_news = (TextView) findViewById(R.id.title_news);
		context = this;
		left_arrow=(ImageView)findViewById(R.id.left_arrow_img);
		title_setting=(TextView)findViewById(R.id.title_setting);
		title_analysis = (ImageView)findViewById(R.id.title_analysis);
		title_setting.setOnClickListener(this);
		title_tv1.setOnClickListener(this);
		title_tv2.setOnClickListener(this);
		title_tv3.setOnClickListener(this);
		title_tv4.setOnClickListener(this);
		title_analysis.setOnClickListener(this);
		actionTxt.setOnClickListener(this);
		left_arrow.setOnClickListener(this);
	}
	

	/**
	 * Configures the shared ImagePicker instance that other screens use: the camera button is
	 * shown, multi-select allows up to 2 images, and cropping is off.
	 */
	private void initImagePicker() {
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setShowCamera(true); // 显示拍照按钮
		imagePicker.setCrop(false); // 允许裁剪（单选才有效）
		imagePicker.setSaveRectangle(false); // 是否按矩形区域保存
		imagePicker.setSelectLimit(2); // 选中数量
		imagePicker.setMultiMode(true);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);	
		imagePicker.setFocusWidth(800); // 裁剪框的宽度。单位像素
		imagePicker.setFocusHeight(800); // 裁剪框的高度。单位像素
		imagePicker.setOutPutX(1000); // 保存文件的宽度。单位像素
		imagePicker.setOutPutY(1000);
	}

	private void initData() {
		// The greeting is the stored login name with 老师 appended. If no name is stored, only the
		// suffix shows.
		title_tv.setText(CommonUtil
				.getSharedPreferences(context.getApplicationContext())
				.getString(
						getResources().getString(R.string.shared_key_loginName),
						"") + "老师");
		title_ld.setText("朗读助手");
		title_tx.setText("听写助手");
		title_ks.setText("口算助手");
		title_news.setText("发布新闻");
	}

	private void login() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在获取数据......");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/LoginAction.a?doLogin";
		System.out.println("study-------url---" + url);
		// The password is read from preferences and passed through EncryptUtil.encryptPassword. It
		// is sent in the body, while the other fields go in the query string.
		String loginPwd = CommonUtil.getSharedPreferences(
				getApplicationContext()).getString(
				getResources().getString(R.string.shared_key_password), "");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(
				"loginName",
				CommonUtil.getSharedPreferences(getApplicationContext())
						.getString(
								getResources().getString(
										R.string.shared_key_username), ""));
		params.addQueryStringParameter("version", "2");
		params.addBodyParameter("loginPwd",
				EncryptUtil.encryptPassword(loginPwd));
		params.addQueryStringParameter("clientId", PushManager.getInstance()
				.getClientid(getApplicationContext()));

		HttpUtils http = new HttpUtils();
		// Socket timeout of 150000 ms, that is 150 seconds.
		http.configSoTimeout(150000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String str) {
				programDialog.dismiss();
				Toast.makeText(context.getApplicationContext(), "错误" + str,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> str) {
				if (200 == str.statusCode) {
					JSONObject jso;
					try {
						json = str.result;
						jso = new JSONObject(json);
						if ("01".equals(jso.getString("code"))) {
							// The handler dismisses this dialog again later. Dismissing a dialog
							// that is no longer showing has no effect.
							programDialog.dismiss();
							// 保存json
							SharedPreferences.Editor editor = CommonUtil
									.getSharedPreferences(
											getApplicationContext()).edit();
							editor.putString(
									getResources().getString(
											R.string.shared_key_json), json);
							// commit writes the preferences synchronously on this thread before
							// the message is sent.
							editor.commit();
							Message msMessage = new Message();
							msMessage.obj = programDialog;
							hander.sendMessage(msMessage);
						} else {
							// Code "18" shows the server's smsg text, URL-decoded with the
							// one-argument decode, which uses the platform default charset.
							if (TextUtils.equals("18", jso.getString("code"))) {
								programDialog.dismiss();
								Toast.makeText(
										getApplicationContext(),
										URLDecoder.decode(jso
												.getString("smsg")),
										Toast.LENGTH_SHORT).show();
							} else {
								programDialog.dismiss();
								// Other codes map to a string resource named "c" plus the code,
								// e.g. "05" to c05. An unknown code gives id 0, and c00 is shown.
								int resId = getResources().getIdentifier(
										"c" + jso.getString("code"), "string",
										getPackageName());
								Toast.makeText(
										getApplicationContext(),
										resId != 0 ? resId : R.string.c00,
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						programDialog.dismiss();
						e.printStackTrace();
					}

				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Only the eight views registered in init reach this switch. main_action has no case, so
		// it falls to default, and the title labels without listeners never arrive here.
		switch (v.getId()) {
		case R.id.left_arrow_img:
			finish();
			break;
		case R.id.title_setting:
			Intent i = new Intent(this,InformationActivity.class);
			startActivity(i);
			break;
			
		case R.id.title_tv1:
			startActivity(new Intent(this, TeaReadIndexActivity.class));
			break;
		case R.id.title_tv2:
			startActivity(new Intent(this, Activity_TX.class));
			break;
		case R.id.title_tv3:
			startActivity(new Intent(this, TeaArithmeticIndexActivity.class));
			break;
		case R.id.title_tv4:
			startActivity(new Intent(this, Activity_News.class));
			break;
		case R.id.title_analysis:
			Intent intent = new Intent(this, TeaAnalysisIndexActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
