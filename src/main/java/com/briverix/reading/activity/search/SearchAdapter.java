/*
 * Binds the shared WorkBean list to list rows, showing the title, a "completed/total" count and
 * the class name in parentheses. Row views are recycled, and a ViewHolder kept in each view's tag
 * caches the child lookups. Rows whose personId equals the user id stored in shared preferences
 * are drawn orange, and all others black.
 */
package com.briverix.reading.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private List<WorkBean> list;
	private Context context;

	public SearchAdapter(Context context, List<WorkBean> data) {
		this.context = context;
		this.list = data;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// A recycled view already carries its holder from the inflate branch below.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.search_listkw_item, null);
			viewHolder.zy_txt = (TextView) convertView.findViewById(R.id.zy_txt);
			viewHolder.rq_txt = (TextView) convertView.findViewById(R.id.rq_txt);
			viewHolder.nj_txt = (TextView) convertView.findViewById(R.id.nj_txt);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(viewHolder);
		}
		WorkBean wb = list.get(position);
		viewHolder.zy_txt.setText(wb.getWorktitle());
		viewHolder.rq_txt.setText(wb.getComplete() + "/" + wb.getTotal());
		// Both colours are set explicitly on every bind, because a recycled view would otherwise
		// keep the previous row's colour. The stored id is read again for each row.
		if (CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_id), "").equals(wb.getPersonId())) {
			viewHolder.zy_txt.setTextColor(Color.rgb(255, 140, 0));
			viewHolder.rq_txt.setTextColor(Color.rgb(255, 140, 0));
		} else {
			viewHolder.zy_txt.setTextColor(Color.rgb(0, 0, 0));
			viewHolder.rq_txt.setTextColor(Color.rgb(0, 0, 0));
		}
		viewHolder.nj_txt.setText("(" + wb.getClassname() + ")");
		return convertView;
	}

	static class ViewHolder {
		TextView nj_txt;
		TextView zy_txt;
		TextView rq_txt;
		public ImageView image;
	}
}
