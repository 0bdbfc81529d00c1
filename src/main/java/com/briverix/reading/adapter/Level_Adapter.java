package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.ClassLevel;

import java.util.List;

/**
 * Rows of the class picker popup (select_level): each class name with a checkbox showing its
 * ischecked flag. The screens toggle the flag and the checkbox themselves on a row click.
 */
public class Level_Adapter extends ListBaseAdapter<ClassLevel> {

	public Level_Adapter(Context context, List<ClassLevel> list) {
		super(context, list);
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
		ClassLevel level = data.get(position);
		holder.level_tv.setText(level.getCname());
		holder.checkbox.setChecked(level.isIschecked());
		return convertView;
	}

	static class ViewHolder {
		TextView level_tv;
		CheckBox checkbox;
	}
}
