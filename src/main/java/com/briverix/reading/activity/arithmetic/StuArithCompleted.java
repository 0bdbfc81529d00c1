/*
 * Shows a finished self-test arithmetic result fetched from the server for the disposeId passed in
 * the intent. onCreate binds views, sets fixed labels and the back button, then starts a GET
 * request; init must run first because it sets the context the progress dialog uses. On the
 * success code the header shows used time and score, and the equation list is handed to
 * ArithAdapter, which lists every equation with the student's answer and marks wrong ones in red
 * beside the correct answer.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.R;
import com.briverix.reading.bean.StuFreeArithFinishedDetailBean;
import com.briverix.reading.bean.StuFreeArithFinishedDetailBean.Content.Equation;
import com.briverix.reading.config.CommonUrl;

import java.util.List;

/**
 * 已完成的自由口算
 * 
 */
public class StuArithCompleted extends Activity{
	private ImageView button;
	private TextView title,stu_score,stu_comp_limit,percent,errorTitle,arithmetic,stu_answer;
	private ListView list;
	private Context context;
	
	/**
	 * Filled only from a successful response; the adapter reads this field directly and reports 0
	 * rows while it is null.
	 */
	private List<Equation> data;
	private String name,disposeId;
	
	private ArithAdapter adapter = new ArithAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stu_free_arith_finished);
		
		disposeId = getIntent().getExtras().getString("disposeId");
		
		init();
		
		initData();
		
		getQuestions();
	}
	
	
	/**
	 * 从服务器获取数据
	 */
	private void getQuestions() {
		// The dialog is dismissed on both the failure and the success path; the request waits at
		// most 15 seconds on the socket.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在加载数据。。。");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		String baseUrl = CommonUrl.getStudyBaseUrl(getApplicationContext());
		String url = baseUrl + "/ArithmeticThreeAction.a?queryOneSelfTestArithmeticWorkDetail";
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("disposeId", disposeId);
		
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(15 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();  
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				pd.dismiss();
				// Status 200 and 0 are both treated as a reply; any other status just closes the
				// dialog without a message.
				if (200 == info.statusCode || 0 == info.statusCode) {
					System.out.println("自由练习口算已完成-------------" + info.result);
					
					StuFreeArithFinishedDetailBean bean = JsonUtils.jsonToJavaBeanOrNull(info.result, StuFreeArithFinishedDetailBean.class);
					// "01" means success. Any other code is shown as the string resource named "c"
					// plus the code, so "02" shows R.string.c02. If that resource does not exist,
					// getIdentifier returns 0 and c00 is shown.
					if (bean == null) {
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					} else if("01".equals(bean.code)){
						// Each "-" in the time text becomes ":", so "12-30" shows as "12:30"; this
						// replaces the score label that initData put in stu_score.
						stu_score.setText("用时：" + bean.content.usedtime.replace("-", ":"));
						stu_comp_limit.setText("限时(分钟)：");
						percent.setText("得分：" + bean.content.score);
						data = bean.content.equation;
						// The adapter is attached only here, after data is set, so the list stays
						// empty on any error path.
						list.setAdapter(adapter);
					}else{
						int resId = getResources().getIdentifier("c" + bean.code, "string", getPackageName()); 
						Toast.makeText(getApplicationContext(), getResources().getString(resId != 0 ? resId : R.string.c00), Toast.LENGTH_SHORT).show(); 
					}
					
				}
			}});
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Fixed labels shown before and during loading.
		stu_score.setText("得分:");
		errorTitle.setText("全部题");
		arithmetic.setText("算式");
		stu_answer.setText("正确答案");
		
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StuArithCompleted.this.finish();
			}
		});
		
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		context = this;
		button = (ImageView) findViewById(R.id.stu_comp_back);
		title = (TextView) findViewById(R.id.stu_comp_txt);
		stu_score = (TextView) findViewById(R.id.stu_comp_score);
		stu_comp_limit = (TextView) findViewById(R.id.stu_comp_limit);
		percent = (TextView) findViewById(R.id.stu_comp_percent);
		errorTitle = (TextView) findViewById(R.id.stu_comp_error);
		arithmetic = (TextView) findViewById(R.id.stu_comp_arith);
		stu_answer = (TextView) findViewById(R.id.stu_comp_answer);
		list = (ListView) findViewById(R.id.comp_arith_detail_list);
	}
	
	/**
	 * 口算列表数据 
	 */
	private class ArithAdapter extends BaseAdapter{

		@Override
		public int getCount() {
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
			// Rows are recycled: a reused view carries its ViewHolder as tag, so findViewById runs
			// only when a row is first inflated.
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = View.inflate(StuArithCompleted.this, R.layout.arith_detail_list_item, null);
				holder.arith_text = (TextView) convertView.findViewById(R.id.arith_text);
				holder.arith_answer = (TextView) convertView.findViewById(R.id.arith_answer);
				holder.arith_edit = (EditText) convertView.findViewById(R.id.arith_edit);
				
				convertView.setTag(holder);
			}
			Equation equation = data.get(position);
			// An answer counts as right when the correct answer equals the student answer with
			// surrounding spaces trimmed; the answer text and color are set in both branches so a
			// recycled row never keeps the previous row's marking.
			if(equation.answer.equals(equation.stuanswer.trim())){
				holder.arith_answer.setText("");
				holder.arith_edit.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.arith_answer.setText(equation.answer);
				holder.arith_edit.setTextColor(getResources().getColor(R.color.red));
			}
			// Turns "*" into "×" and the literal text \div into "÷", so "3*4" is shown as "3×4".
			holder.arith_text.setText(equation.equation.replace("*", "×").replace("\\div", "÷"));
			holder.arith_edit.setText(equation.stuanswer);
			
			return convertView;
		}
		
		public class ViewHolder{
			TextView arith_text,arith_answer;
			EditText arith_edit;
		}
		
	}
	
}
