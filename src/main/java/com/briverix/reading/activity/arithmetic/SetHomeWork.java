/*
 * Lets the user pick one or more classes and a set of arithmetic equations, then posts them as a
 * task to the server. onCreate calls initView first, because initView loads the last saved class
 * selection (ids into id and cidArr, names into levelEdit) from the "config" preferences. The
 * class list is then built from cached JSON. showDialog's popup lets the user change the selection
 * and saves it back. onActivityResult fills ename and the equation text from the SelectMath
 * (request 2) or CratetMath (request 1) screens. The confirm button checks that both id and ename
 * are set before doSave sends the request.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Level_Adapter;
import com.briverix.reading.bean.ClassLevel;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetHomeWork extends Activity implements OnClickListener{
	private View _Layout;
	private PopupWindow Dialog;
	private String text;
	private ListView level_listview;
	private ArrayList<ClassLevel> classList = new ArrayList<ClassLevel>();
	private ImageView left_back;
	private TextView level,arith,works,arithEdit,title,levelEdit;
	private EditText workEdit,arithmeticLimit;
	private Intent intent;
	private Button select,crate,right;
	private Context context;
	private String result,ename="";
	private String equation, answer,worksDetails;
	private List<String> cidArr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_arithmetic_work_layout);
		
		initView();
		
		left_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetHomeWork.this.finish();
			}
		});
		try {
			// Expects the cached JSON to hold content.classes, an array of objects with cid and
			// cname. Any parse error is only printed, so classList may end up partly filled or
			// empty, and the popup then shows fewer rows.
			JSONObject json = new JSONObject(CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_json), ""));
			JSONArray arr = json.getJSONObject("content").getJSONArray("classes");
			int count = 0;
			int length = arr.length();
			// For example, with a saved id of "3,7" and cached classes holding only cid 3, count
			// ends at 1, not 2, and the selection is cleared. An empty saved id still splits into
			// one empty element, so this branch runs as well.
			if(cidArr!=null && cidArr.size()>0){
				for (int i = 0; i < length; i++) {
					ClassLevel q = new ClassLevel();
					String cid = arr.getJSONObject(i).getString("cid");
					
					if (cidArr.contains(cid)) {
						count++;
					}
					q.setCid(cid);
					q.setCname(arr.getJSONObject(i).getString("cname"));
					classList.add(q);
				}
				// Saved classes no longer all present: clear the selection
				if(count!=cidArr.size()){
					id="";
					levelEdit.setText("");
				}
			}else{
				for (int i = 0; i < length; i++) {
					ClassLevel q = new ClassLevel();
					
					q.setCid(arr.getJSONObject(i).getString("cid"));
					q.setCname(arr.getJSONObject(i).getString("cname"));
					classList.add(q);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initData();
		levelEdit.setOnClickListener(this);
		select.setOnClickListener(this);
		crate.setOnClickListener(this);
		workEdit.setOnClickListener(this);
		right.setOnClickListener(this);
		
	}
	/**
	 * Comma-joined ids of the chosen classes. It is sent as cids in doSave, and an empty value
	 * blocks saving.
	 */
	private String id;
	private void initData(){
		title.setText("口算助手");
		level.setText("班级:");
		arith.setText("算式:");
		works.setText("作业说明:");
		
		select.setText("选择");
		crate.setText("生成");
		right.setText("确定");
	}
	private void initView(){
		context = this;
		left_back = (ImageView) findViewById(R.id.left_back_view);
		title = (TextView) findViewById(R.id.arithmetic_title_tv);
		level = (TextView) findViewById(R.id.arithmetic_bj_tv);
		arith = (TextView) findViewById(R.id.arithmetic_ss_tv);
		works = (TextView) findViewById(R.id.arithmetic_sm_tv);
		levelEdit = (TextView) findViewById(R.id.arithmetic_bj_edit);
		arithEdit = (TextView) findViewById(R.id.arithmetic_ss_et);
		arithEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		arithmeticLimit = (EditText) findViewById(R.id.arithmetic_limit);
		workEdit = (EditText) findViewById(R.id.arithmetic_sm_edit);
		select = (Button) findViewById(R.id.arithmetic_select_btn);
		crate = (Button) findViewById(R.id.arithmetic_crate_btn);
		right = (Button) findViewById(R.id.arithmetic_right_button);
		
		// Mode 0 is private. bzksCid and bzksCname are written by the popup's confirm button, so
		// the last class choice comes back on the next launch.
		SharedPreferences sp = getApplication().getSharedPreferences("config",
				0);
		id = sp.getString("bzksCid", "");
		cidArr = Arrays.asList(id.split(","));
		levelEdit.setText(sp.getString("bzksCname", ""));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arithmetic_bj_edit:
			showDialog();
			break;
		case R.id.arithmetic_select_btn:
			// Request codes 2 and 1 select the matching branches in onActivityResult.
			intent = new Intent(this,SelectMath.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.arithmetic_crate_btn:
			intent = new Intent(this,CratetMath.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.arithmetic_right_button:
			// ename is only set by onActivityResult, so an equation source must return a result
			// before saving can proceed.
			if("".equals(id)||id==null){
				Toast.makeText(SetHomeWork.this,"请选择班级",Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(ename)||ename==null){
				Toast.makeText(SetHomeWork.this,"请选择算式",Toast.LENGTH_SHORT).show();
				return;
			}
			doSave();
			break;
		default:
		        break;
		}
		
	}
	
	private void doSave(){
		final ProgressDialog programDialog = new ProgressDialog(SetHomeWork.this);
		programDialog.setMessage("正在保存……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		worksDetails = workEdit.getText().toString();
		String tempServer = CommonUrl.getStudyBaseUrl(getApplicationContext());
		String url = tempServer+"/ArithmeticAction.a?doSaveThree";

		RequestParams params = new RequestParams();
		SharedPreferences sharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		params.addQueryStringParameter("id", sharedPreferences.getString(getResources().getString(R.string.shared_key_id), ""));
		// Turns the display symbols × and ÷ back into the server forms * and \div. This reverses
		// the conversion done for CratetMath results in onActivityResult.
		params.addQueryStringParameter("rids", ename.replace("×", "*").replace("÷", "\\div"));
		params.addQueryStringParameter("cids", id);
		// Sends the raw text of the limit field, which may be empty.
		params.addQueryStringParameter("timeLimit", arithmeticLimit.getText()+"");
		System.out.println("rids---->>>"+ename);
		try {
			// The remark is URL-encoded here before being added. If the encoding fails, no remark
			// parameter is sent.
			params.addQueryStringParameter("remark" , URLEncoder.encode(worksDetails, "utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		params.addQueryStringParameter("taskType", "1");
		HttpUtils httpUtils = new HttpUtils();
		// Success needs both HTTP 200 and a JSON code of "01", which closes the screen. Any other
		// code shows the string resource named after it, falling back to c00 when no such resource
		// exists. A non-200 response only dismisses the progress dialog, with no message.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						programDialog.dismiss();
						Toast.makeText(SetHomeWork.this, "保存失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						programDialog.dismiss();
						if(200 == arg0.statusCode){
						    JSONObject json;
						    try {
								json = new JSONObject(arg0.result);
								String code = json.getString("code");
								if("01".equals(code)){
									programDialog.dismiss();
									Toast.makeText(SetHomeWork.this, "保存成功", Toast.LENGTH_SHORT).show();
									SetHomeWork.this.finish();
								}else{
									programDialog.dismiss();
									// Error message comes from the string resource named "c" + code
									int resId = getResources().getIdentifier("c"+code, "string", getPackageName());
									Toast.makeText(SetHomeWork.this, resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								programDialog.dismiss();
								e.printStackTrace();
								Toast.makeText(SetHomeWork.this, "保存失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		
	}
	private void showDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A fresh layout and popup are built on every call. The adapter gets the same classList,
		// though, so the checked flags on its ClassLevel items persist between openings.
		_Layout = inflater.inflate(R.layout.select_level, null);
		level_listview = (ListView) _Layout.findViewById(R.id.level_listview);
		level_listview.setAdapter(new Level_Adapter(this,
				classList));

		Dialog = new PopupWindow(_Layout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Dialog.setFocusable(true);
		Dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Dialog.setOutsideTouchable(false);
		Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		float density = getDisplayDensity();
		Dialog.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// The height is 250 density-independent units converted to pixels; for example, a density
		// of 2.0 gives 500 px.
		Dialog.setHeight((int) (250 * density));
		// The popup is anchored to the bottom centre of the screen's root layout.
		Dialog.showAtLocation((View) findViewById(R.id.arithmetic_bz_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		final Button cancle_btn = (Button) _Layout
				.findViewById(R.id.cancle_btn);
		final Button ok_btn = (Button) _Layout.findViewById(R.id.ok_btn);
		cancle_btn.setText("取消");
		ok_btn.setText("确定");
		cancle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks classList in order and appends each checked name and cid followed by a
				// comma. For example, checked classes 3 and 7 give id "3,7," before trimming.
				text = "";
				// Kept so the earlier selection can be restored when nothing is checked.
				String previousId = id;
				id = "";
				if (null != classList && 0 < classList.size()) {
					for (int i = 0; i < classList.size(); i++) {
						if (classList.get(i).isIschecked()) {
							if (text == null) {
								text = classList.get(i).getCname().toString();
							} else {
								text = text
										+ classList.get(i).getCname().toString();
							}

							if (id == null) {
								id = classList.get(i).getCid().toString();
							} else {
								id = id + classList.get(i).getCid().toString();
							}
							text = text + ",";
							id = id + ",";
						}
					}
				}

				// If nothing is checked, the popup stays open and the saved choice is kept.
				if (text.equals("")) {
					id = previousId;
					return;
				}
				// Removes the trailing comma added after the last checked item.
				text = text.substring(0, text.length() - 1);
				id = id.substring(0, id.length() - 1);
				levelEdit.setText(text);
				SharedPreferences sp = getApplication().getSharedPreferences("config",
						0);
				SharedPreferences.Editor editor = sp.edit();
				// Persisting here is what lets initView restore this choice the next time the
				// screen opens.
				editor.putString("bzksCid", id);
				editor.putString("bzksCname", text);
				editor.commit();
				Dialog.dismiss();
			}
		});

		level_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles both the visible checkbox and the model's flag. The confirm button reads
				// only the model flag, so both must change together.
				CheckBox trueBox = (CheckBox) view
						.findViewById(R.id.checkbox);
				ClassLevel item = (ClassLevel) parent
						.getAdapter().getItem(position);
				if (trueBox.isChecked()) {
					trueBox.setChecked(false);
					item.setIschecked(false);
				} else {
					trueBox.setChecked(true);
					item.setIschecked(true);
				}
			}
		});
	}
	
	/**
	 * Returns the display's scale factor, which showDialog uses to convert units to pixels.
	 */
	public float getDisplayDensity() {
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		return display.density;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Case 1 handles CratetMath, which returns a JSON array of objects with equation, answer
         // and ename. Case 2 handles SelectMath, which returns display text and ename as separate
         // extras.
         switch (requestCode) {
            case 1:
                 if (resultCode == RESULT_OK) {
                	 if(null == data){
                		 return;
                	 }
                	 // Resetting equation and ename makes a new result replace the previous one
                	 // instead of adding to it.
                	 equation = "";
                	 ename = "";
                	 result = data.getExtras().getString("result");
                	 try {
						JSONArray arr = new JSONArray(result);
						for (int i = 0; i < arr.length(); i++) {
                    		 JSONObject q = arr.getJSONObject(i);
                    		 if (equation == null) {
                    			 equation = q.getString("equation");
						 	 }else{
						 		 equation = equation+q.getString("equation");
						 	 }
							 // Converts the server symbols to × and ÷ for display. doSave applies
							 // the reverse conversion to ename.
							 equation = equation.replace("*", "×").replace("\\div", "÷");
                    		 equation = equation+",";
                    		 if (answer == null) {
                    			 answer = q.getString("answer");
						 	 }else{
						 		 answer = answer+q.getString("answer");
						 	 }
                    		 answer = answer+",";
                    		 answer = answer.substring(0, answer.length() - 1);
                    		 
                    		 if(ename == null){
                    			 ename = q.getString("ename");
                    		 }else{
                    			 ename = ename+q.getString("ename");
                    		 }
                    		 ename = ename+",";
                    	 }
					} catch (Exception e) {
						e.printStackTrace();
					}
                	 // Drops the final comma, so for example "a1,a2," becomes "a1,a2", which is
                	 // the form sent as rids.
                	 ename = ename.substring(0, ename.length() - 1);
                	 System.out.println("ename-------"+ename);
                	 arithEdit.setText(equation.substring(0,equation.length() - 1));
                	 // Only the background changes; the button's click listener stays attached.
                	 crate.setBackgroundResource(R.drawable.btn_style_one_disabled);
                 }
                 break;
             case 2:
            	 if (resultCode == RESULT_OK) {
            		 if(null == data){
                		 return;
                	 }
                	 result = data.getExtras().getString("result");
            		 // Here ename comes straight from the extras, unlike case 1, which builds it
            		 // from a JSON array.
            		 ename = data.getExtras().getString("ename");
            		 arithEdit.setText(result);
            		 System.out.println("ename-------"+ename);
            		 select.setBackgroundResource(R.drawable.btn_style_one_disabled);
                 }
            	 break;
             default:
                 break;
         }
    }
}
