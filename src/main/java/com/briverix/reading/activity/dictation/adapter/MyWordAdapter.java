/*
 * Feeds a ListView from a JSONArray, one row per object, drawing each object's "text" field as a
 * row of word views. getView reuses the row container through the ViewHolder tag, clears it, and
 * adds a freshly inflated word_item for each comma-separated token, coloured by its hyphen suffix.
 * getItem returns null, so callers must read row data from the JSONArray they passed in.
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

public class MyWordAdapter extends BaseAdapter {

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
	public MyWordAdapter(Context context, JSONArray jsonArry) {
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
		viewHolder.word_judge.removeAllViews();
			try {

				// A missing "text" key or an out-of-range position throws a JSONException, caught
				// below, and the row is left empty.
				String []sentence_arry= jsonArry.getJSONObject(position).getString("text").split(",");
				for (int i = 0; i < sentence_arry.length; i++) {
					View view = View.inflate(context, R.layout.word_item, null);
					view.setPadding(10, 0, 0, 0);
					word = sentence_arry[i].split("-");
					TextView wordText = (TextView) view.findViewById(R.id.word_et);
					wordText.setText(word[0]);
					// Only exactly two parts count: "dog-0" is magenta, while "dog-0-x" or a bare
					// "cat" is set black explicitly.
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
