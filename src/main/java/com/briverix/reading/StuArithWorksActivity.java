/*
 * Shows a student's result for one timed arithmetic assignment. onCreate binds the views, reads
 * the title, work id and time limit from the intent extras, and fills the fixed headers. It then
 * requests the assignment detail by id. On a "01" reply, the score, time used and teacher name go
 * into the header, and each equation becomes an Arithmetic row. ArithAdapter renders those rows
 * and marks wrong answers in red beside the correct one. Other reply codes are mapped to string
 * resources for a toast.
 */
package com.briverix.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.bean.Arithmetic;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 学生查看口算作业结果的页面
public class StuArithWorksActivity extends Activity {

	/**
	 * Backs the adapter; rows are added only inside the success callback, before the adapter is
	 * attached.
	 */
	private ArrayList<Arithmetic> data;
	private ListView list;
	private Context context;
	private ImageView button;
	private TextView title;
	private TextView stu_score;
	private TextView percent;
	private TextView errorTitle;
	private TextView arithmetic;
	private TextView stu_answer;
	private ArithAdapter adapter;
	private TextView stu_comp_limit;
	private TextView stu_comp_name;
	// 标题
	private String name;
	// 总得分
	private double score;
	// 老师名字
	private String teacherName;
	// workid
	private String workid;
	// 限时
	private String timeLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stu_arith_works);
		// init must run before initData, which writes to the views init looks up. The extras must
		// be read first because initData shows name and timeLimit.
		init();
		name = getIntent().getExtras().getString("worktitle");
		workid = getIntent().getExtras().getString("workid");
		timeLimit = getIntent().getExtras().getString("timeLimit");
		initData();
		getQuestions();
	}

	// 请求服务器获取数据，并加载到页面上
	private void getQuestions() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载数据。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String url = CommonUrl
				.getStudyBaseUrl(getApplicationContext())
				+ "/ArithmeticAction.a?workDetailByStu";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", workid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(15000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (200 != arg0.statusCode && arg0.statusCode != 0) {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							System.out
									.println("口算作业---------" + arg0.result);
							JSONObject jsonObject = new JSONObject(arg0.result);
							dialog.dismiss();
							String code = jsonObject.getString("code");
							if ("01".equals(code)) {
								JSONObject jsonArray = jsonObject
										.getJSONObject("content");
								// The score goes into the view held by percent, while the time
								// used goes into stu_score below.
								percent.setText("得分：" + jsonArray.getString("score"));
								String string = jsonArray
										.getString("usedtime");
								// usedtime is expected as minutes-seconds, so "3-25" shows
								// 用时：3'25''. Any other shape leaves that label unset.
								String[] n=string.split("-");
								if(n.length==2){
									stu_score.setText("用时："+n[0]+"'"+n[1] +"''");
								}
								// 获取老师的名字
								teacherName = jsonArray
										.getString("name");
								stu_comp_name.setText("布置教师："
										+ teacherName);
								JSONArray array = jsonArray.getJSONArray("equation");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject2 = array
											.getJSONObject(i);
									Arithmetic arithmetic = new Arithmetic();
									arithmetic.setAnswer(jsonObject2
											.getString("answer"));
									arithmetic.setInputAnswer(jsonObject2
											.getString("stuanswer"));
									// Turns the server's operators into display symbols: "*"
									// becomes × and the literal text \div becomes ÷, so "12\div3"
									// shows as 12÷3.
									arithmetic.setSuanshi(jsonObject2
											.getString("equation").replace("*", "×")
											.replace("\\div", "÷"));
									data.add(arithmetic);

								}
								// Attached only after the loop adds every row; if parsing throws
								// earlier, the catch below runs and the list gets no adapter.
								list.setAdapter(adapter);
							} else {
								// 错误码
								String errorCode = "c"
										+ jsonObject.getString("code");
								int error1 = getResources().getIdentifier(errorCode,
										"string", getPackageName());
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(error1 != 0 ? error1 : R.string.c00),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void initData() {
		errorTitle.setText("全部题");
		arithmetic.setText("算式");
		stu_answer.setText("正确答案");
		stu_comp_limit.setText("限时：" + timeLimit + "分钟");
		title.setText(name);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	// 初始化
	private void init() {
		context = this;
		data = new ArrayList<Arithmetic>();
		adapter = new ArithAdapter();
		button = (ImageView) findViewById(R.id.stu_comp_back);
		title = (TextView) findViewById(R.id.stu_comp_txt);
		stu_score = (TextView) findViewById(R.id.stu_comp_score);
		percent = (TextView) findViewById(R.id.stu_comp_percent);
		errorTitle = (TextView) findViewById(R.id.stu_comp_error);
		arithmetic = (TextView) findViewById(R.id.stu_comp_arith);
		stu_answer = (TextView) findViewById(R.id.stu_comp_answer);
		list = (ListView) findViewById(R.id.comp_arith_detail_list);
		stu_comp_limit = (TextView) findViewById(R.id.stu_comp_limit);
		stu_comp_name = (TextView) findViewById(R.id.stu_comp_name);
	}

	/**
	 * Renders data with recycled rows. The ViewHolder stored in each row's tag avoids repeating
	 * findViewById calls when a view is reused.
	 */
	private class ArithAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 if data has not been created yet.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.arith_detail_list_item, null);
				holder.arith_text = (TextView) convertView
						.findViewById(R.id.arith_text);
				holder.arith_answer = (TextView) convertView
						.findViewById(R.id.arith_answer);
				holder.arith_edit = (EditText) convertView
						.findViewById(R.id.arith_edit);
				convertView.setTag(holder);
			}
			Arithmetic arithmetic = data.get(position);
			// 正确答案
			String answer = arithmetic.getAnswer();
			// 学生输入答案
			String inputAnswer = arithmetic.getInputAnswer();
			// Only the student's answer is trimmed, so " 12 " matches "12". A match is shown in
			// black with the correct-answer column emptied, because a recycled row may still hold
			// text from a wrong answer.
			if (answer.equals(inputAnswer.trim())) {
				holder.arith_answer.setText("");
				holder.arith_edit.setText(arithmetic.getInputAnswer());
				holder.arith_edit.setTextColor(Color.BLACK);
			} else {
				// A mismatch shows the correct answer beside the student's input, which is
				// coloured red.
				holder.arith_answer.setText(arithmetic.getAnswer());
				holder.arith_edit.setText(arithmetic.getInputAnswer());
				holder.arith_edit.setTextColor(Color.RED);
			}
			holder.arith_text.setText(arithmetic.getSuanshi());
			return convertView;
		}

		/**
		 * Holds the views of one row; it is created once per inflated row and reused with it.
		 */
		public class ViewHolder {
			TextView arith_text;
			EditText arith_edit;
			TextView arith_answer;
		}

	}
}
