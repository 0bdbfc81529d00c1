package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.ClassLevel;

import java.util.List;

/**
 * Rows of the class picker popup (select_level): each class name with a checkbox showing its
 * ischecked flag. The screens toggle the flag and the checkbox themselves on a row click.
 */
public class Level_Adapter extends BaseAdapter {
	private Context context;
	private List<ClassLevel> list;

	public Level_Adapter(Context context, List<ClassLevel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.level_listview_item, null);
			holder = new ViewHolder();
			holder.level_tv = (TextView) convertView.findViewById(R.id.level_tv);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassLevel level = list.get(position);
		holder.level_tv.setText(level.getCname());
		holder.checkbox.setChecked(level.isIschecked());
		return convertView;
	}

	static class ViewHolder {
		TextView level_tv;
		CheckBox checkbox;
	}
}
