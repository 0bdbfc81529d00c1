/*
 * Shows a per-expression statistics screen: initView binds the views, initData fills the header
 * and column labels, and a ten-row list is attached whose rows each open OneArithmetic. The two
 * title labels act as tabs: "按学生统计" leaves through showPre, while "按算式统计" goes through showNext,
 * which targets this same class. The back button finishes the activity.
 */
package com.briverix.reading.activity.arithmetic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.BaseSetupActivity;

public class Arithmetic_Statistic extends BaseSetupActivity{
	private Button back;
	private TextView stu_title,arith_title;
	private TextView workdetatil, arithdetatil;
	private TextView  arithmetic, right,option;
	private TextView zysm_left_title, zysm_right_title;
	private TextView level_left_title, level_right_title;
	private TextView bzsj_left_title, bzsj_right_title;
	private ListView stuwork_detail_list;
	private CorrectAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.arithmetic_statistic_layout);
		
		// initView must run before initData and before the listeners are attached, because both
		// dereference the fields it assigns; swapping the order throws a NullPointerException.
		initView();
		initData();
		
		adapter = new CorrectAdapter();
		stuwork_detail_list.setAdapter(adapter);
		stuwork_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position and id are not passed on, so every row opens the same screen
				// with no extras.
				Intent intent = new Intent(Arithmetic_Statistic.this,OneArithmetic.class);
				startActivity(intent);
			}
		});
		arith_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showNext opens this same class as single-top, so tapping "按算式统计" keeps this
				// screen.
				showNext();
			}
		});
		stu_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// openActivity is inherited from BaseSetupActivity and is given ArithWork_Detatil
				// as the target.
				showPre();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		back = (Button) findViewById(R.id.arith_back_button);
		stu_title = (TextView) findViewById(R.id.stu_title_textview);
		arith_title = (TextView) findViewById(R.id.arith_title_textview);
		
		workdetatil = (TextView) findViewById(R.id.arithwork_workdetatil_txt);
		arithdetatil = (TextView) findViewById(R.id.arithwork_stuwork_txt);
		zysm_left_title= (TextView) findViewById(R.id.zysm_left_title_txt);
		zysm_right_title = (TextView) findViewById(R.id.zysm_right_title_txt);
		level_left_title = (TextView) findViewById(R.id.level_left_title_txt);
		level_right_title = (TextView) findViewById(R.id.level_right_title_txt);
		bzsj_left_title = (TextView) findViewById(R.id.bzsj_left_title_txt);
		bzsj_right_title = (TextView) findViewById(R.id.zbsj_right_title_txt);
		
		arithmetic = (TextView) findViewById(R.id.one_stuwork_arithmetic_txt);
		right = (TextView) findViewById(R.id.one_stuwork_right_tv);
		option = (TextView) findViewById(R.id.option_tv);
		stuwork_detail_list= (ListView) findViewById(R.id.arithmetic_detail_list);
	}
	
	/**
	 * Only the left-hand captions get text; the three right-hand value fields are set to empty
	 * strings and nothing in this class fills them later.
	 */
	private void initData(){
		back.setText("back");
		stu_title.setText("按学生统计");
		arith_title.setText("按算式统计");
		workdetatil.setText("作业详情");
		arithdetatil.setText("算式详情");
		
		arithmetic.setText("算式");
		right.setText("正确率");
		option.setText("操作");
		
		zysm_left_title.setText("作业说明:");
		level_left_title.setText("班     级:");
		bzsj_left_title.setText("布置时间:");
		
		zysm_right_title.setText("");
		level_right_title.setText("");
		bzsj_right_title.setText("");
	}
	
	@Override
	public void showNext(){
		Intent intent = new Intent(this, Arithmetic_Statistic.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	public void showPre(){
		openActivity(ArithWork_Detatil.class);
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and stored as the row's
	 * tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView arith;
		public TextView correct;
		public TextView detatil;
		public ImageView image;
		
	}
	
	private class CorrectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count does not depend on any data: the list always shows exactly ten rows.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position, which is why the
			// row click handler ignores both.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view already carries its holder from setTag in the branch below; without
			// that tag the cast would yield null and setText would fail.
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else {
				holder = new ViewHolder();
				convertView = View.inflate(Arithmetic_Statistic.this, R.layout.stu_tj_list_item, null);
				holder.arith = (TextView) convertView.findViewById(R.id.name_tv);
				holder.correct = (TextView) convertView.findViewById(R.id.right_tv);
				holder.detatil = (TextView) convertView.findViewById(R.id.error_tv);
				holder.image= (ImageView) convertView.findViewById(R.id.image_item);
				
				convertView.setTag(holder);
			}
			// Every row gets the same literal texts; the ImageView is looked up but left
			// unchanged.
			holder.arith.setText("2+8=10");
			holder.correct.setText("90%");
			holder.detatil.setText("详情");
			
			return convertView;
		}
		
	}

}
