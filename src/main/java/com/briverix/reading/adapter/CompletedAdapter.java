/*
 * Lists finished dictation homework as one title per StuWork. A row is inflated only when none is
 * recycled, and its ViewHolder is kept in the view tag.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.StuWork;

import java.util.List;

/**
 * A student's finished dictation homework: one row per work, the title in black.
 */
public class CompletedAdapter extends ListBaseAdapter<StuWork> {

	public CompletedAdapter(Context context, List<StuWork> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.dictation_work_list_item, null);
			holder.worktitle = (TextView) convertView.findViewById(R.id.worktitle_tv);
			// CompleteAdapter reads this tag after calling super.getView to turn the title red.
			convertView.setTag(holder);
		}
		holder.worktitle.setText(data.get(position).getWorktitle());
		// Black is set on every call because a recycled row may carry another color, such as the
		// red that CompleteAdapter applies.
		holder.worktitle.setTextColor(Color.BLACK);
		return convertView;
	}

	public static class ViewHolder {
		public TextView worktitle;
	}
}
