/*
 * Fills one row per element of a JSON array; each element is an object whose word, corPercent and
 * error strings go into three text views. Recycled rows keep their holder in the view tag.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;

import org.json.JSONArray;
import org.json.JSONException;

public class WordAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArry;

	public static class ViewHolder {
		public TextView word;
		public TextView right;
		public TextView count;
		public ImageView image;
	}

	public WordAdapter(Context context, JSONArray jsonArry) {
		this.context = context;
		this.jsonArry = jsonArry;
	}

	@Override
	public int getCount() {
		return jsonArry.length();
	}

	/**
	 * Returns the element at position as a string, or an empty string if reading it throws.
	 */
	@Override
	public Object getItem(int position) {
		try {
			return jsonArry.getString(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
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
			convertView = View.inflate(context, R.layout.word_tj_item, null);
			holder.word = (TextView) convertView.findViewById(R.id.word_tv);
			holder.right = (TextView) convertView
					.findViewById(R.id.right_tj_tv);
			holder.count = (TextView) convertView.findViewById(R.id.count_tv);
			holder.image = (ImageView) convertView
					.findViewById(R.id.word_tj_img);
			convertView.setTag(holder);
		}

		// All three values are read before any text is set. If an element lacks a key, the row is
		// left untouched, so a recycled row still shows its previous values.
		try {
			String word = jsonArry.getJSONObject(position).getString("word");
			String error = jsonArry.getJSONObject(position).getString("error");
			String corPercent = jsonArry.getJSONObject(position).getString(
					"corPercent");
			holder.word.setText(word);
			holder.right.setText(corPercent);
			holder.count.setText(error);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
