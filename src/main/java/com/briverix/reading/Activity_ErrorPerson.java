/*
 * Shows a list of names fetched from the study server for the string passed in the launching
 * intent under the key "parameter". onCreate binds the back button and the list, then
 * requestPerson posts that string with xUtils and shows a progress dialog while it waits. If the
 * response code is "01", the content array becomes the list's rows. Any other code, a parse
 * failure or a request error dismisses the dialog and shows a toast.
 */
package com.briverix.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.briverix.reading.config.CommonUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Activity_ErrorPerson extends Activity {
	private ImageView error_left_back;
	private ListView error_list_person;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_error_person);
		// Kept so the anonymous callbacks can build the dialog and toasts from the activity
		// instance.
		context = this;
		error_left_back = (ImageView) findViewById(R.id.error_left_back);
		error_list_person = (ListView) findViewById(R.id.error_list_person);
		error_left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String parameter = getIntent().getStringExtra("parameter");
		requestPerson(parameter);

	}

	private void requestPerson(String parameter) {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
				+ "/ListeningAction.a?getWrongNameByParameter";
		// Declared final so the anonymous callback can dismiss it in each outcome branch.
		final ProgressDialog progress = new ProgressDialog(context);

		progress.setMessage("正在加载数据......");
		progress.setCanceledOnTouchOutside(false);
		// Back can cancel the dialog, but nothing cancels the request, so a later success still
		// fills the list.
		progress.setCancelable(true);
		progress.show();

		RequestParams params = new RequestParams(url);
		// 请求参数
		params.addQueryStringParameter("parameter", parameter);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject dataJson = new JSONObject(result);
					// Compared with equals against the string "01", so a numeric 1 in the JSON
					// would not match and goes to the error branch.
					if ("01".equals(dataJson.get("code"))) {
						JSONArray baseArray = dataJson.getJSONArray("content");
						int n = baseArray.length();
						String s[] = null;
						// An empty array still yields one placeholder row, so a successful
						// response never leaves the list blank.
						if (n > 0) {
							s = new String[n];
							for (int i = 0; i < n; i++) {
								s[i] = baseArray.getString(i);
							}
						} else {
							s = new String[1];
							s[0] = "没有学生";
						}

						ArrayAdapter<String> arrayAdatper = new ArrayAdapter<String>(
								Activity_ErrorPerson.this,
								android.R.layout.simple_list_item_1, s);
						error_list_person.setAdapter(arrayAdatper);
						progress.dismiss();

					} else {
						progress.dismiss();
						Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					progress.dismiss();
					Toast.makeText(context, "json解析异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Left empty because every other callback path dismisses the dialog itself.
			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}
}
