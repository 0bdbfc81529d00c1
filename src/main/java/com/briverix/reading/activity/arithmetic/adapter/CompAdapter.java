/*
 * Feeds a ListView with one row per StuWork, showing its work title in the uncomplete_list_item
 * layout. Each row view keeps its ViewHolder in its tag, so inflation and the findViewById lookups
 * happen only when a new row view is created.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.StuWork;

import java.util.List;

public class CompAdapter extends BaseAdapter {
	private Context context;
	private List<StuWork> dataList;
	
	public CompAdapter(Context context,List<StuWork> dataList){
		this.context = context;
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, and the list then never asks getItem or getView for a
		// position.
		return dataList!=null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row already holds the views found when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.uncomplete_list_item, null);
			holder.worktitle = (TextView) convertView.findViewById(R.id.worktitle_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.work_img);
			convertView.setTag(holder);
		}
		// The title is set on every bind because a recycled row still shows the previous item's
		// title.
		holder.worktitle.setText(dataList.get(position).getWorktitle());		
		return convertView;
	}

	public static class ViewHolder {
		public TextView worktitle;
		public ImageView image;
	}
	
}
