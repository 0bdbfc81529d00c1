/*
 * Shows the result of a finished arithmetic assignment. The title and score strings come from the
 * intent extras "worktitle" and "scoreWork", and the list shows the wrong answers passed in the
 * serializable "errorData". Each row shows the expression and the student's answer in red. Tapping
 * a row's answer view removes that item from errorData and refreshes the list, only logging the
 * item's id.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.Arithmetic;

import java.util.ArrayList;

public class StuCompleted extends Activity {



	private TextView percent,stu_answer,arithmetic,title,stu_score;
	private TextView errorTitle;
	private ImageView button;
	private TextView complete_sc;

	private ListView list;
	
	/**
	 * Created with the field, before errorData is set. This works because getCount reports 0 while
	 * the list is null.
	 */
	private ArithAdapter adapter = new ArithAdapter();
	
	private ArrayList<Arithmetic> data;
	
	
	private ArrayList<Arithmetic> errorData;
	private LinearLayout complete_full,complete_list;
	private String name;
	private String scoreWork;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stu_completed_layout);
		
		init();
		name = getIntent().getExtras().getString("worktitle");
		scoreWork = getIntent().getExtras().getString("scoreWork");
		// An unchecked cast; the adapter reads this list directly, so later removals act on it.
		errorData = (ArrayList<Arithmetic>) getIntent().getSerializableExtra("errorData");
		initData();
	}
	
	private void initData(){
		stu_score.setText("得分:");
		errorTitle.setText("错误题");
		arithmetic.setText("算式");
		title.setText(name);
		// The same score string is shown in two views.
		complete_sc.setText(scoreWork);
		percent.setText(scoreWork);
		button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void init(){
		button=(ImageView) findViewById(R.id.stu_comp_back);
		title=(TextView) findViewById(R.id.stu_comp_txt);
		stu_score=(TextView) findViewById(R.id.stu_comp_score);
		percent=(TextView) findViewById(R.id.stu_comp_percent);
		errorTitle=(TextView) findViewById(R.id.stu_comp_error);
		arithmetic=(TextView) findViewById(R.id.stu_comp_arith);
		stu_answer=(TextView) findViewById(R.id.stu_comp_answer);
		list=(ListView) findViewById(R.id.comp_arith_detail_list);
		list.setAdapter(adapter);
		complete_full=(LinearLayout) findViewById(R.id.complete_full);
		complete_list=(LinearLayout) findViewById(R.id.complete_list);
		complete_sc=(TextView) findViewById(R.id.complete_sc);
	}
	
	private class ArithAdapter extends BaseAdapter{		
		@Override
		public int getCount() {
			// A missing errorData gives an empty list instead of an exception.
			return errorData == null ? 0 : errorData.size();
		}
		@Override
		public Object getItem(int position) {
			return errorData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final Arithmetic ari = errorData.get(position);
			ViewHolder holder;			
			// A recycled row keeps its holder and the one click listener added when it was
			// inflated. The listener therefore reads the row's current position from the tag, not
			// from the captured position.
			if(convertView !=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = View.inflate(StuCompleted.this, R.layout.arith_detail_list_item, null);
				holder.arith_text = (TextView) convertView.findViewById(R.id.arith_text);
				holder.arith_answer = (TextView) convertView.findViewById(R.id.arith_answer);
				//纠错：从错误列表中移除该题
				holder.arith_answer.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The tag is reset in each getView. For example, tapping the row showing
						// item 2 removes index 2. Later items shift down by one, and
						// notifyDataSetChanged rebinds the rows so the tags match again.
						int pos = (Integer) v.getTag();
						System.out.println("纠错-----id----"+errorData.get(pos).getId());
						errorData.remove(pos);
						ArithAdapter.this.notifyDataSetChanged();
					}
				});
				
				holder.arith_edit = (EditText) convertView.findViewById(R.id.arith_edit);
				
				convertView.setTag(holder);
			}
			
			holder.arith_text.setText(ari.getSuanshi());
			holder.arith_answer.setTag(position);
			holder.arith_edit.setText(ari.getInputAnswer());
			// Opaque red marks every answer in this list as wrong.
			holder.arith_edit.setTextColor(0xFFFF0000);
			
			return convertView;
		}
		
		public class ViewHolder{
			TextView arith_text;
			EditText arith_edit;
			TextView arith_answer;
		}
	}

}
