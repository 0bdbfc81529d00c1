/*
 * Feeds a ListView with one row per FreeDictationWork, turning each work's comma-separated words
 * string into a row of word views. getView reuses the row container through the ViewHolder tag,
 * clears it, and then inflates one word_item per token. Tokens whose second hyphen part is "0" are
 * drawn magenta.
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
import com.briverix.reading.bean.FreeDictationWork;

import java.util.List;

public class MyFreeWordAdapter extends BaseAdapter {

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

	private Context context;
	private List<FreeDictationWork> data ;
	private  String[] word;
	public MyFreeWordAdapter(Context context, List<FreeDictationWork> data) {
		this.context = context;
		this.data = data;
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
		// Rebuild the word list every time so recycled rows show this position's data
		viewHolder.word_judge.removeAllViews();
		try {

			// For "cat-1,dog-0" this gives two tokens; a null words value throws into the catch
			// below before any view is added, so the row stays empty.
			String []sentence_arry=data.get(position).getWords().split(",");
			for (int i = 0; i < sentence_arry.length; i++) {
				View view = View.inflate(context, R.layout.word_item, null);
				view.setPadding(10, 0, 0, 0);
				// word[0] is the text shown; "dog-0" and also "dog-0-x" turn magenta, while "cat"
				// or "cat-1" keep the colour set in the word_item layout.
				word = sentence_arry[i].split("-");
				TextView wordText = (TextView) view.findViewById(R.id.word_et);
				wordText.setText(word[0]);
				if(word.length > 1 && word[1].equals("0")){
					wordText.setTextColor(Color.MAGENTA);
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
