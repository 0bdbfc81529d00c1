/*
 * Binds a list of Person records to rows inflated from stu_tj_list_item1, showing each person's
 * name, an accuracy label and an error text. Rows are recycled through a ViewHolder kept in the
 * row's tag, so child views are looked up only when a row is first inflated.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.Person;

import java.util.List;

public class Stu_tjAdapter extends BaseAdapter {

	private List<Person> dataList; // 源数据
	private Context context;

	public Stu_tjAdapter(Context context, List<Person> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id follows the slot in the list and not a
		// particular person.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries the holder set in the else branch below; only a freshly
		// inflated row pays for the findViewById lookups.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.stu_tj_list_item1, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.right_tv = (TextView) convertView.findViewById(R.id.right_tv);
			holder.error_tv = (TextView) convertView.findViewById(R.id.error_tv);
			holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
			convertView.setTag(holder);
		}
		holder.name_tv.setText(dataList.get(position).getName()); // 名称
		// The accuracy label appears only when getCorPercent is neither null nor empty. Otherwise
		// the text is cleared, so a recycled row does not keep the previous person's label.
		if (dataList.get(position).getCorPercent() != null && !"".equals(dataList.get(position).getCorPercent())) {
			holder.right_tv.setText("正确率" + dataList.get(position).getCorPercent());

		} else {
			holder.right_tv.setText("");
		}
		holder.error_tv.setText(dataList.get(position).getError());
		return convertView;
	}

	public static class ViewHolder {
		// 名称
		public TextView name_tv;
		// 正确率
		public TextView right_tv;
		public TextView error_tv;
		public ImageView image_item;
	}

}
