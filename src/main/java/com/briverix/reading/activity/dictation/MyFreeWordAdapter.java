/*
 * Shows each free-practice record as a row of word labels, highlighting those flagged 0. getView
 * splits the record's comma-separated "word-flag" text, inflates one TextView per item into the
 * row's layout, and clears that layout first so a recycled row shows only its own words.
 */
package com.briverix.reading.activity.dictation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.FreeDictationWork;

import java.util.List;

public class MyFreeWordAdapter extends BaseAdapter{

	private Context context;
	private List<FreeDictationWork> data;
	/**
	 * Scratch array reused by every getView call for the current item's split parts.
	 */
	private String[] word;
	
	public MyFreeWordAdapter(Context context,List<FreeDictationWork> data)
	{
		this.context = context;
		this.data = data;
	}
	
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.word_listview_item, null);
			holder.word_judge = (LinearLayout) convertView.findViewById(R.id.word_judge_layout);
		}
		holder.word_judge.removeAllViews();
		
		try {
		
			// E.g. "a-0,b-1" yields two labels, the first in magenta and the second in the
			// layout's color.
			String[] str1=	data.get(position).getWords().split(",");
			//格式：汉字-标记，多个用逗号分隔；标记为0时高亮显示
			for(int i=0;i<str1.length;i++){
				// Each label is freshly inflated, so no color from a recycled row carries over.
				View view=View.inflate(context, R.layout.word_item, null);
				view.setPadding(10, 0, 0, 0);
				// An item without "-" has no word[1] and keeps the layout's own text color.
				word=str1[i].split("-");
				
				TextView tv_word = (TextView) view.findViewById(R.id.word_et);
				tv_word.setText(word[0]);
				if(word.length > 1 && word[1].equals("0")){
					tv_word.setTextColor(Color.MAGENTA);
				}
				holder.word_judge.addView(view);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// The holder tag is set at the end of each call, so a recycled view carries one.
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout word_judge; //词语
	}

}
