/*
 * Shows the detail of one equation: its text, the correct answer, the accuracy passed in by the
 * caller, and each student's answer marked right or wrong. onCreate binds views, reads "Sid" and
 * "accuracy" from the intent, shows a progress dialog and POSTs the id to the workDetailByEqu
 * action. A successful "01" response fills the Arith list and attaches PersonAdapter, and then
 * initData writes the header texts from the fields the response set. The back image finishes the
 * activity.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.briverix.reading.R;
import com.briverix.reading.bean.Arith;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, used only for the back image.
 */
public class OneArithmetic extends Activity implements View.OnClickListener {
	private TextView title, arithmetic, percent, submit_title, correct_answer;
	private ImageView back_button;
	private TextView name, stu_anwser;
	private ListView listview;
	/**
	 * correctAnswer and arithname are set by the response handler and read by initData, so
	 * initData must run after parsing.
	 */
	private String correctAnswer;
	/**
	 * Filled once per response and read directly by PersonAdapter.
	 */
	private List<Arith> data = new ArrayList<Arith>();
	private PersonAdapter adapter;
	private String accuracy;
	private String arithname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_arithmetic_detatil_layout);
		init();
		back_button.setOnClickListener(this);
		// Sent to the server as the "id" query parameter.
		final String Sid = getIntent().getStringExtra("Sid");
		// Shown verbatim after the accuracy label; no calculation is done here.
		accuracy = getIntent().getStringExtra("accuracy");
		// 创建一个等待dialog
		final ProgressDialog programDialog = new ProgressDialog(OneArithmetic.this);
		// 设置消息
		programDialog.setMessage("正在加载数据……");
		// 设置点击对话框外部时不取消
		programDialog.setCanceledOnTouchOutside(false);
		// 设置是否可以按返回键取消
		programDialog.setCancelable(true);
		// 开启显示。
		programDialog.show();
		// 向服务器发送Sid
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticAction.a?workDetailByEqu";
		// The id travels as a query-string parameter even though the method is POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", Sid);
		HttpUtils http = new HttpUtils();
		// 开始请求
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The dialog is dismissed on both failure and success.
				programDialog.dismiss();
				Toast.makeText(OneArithmetic.this, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				programDialog.dismiss();
				// Parsing and initData only happen for HTTP 200, so other statuses leave the
				// layout's own texts in place.
				if (200 == arg0.statusCode) {
					try {
						JSONObject jsonobj = new JSONObject(arg0.result);
						if ("01".equals(jsonobj.getString("code"))) {

							arithname = jsonobj.getJSONObject("content").getString("name");
							// Turns the server's operator markers into display symbols, for
							// example "3*4" becomes "3×4" and "8\div2" becomes "8÷2".
							arithname = arithname.replace("*", "×");
							arithname = arithname.replace("\\div", "÷");

							correctAnswer = jsonobj.getJSONObject("content").getString("correctAnswer");
							JSONArray jsonArray = jsonobj.getJSONObject("content").getJSONArray("equation");
							// Each array element becomes one Arith row holding the student's name,
							// answer and correctness flag.
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject jobj = jsonArray.getJSONObject(i);
								Arith arithmetic = new Arith();
								arithmetic.setAnswer(jobj.getString("answer"));
								arithmetic.setName(jobj.getString("name"));
								arithmetic.setIscorrect(jobj.getString("iscorrect"));
								data.add(arithmetic);
							}
							// The adapter is created only after data is filled, so its first draw
							// already has every row.
							adapter = new PersonAdapter();
							listview.setAdapter(adapter);
						}

					} catch (Exception e) {
						programDialog.dismiss();
						e.printStackTrace();
						Toast.makeText(OneArithmetic.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
					// Runs after the try block, so the header is filled even if parsing threw
					// partway through.
					initData();
				}
			}
		});
	}

	private void initData() {
		title.setText("作业详情");
		name.setText("姓名");
		stu_anwser.setText("学生答案");
		correct_answer.setText("正确答案:" + correctAnswer);
		arithmetic.setText(arithname);
		percent.setText("正确率:" + accuracy);
	}

	private void init() {
		title = (TextView) findViewById(R.id.one_arithmetic_detatil_title);
		arithmetic = (TextView) findViewById(R.id.one_arithmetic_tv);
		percent = (TextView) findViewById(R.id.one_arithmetic_percent_tv);
		submit_title = (TextView) findViewById(R.id.one_arithmetic_submit_title_tv);
		correct_answer = (TextView) findViewById(R.id.one_arithmetic_submit_tv);
		back_button = (ImageView) findViewById(R.id.one_arithmetic_back_btn);
		listview = (ListView) findViewById(R.id.arithmetic_detatil_list);
		name = (TextView) findViewById(R.id.one_arithmetic_stuname_tv);
		stu_anwser = (TextView) findViewById(R.id.one_arithmetic_stuanwser_tv);
	}

	// Personadapter
	private class PersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row carries its ViewHolder as its tag, so the findViewById lookups only
			// happen on inflation.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			else {
				view = View.inflate(OneArithmetic.this, R.layout.arith_stu_answer_adapter, null);
				holder = new ViewHolder();
				holder.pname = (TextView) view.findViewById(R.id.pname_text);
				holder.stu_answer = (TextView) view.findViewById(R.id.arith_stu_answer_text);
				holder.stu_isright = (TextView) view.findViewById(R.id.arith_stu_isright);
				view.setTag(holder);

			}
			holder.pname.setText(data.get(position).getName());
			holder.stu_answer.setText(data.get(position).getAnswer());
			// Only the string "1" counts as correct and is drawn in black. Any other value is
			// shown as wrong in red.
			if ("1".equals(data.get(position).getIscorrect())) {
				holder.stu_isright.setText("正确");
				holder.stu_isright.setTextColor(Color.BLACK);
			} else {
				holder.stu_isright.setText("错误");
				holder.stu_isright.setTextColor(Color.RED);
			}
			return view;
		}

	}

	/**
	 * Caches a row's three text views, so a recycled row skips the view lookups.
	 */
	static class ViewHolder {
		TextView pname, stu_answer, stu_isright;

	}

	@Override
	public void onClick(View v) {
		// Also used as the back-button handler, so any click routed here closes the screen.
		OneArithmetic.this.finish();

	}
}
