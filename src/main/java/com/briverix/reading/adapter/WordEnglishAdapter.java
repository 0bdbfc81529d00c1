/*
 * Builds list rows that each hold a group of word statistics. The row count comes from data, while
 * a row's content is the "zi" array of the jsonArr object at the same position. Each element
 * becomes an inflated child view showing the word, its corPercent after a fixed label and its
 * error count before a fixed suffix. Tapping a child opens Activity_ErrorPerson with that
 * element's parameter string. Row views are recycled through the holder stored in the tag.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.Activity_ErrorPerson;
import com.briverix.reading.R;

import java.util.List;

import org.json.JSONArray;

public class WordEnglishAdapter extends BaseAdapter {

	static class ViewHolder {
		public LinearLayout person_tj_layout;
	}

	private Context context;
	private List<String> data;
	private JSONArray jsonArr;

	public WordEnglishAdapter(Context context, List<String> data,
			JSONArray jsonArr) {
		this.context = context;
		this.data = data;
		this.jsonArr = jsonArr;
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
			convertView = View.inflate(context.getApplicationContext(),
					R.layout.person_tj_item_layout, null);
			holder.person_tj_layout = (LinearLayout) convertView
					.findViewById(R.id.person_tj_layout);
			convertView.setTag(holder);
		}
		JSONArray arr;
		try {
			// If jsonArr has fewer objects than data or a key is missing, the exception is caught
			// and the row is returned as far as it was built.
			arr = jsonArr.getJSONObject(position).getJSONArray("zi");
			int size = arr.length();
			// A recycled row still holds the children of its previous position, so they are
			// removed before the rebuild.
			if (holder.person_tj_layout.getChildCount() > 0) {
				holder.person_tj_layout.removeAllViews();
			}
			for (int i = 0; i < size; i++) {
				View view = View.inflate(context.getApplicationContext(),
						R.layout.word_english_item, null);
				TextView word = (TextView) view.findViewById(R.id.word_tv);
				TextView right = (TextView) view
						.findViewById(R.id.right_tj_tv);
				TextView count = (TextView) view.findViewById(R.id.count_tv);
				word.setText(arr.getJSONObject(i).getString("word"));
				right.setText("正确率" + arr.getJSONObject(i).getString("corPercent"));
				count.setText(arr.getJSONObject(i).getString("error") + "人错误");

				// The parameter is kept on the child view so the listener reads it at click time.
				view.setTag(arr.getJSONObject(i).getString("parameter"));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								Activity_ErrorPerson.class);
						intent.putExtra("parameter", v.getTag() + "");
						context.startActivity(intent);
					}
				});
				// After the clear above, the child count starts at 0 and grows by one per pass, so
				// it stays below size at every check and each element is added.
				if (holder.person_tj_layout.getChildCount() != size) {
					holder.person_tj_layout.addView(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
