/*
 * Lists a student's finished arithmetic work, one row per StuWork showing its homeWorkName. Rows
 * are reused through a ViewHolder kept in the view tag.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.StuWork;

import java.util.List;

/**
 * Rows of a student's finished arithmetic work (homework or free practice). The
 * list is kept by reference, so changes show after notifyDataSetChanged.
 */
public class ArithmeticFinishedAdapter extends ListBaseAdapter<StuWork> {

	public ArithmeticFinishedAdapter(Context context, List<StuWork> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so its views are looked up only
		// once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.uncomplete_list_item, null);
			holder.worktitle = (TextView) convertView.findViewById(R.id.worktitle_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.work_img);
			// ArithmeticUnfinishedAdapter reads this tag after calling this method, so the tag
			// must be set before returning.
			convertView.setTag(holder);
		}
		// The title is set on every call, because a recycled row still shows the previous item's
		// text.
		holder.worktitle.setText(data.get(position).homeWorkName);
		return convertView;
	}

	public static class ViewHolder {
		public TextView worktitle;
		public ImageView image;
	}
}
