/*
 * Shows English dictation words as list rows, one per JSONArray object, each built from that
 * object's comma-separated "text" field. Rows reuse their container through the ViewHolder tag;
 * the container is cleared on every bind and refilled with one stu_word_english_item view per
 * token. A token's hyphen suffix decides its colour.
 */
package com.briverix.reading.activity.dictation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.R;

import org.json.JSONArray;

public class StuWordEnglishAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		return jsonArry.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Context context;
	private JSONArray jsonArry ;
	private  String[] word;
	public StuWordEnglishAdapter(Context context, JSONArray jsonArry) {
		this.context = context;
		this.jsonArry = jsonArry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.word_listview_item,
					null);
			viewHolder.word_judge = (LinearLayout) convertView
					.findViewById(R.id.word_judge_layout);
			convertView.setTag(viewHolder);
		}
		// Clearing first is needed because a recycled convertView still holds the word views of
		// the position it showed before.
		viewHolder.word_judge.removeAllViews();
		try {

			String []sentence_arry= jsonArry.getJSONObject(position).getString("text").split(",");
			for (int i = 0; i < sentence_arry.length; i++) {
				View view = View.inflate(context, R.layout.stu_word_english_item, null);
				view.setPadding(10, 0, 0, 0);
				word = sentence_arry[i].split("-");
				TextView wordText = (TextView) view.findViewById(R.id.word_et);
				wordText.setText(word[0]);
				// For "apple-0,pear-1" the first word turns magenta and the second black; a token
				// without a hyphen is also black.
				if(word.length==2&&word[1].equals("0")){
					wordText.setTextColor(Color.MAGENTA);
				}else{
					wordText.setTextColor(Color.BLACK);
				}
				viewHolder.word_judge.addView(view);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout word_judge;
	}
}
