/*
 * Shows one student's arithmetic homework: every equation with its correct answer and the
 * student's answer, plus the score and submit time. onCreate binds views, reads "StuId" and
 * "stuName" from the intent, shows a progress dialog and POSTs the id to the workDetailByStu
 * action. A successful "01" response fills the MathWork list and attaches ArithAdapter, and
 * initData then writes the header texts using the score and time the response set. The adapter
 * colours a student answer red when it differs from the correct one.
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
import com.briverix.reading.bean.MathWork;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStuWork extends Activity {
	private TextView title, submit_title, submit_time;
	private TextView name, percent, arithmetic, anwser,stu_anwser;
	private ImageView back_button;
 private String StuId;
 /**
  * Holds an empty string until the response overwrites it with the server's score.
  */
 private String score ="";
 private String subtime;
 /**
  * Appended to by the response handler and read directly by ArithAdapter.
  */
 private List<MathWork> dataList = new ArrayList<MathWork>();
 private ArithAdapter adapter;
 private ListView list;
 private String sname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_stuwork_detatil_layout);		
		init();
		//创建一个等待dialog
				final ProgressDialog programDialog = new ProgressDialog(OneStuWork.this);
				//设置消息
				programDialog.setMessage("正在加载数据……");
				//设置点击对话框外部时不取消
				programDialog.setCanceledOnTouchOutside(false);
				//设置是否可以按返回键取消
				programDialog.setCancelable(true);
				//开启显示。
		programDialog.show();
		//获取StuId
		StuId = getIntent().getStringExtra("StuId");
		// Shown as-is in the name view by initData.
		sname = getIntent().getStringExtra("stuName");
			
			// 网络请求查询该学生的作业详情
			String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ArithmeticAction.a?workDetailByStu";
			RequestParams params = new RequestParams();
			// The student id is sent as the "id" query parameter of a POST.
			params.addQueryStringParameter("id", StuId);
			HttpUtils http = new HttpUtils();
			// 开始请求
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
				// Any failure is reported with the same timeout message.
				Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					//关闭等待的dialog
					programDialog.dismiss();
					// Only HTTP 200 responses are parsed, and only those lead to initData.
					if (200 == arg0.statusCode) {
						try {		
							System.out.println("arg0.result--------"+arg0.result);
							JSONObject jsonobj = new JSONObject(arg0.result);
							if("01".equals(jsonobj.getString("code"))){
								// Score and submit time come from the "content" object and are
								// stored in fields for initData.
								score = jsonobj.getJSONObject("content").getString("score");
								subtime = jsonobj.getJSONObject("content").getString("submittime");
								JSONArray jsonArray = jsonobj.getJSONObject("content").getJSONArray("equation");
								int length = jsonArray.length();
								for(int i = 0;i<length;i++){
									JSONObject jobj = jsonArray.getJSONObject(i);
									MathWork arithmetic = new MathWork();
									arithmetic.setAnswer(jobj.getString("answer"));
									// Operator markers are replaced for display, for example "6*7"
									// becomes "6×7" and "8\div2" becomes "8÷2".
									arithmetic.setEquation(jobj.getString("equation").replace("*", "×").replace("\\div", "÷"));
									arithmetic.setStuanswer(jobj.getString("stuanswer"));
									dataList.add(arithmetic);
								}
								// The adapter is attached only after all rows are added.
								adapter = new ArithAdapter();
								list.setAdapter(adapter);
								
							}
							
						}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
						}
						// Runs outside the try block, so the header is still filled after a parse
						// exception, with whatever fields were set before it.
						initData();
					}
				}		
			});
		// 返回按钮
		back_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				OneStuWork.this.finish();		
			}
		});
		
	}

/**
 * Binds every view field. It must run after setContentView and before the request callbacks touch
 * these fields.
 */
private void init(){
	title = (TextView) findViewById(R.id.one_stuwork_detatil_title);
	name = (TextView) findViewById(R.id.one_stuwork_name_tv);
	percent = (TextView) findViewById(R.id.one_stuwork_percent_tv);
	submit_title = (TextView) findViewById(R.id.one_stuwork_submit_title_tv);
	submit_time = (TextView) findViewById(R.id.one_stuwork_submit_tv);
	back_button = (ImageView) findViewById(R.id.one_stuwork_back_btn);
	list = (ListView) findViewById(R.id.stuwork_list);
	
	arithmetic = (TextView) findViewById(R.id.one_stuwork_arithmetic_tv);
	anwser = (TextView) findViewById(R.id.one_stuwork_anwser_tv);	
	stu_anwser = (TextView) findViewById(R.id.stu_anwser_tv);
}
	
private void initData(){
	title.setText("作业详情");
	arithmetic.setText("算式");
	anwser.setText("答案");
	stu_anwser.setText("学生答案");
	name.setText(sname);
	// A null score shows only the label; otherwise the score follows it.
	if(null==score){
		percent.setText("得分:");
	}else{
		percent.setText("得分:"+score);
	}
	submit_title.setText("提交时间:");
	submit_time.setText(subtime);
	
}
		
//adapter
private class ArithAdapter extends BaseAdapter{
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. A recycled view already carries
		// its ViewHolder as its tag.
		if(convertView == null){
			holder = new ViewHolder();
			view = View.inflate(OneStuWork.this, R.layout.stuwork_list_item, null);
			holder.arithmetic = (TextView) view.findViewById(R.id.arithmetic_text);
			holder.anwser = (TextView) view.findViewById(R.id.anwser_text);
			holder.stu_anwser = (TextView) view.findViewById(R.id.stu_anwser_text);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		String answer =dataList.get(position).getAnswer();
		String stuanswer = dataList.get(position).getStuanswer();
		holder.arithmetic.setText(dataList.get(position).getEquation());
		holder.anwser.setText(answer);
		holder.stu_anwser.setText(stuanswer);
		// Compares the correct answer with the trimmed student answer: "12" against " 12 " stays
		// black, while "12" against "13" turns red. The else branch resets a recycled row's colour
		// to black.
		if (!answer.equals(stuanswer.trim())) {
			holder.stu_anwser.setTextColor(Color.RED);
		}else{
			holder.stu_anwser.setTextColor(Color.BLACK);
		}
		return view;
	}

}
/**
 * Caches a row's three text views between recycles.
 */
static class ViewHolder {
	TextView arithmetic,anwser,stu_anwser;
}
 
}
