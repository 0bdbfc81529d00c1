/*
 * Lists finished free-practice dictations, each row showing a FreeDictationBean's title and
 * createTime. Rows are recycled with a ViewHolder stored in the view tag, so the two TextViews are
 * found once per inflated row.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.FreeDictationBean;

import java.util.List;

/**
 * A student's finished free-practice dictations: title (black) and the time it was made.
 */
public class FreedomDictationFinishedAdapter extends ListBaseAdapter<FreeDictationBean> {

	public FreedomDictationFinishedAdapter(Context context, List<FreeDictationBean> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.free_dictation_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.free_dictation_title_txt);
			holder.time = (TextView) convertView.findViewById(R.id.free_dictation_time_txt);
			convertView.setTag(holder);
		}
		FreeDictationBean bean = data.get(position);
		holder.title.setText(bean.title);
		// The color is set every time, so a recycled row shows black whatever color it had before.
		holder.title.setTextColor(Color.BLACK);
		// createTime is shown as given, with no formatting here.
		holder.time.setText(bean.createTime);
		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
