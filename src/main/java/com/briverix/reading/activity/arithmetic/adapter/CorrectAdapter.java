/*
 * Lists Person entries in arith_tj_list_item: each row shows the person's name, the value from
 * getCorPercent and a fixed details label. A new row view stores its ViewHolder as its tag, so
 * later binds reuse the found views instead of searching the layout again.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.Person;

import java.util.List;

public class CorrectAdapter extends BaseAdapter {
	private Context context;
	private List<Person> data;
	public CorrectAdapter(Context context, List<Person> persons) {
		this.context = context;
		this.data = persons;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached with it.
		return data==null ? 0 : data.size();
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
			// View.inflate with a null parent ignores the item root's layout params, and the
			// ListView supplies its own.
			convertView = View.inflate(context, R.layout.arith_tj_list_item, null);
			holder.arith = (TextView) convertView.findViewById(R.id.arithname_tv);
			holder.correct = (TextView) convertView.findViewById(R.id.arithright_tv);
			holder.detatil = (TextView) convertView.findViewById(R.id.opotion_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_item);
			convertView.setTag(holder);
		}
		// Name and percentage are set on every bind because a recycled row still shows the
		// previous person's values.
		holder.arith.setText(data.get(position).getName());
		holder.correct.setText(data.get(position).getCorPercent());
		// The label is the same for every row; no click handling is attached here.
		holder.detatil.setText("详情");
		return convertView;
	}
	
	static class ViewHolder {
		public TextView arith;
		public TextView correct;
		public TextView detatil;
		public ImageView image;
	}
}
