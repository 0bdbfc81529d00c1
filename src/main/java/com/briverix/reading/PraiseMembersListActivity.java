/*
 * Lists the members who praised one item, identified by the "disposeid" intent extra. onCreate
 * binds the views, wires the back button, then sends a single GET request. Its JSON reply fills
 * the list with plain strings, while a cancelable progress dialog covers the wait. Every outcome
 * of the request dismisses the dialog.
 */
package com.briverix.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseMembersListActivity extends Activity {

	private ImageView back;
	private ListView praise_list_person;
	private String disposeid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_praise_members_list);
		Intent intent = getIntent();
		disposeid = intent.getStringExtra("disposeid");
		init();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		getPraiseMembers();

	}

	private void init() {
		back = (ImageView) findViewById(R.id.praise_left_back);
		praise_list_person = (ListView) findViewById(R.id.praise_list_person);
	}

	private void getPraiseMembers() {

		String baseUrl = CommonUrl
				.getStudyBaseUrl(getApplicationContext());
		// The query carries the action name as a bare parameter, the logged-in user's id from
		// shared preferences (empty when unset), and the item id. It also adds the current time in
		// milliseconds, so each request URL differs.
		String url = baseUrl + "/WorkAction.a?" + "findPraiseDes" + "&id="
				+ CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "") + "&disposeid="
				+ disposeid + "&time=" + System.currentTimeMillis();

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在加载列表……");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(15000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Toast.makeText(PraiseMembersListActivity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Any status other than 200 counts as a failure, except 0, which passes on to
				// parsing.
				if(200!=arg0.statusCode&&arg0.statusCode!=0){
					pd.dismiss();
					Toast.makeText(PraiseMembersListActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String code = jsonObject.getString("code");
					// "01" marks success; any other code just closes the dialog without a message.
					if ("01".equals(code)) {
						JSONArray content = jsonObject
								.getJSONArray("content");
						int length = content.length();
						pd.dismiss();
						// Each element of content is read as a string and shown as one row; an
						// empty array leaves the list as it was.
						if (length > 0) {
							String[] noticeArr = new String[length];
							for (int i = 0; i < length; i++) {
								String str = content.getString(i);
								noticeArr[i] = str;
							}
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									PraiseMembersListActivity.this,
									android.R.layout.simple_list_item_1,
									noticeArr);
							praise_list_person.setAdapter(arrayAdapter);
						}
					} else{

						pd.dismiss();
					}
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(PraiseMembersListActivity.this, "解析json异常", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});

	}
}
