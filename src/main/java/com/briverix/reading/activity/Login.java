/*
 * Signs a user in. A tap checks for a connected network, shows a progress dialog and posts the
 * trimmed login name, the password and the push client id to the login endpoint. A response code
 * of "01" saves the credentials and the raw JSON and sends a message to the handler. The handler
 * parses the content object into class and permission lists, stores the permissions through
 * LoginManager, writes the profile numbers to shared preferences and opens the tab screen for type
 * 1 or 2. The response reaches the handler through the json field, so onSuccess must set it before
 * sending the message. Other codes are shown as the string resource named "c" plus the code.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.bean.Auth;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.ArithmeticManager;
import com.briverix.reading.db.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class Login extends Activity{

	/**
	 * Same object as the activity, kept so anonymous callbacks can reach it.
	 */
	private Context context = this;
	private ImageView appname_img;
	private TextView appname_text;
	private ImageView user_tv;
	private ImageView password_tv;
	private LinearLayout background; 
	private EditText et_userpwd;
	public int homework;             //作业第几条
	public int classwork;            //课堂测试第几条
	public int dictationNum;
	public int calculationNum;
	public String id;
	public String type;
	public String loginName;
	public String json;             //登录返回的json字符串

	private List<ClassLevel> classList;      //年级班级集合
	private List <Auth> authList;            //权限集合
	public String userName;          //登录账号
	
	//handler解析登录结果并跳转
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				// Any missing key or wrong type throws into the catch below, which only prints the
				// trace, so no screen is opened.
				JSONObject jsonObject = new JSONObject(json);
				JSONObject jsonObject2 = jsonObject.getJSONObject("content");
				JSONArray auth =jsonObject2.getJSONArray("auth");  //权限
				JSONArray classes = jsonObject2.getJSONArray("classes");  //年级班级
				classList = new ArrayList<>();
				int length = classes.length();
				for (int i = 0; i<length; i++){
					JSONObject childObj=classes.getJSONObject(i);    //循环数组，将班级存入bean
					ClassLevel classLevel = new ClassLevel();
					classLevel.setCname(childObj.getString("cname"));
					classLevel.setCid(childObj.getString("cid"));
					classList.add(classLevel);
				}

				int length2= auth.length();
				authList = new ArrayList<>();
				for(int i=0; i<length2; i++){
					JSONObject childObj = auth.getJSONObject(i);
					Auth authbean = new Auth();
					authbean.setGrade(childObj.getString("grade"));
					authbean.setPublisher(childObj.getString("publisher"));
					authbean.setSubject(childObj.getString("subject"));
					authList.add(authbean);
				}
				// Runs later on the same thread after this message is handled; it reads the
				// authList field, which is built fully before this line.
				hander.post(new Runnable() {

					@Override
					public void run() {
						LoginManager.getInstance(context.getApplicationContext()).deleteTreeLoad();
						LoginManager.getInstance(context.getApplicationContext()).saveAuthData(authList);
					}
				});
				SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(context.getApplicationContext()).edit();  //保存登录用户的信息
				// Each value is kept in a public field as well as written to preferences.
				id =jsonObject2.getString("id");
				editor.putString(getResources().getString(R.string.shared_key_id), id);
				type = jsonObject2.getString("type");
				editor.putString(getResources().getString(R.string.shared_key_type), type);
				calculationNum = jsonObject2.getInt("calculationNum");
				editor.putInt(getResources().getString(R.string.shared_key_calculationNum), calculationNum);
				classwork = jsonObject2.getInt("classwork");
				editor.putInt(getResources().getString(R.string.shared_key_classwork), classwork);
				dictationNum= jsonObject2.getInt("dictationNum");
				editor.putInt(getResources().getString(R.string.shared_key_dictationNum), dictationNum);
				homework = jsonObject2.getInt("homework");
				editor.putInt(getResources().getString(R.string.shared_key_homework), homework);
				loginName = jsonObject2.getString("name");
				editor.putString(getResources().getString(R.string.shared_key_loginName), loginName);
				// commit writes the preferences synchronously before the next screen starts.
				editor.commit();
				((ProgressDialog)msg.obj).dismiss();

				// Types "1" and "2" both open BottomTabActivity with the full content JSON and the
				// url extra this screen was started with; any other type leaves the login screen
				// open.
				if("1".equals(type)){//老师
					Intent intent = new Intent(Login.this,BottomTabActivity.class);
					intent.putExtra("funcData", jsonObject2.toString());
					intent.putExtra("url", getIntent().getStringExtra("url"));
					startActivity(intent);
					finish();
				}
				if("2".equals(type)){//学生
					// For type "2" a table name of free_work_ plus the typed account is passed to
					// ArithmeticManager before navigating.
					ArithmeticManager.getInstance(Login.this).isorNotTable("free_work_" + userName);
					Intent intent = new Intent(Login.this, BottomTabActivity.class);
					intent.putExtra("funcData", jsonObject2.toString());
					intent.putExtra("url", getIntent().getStringExtra("url"));
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);

         init();

        //触屏键盘隐藏软件盘
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) Login.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_userpwd.getWindowToken(), 0);
                return false;
            }
        });

	}

    /**
     * Assigned in init and read by the touch listener and login.
     */
    private EditText et_username;

	@Override
	protected void onDestroy() {
		// Drops pending messages and posted runnables so none of them run after the activity is
		// destroyed.
		if(hander != null) {
			hander.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	private void init() {
		// The push SDK is initialised here, before login reads its client id.
		PushManager.getInstance().initialize(this.getApplicationContext());

		SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(context.getApplicationContext());
		String username = sharedPreferences.getString(getResources().
				getString(R.string.shared_key_username), "");
		String password = sharedPreferences.getString(getResources().
				getString(R.string.shared_key_password), "");
		appname_img = (ImageView) findViewById(R.id.appname_img);
		appname_text = (TextView) findViewById(R.id.appname_text);
		user_tv = (ImageView) findViewById(R.id.user_tv);
		password_tv = (ImageView) findViewById(R.id.password_tv);
		background = (LinearLayout) findViewById(R.id.background);
		et_username = (EditText) findViewById(R.id.et_username);
		et_userpwd = (EditText) findViewById(R.id.et_userpwd);
		// Both saved values must be non-empty for the fields to be filled; otherwise only hints
		// are shown.
		if (!"".equals(username) && !"".equals(password)) {
			et_username.setText(username);
			et_userpwd.setText(password);
		}else{
            et_username.setHint("请输入用户名");
            et_userpwd.setHint("请输入密码");
        }
		Button btn_login = (Button) findViewById(R.id.btn_login);
	}

	/**
     * 登录按钮点击
     */
    public void Click(View view) {
    	// With no connected network only a toast is shown and no request is made.
    	boolean isNetWorkAvailable = isNetworkAvailable(this);
        if (isNetWorkAvailable) {
            final ProgressDialog programDialog = new ProgressDialog(this);
            String message = "正在登录中......";
            programDialog.setMessage(message);
            programDialog.setCanceledOnTouchOutside(false);
            // Back can close the dialog, but touches outside it cannot.
            programDialog.setCancelable(true);
            programDialog.show();
            login(programDialog);
        }else{
            Toast.makeText(context.getApplicationContext(),"当前网络不可用", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * 登录请求
	 * @param programDialog 进度条对话框
	 */

	private void login(final ProgressDialog programDialog) {
		// Stored in a field because the handler uses it later to build the student table name.
		userName = et_username.getText().toString().trim();
		final String passWord = et_userpwd.getText().toString().trim();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/LoginAction.a?doLogin";
		final RequestParams params = new RequestParams();
		// The login name and client id go in the query string, while the password goes in the
		// body.
		params.addQueryStringParameter("loginName", userName);
		params.addBodyParameter("loginPwd", passWord);
        params.addQueryStringParameter("clientId", PushManager.getInstance().getClientid(getApplicationContext()));
		// Both early exits close the dialog that Click has already shown.
		if (null != userName && !userName.equals("")) {
			// A second tap within 2000 ms of the last accepted one is dropped.
			if (Utils.isFastDoubleClick()) {
				programDialog.dismiss();
				return;
			}
		} else {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			programDialog.dismiss();
			return;
		}
		// httputils登录方法
		HttpUtils http = new HttpUtils();
		// Socket timeout of 150 * 1000 = 150000 ms, i.e. two and a half minutes.
		http.configSoTimeout(150 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						programDialog.dismiss();
						Toast.makeText(context.getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String>  responseInfo) {
						// Only HTTP status 200 is parsed.
						if (200 == responseInfo.statusCode) {
							try {
								json = responseInfo.result;
								JSONObject js = new JSONObject(json);
								String returnString = js.getString("code");
								// "01" is the success code; credentials and the raw response are
								// saved before the handler takes over.
								if ("01".equals(returnString)) {
									programDialog.dismiss();
									SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(context.getApplicationContext()).edit();  //保存登录用户的信息
									editor.putString(getResources().getString(R.string.shared_key_username), userName);
									editor.putString(getResources().getString(R.string.shared_key_password), passWord);
									editor.putString(getResources().getString(R.string.shared_key_loginName), loginName);
									editor.putString(getResources().getString(R.string.shared_key_json), json);
									editor.commit();
									// The dialog travels as the message object so the handler can
									// dismiss it.
									Message msg = new Message();
									msg.obj = programDialog;
									hander.sendMessage(msg);
								} else {
									programDialog.dismiss();
									// 根据返回码查找对应的提示文字资源
									int id=getResources().getIdentifier("c"+(js.getString("code")), "string",context.getPackageName());
									Toast.makeText(getApplicationContext(), id != 0 ? id : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// A response that is not valid JSON or has no "code" key ends here
								// with the dialog closed and nothing else shown.
								programDialog.dismiss();
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 判断网络是否连接
	 *
	 * @param context 上下文实例
	 * @return 连接正常返回true，否则返回false
	 */
	public boolean isNetworkAvailable(Activity context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the network counts as unavailable.
		if (connectivity == null) {
			return false;
		} else {
			// Returns true at the first network in the CONNECTED state; an empty or null list
			// gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * lastClickTime is static, so one shared clock is used by every caller.
	 */
	public static class Utils {
        private static long lastClickTime;
        public static boolean isFastDoubleClick() {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            // Rejected calls do not move lastClickTime: after an accepted call at t=0, a call at
            // t=1500 is dropped and one at t=2100 is accepted. The first call ever is always
            // accepted.
            if (0 < timeD && timeD < 2000) {
                return true;
            }
            lastClickTime = time;
            return false;
        }
    }
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;
	//退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a toast; a second within 2000 ms ends the process, and a
			// later one shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
