/*
 * Shows each JSON object's "text" value from the given array as a row of word labels. getView
 * splits that text on commas into "word-flag" items, inflates a TextView per item, paints it
 * magenta when the flag is "0" and black otherwise, and clears the row first so recycled rows hold
 * only their own words.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWordAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArry;
	private String[] word;

	public MyWordAdapter(Context context, JSONArray jsonArry) {
		this.context = context;
		this.jsonArry = jsonArry;
	}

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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.word_listview_item,
					null);
			holder.word_judge = (LinearLayout) convertView
					.findViewById(R.id.word_judge_layout);
			// Tag is set only when a view is inflated; recycled views already carry it.
			convertView.setTag(holder);
		}
		holder.word_judge.removeAllViews();

		try {
			// A missing "text" field throws here; the catch logs it and the row is returned with
			// whatever labels were added before.
			JSONObject json = jsonArry.getJSONObject(position);
			String[] array = json.getString("text").split(",");
			for (int i = 0; i < array.length; i++) {
				View view = View.inflate(context, R.layout.word_item, null);
				view.setPadding(10, 0, 0, 0);
				word = array[i].split("-");

				TextView tv_word = (TextView) view.findViewById(R.id.word_et);
				tv_word.setText(word[0]);
				// Only items with exactly one "-" can be highlighted, e.g. "a-0" is magenta while
				// "a-0-1" and "a" are black.
				if (word.length == 2 && word[1].equals("0")) {
					tv_word.setTextColor(Color.MAGENTA);
				} else {
					tv_word.setTextColor(Color.BLACK);
				}
				holder.word_judge.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout word_judge; // 词语
	}

}
