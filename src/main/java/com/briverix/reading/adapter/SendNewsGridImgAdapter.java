package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briverix.reading.R;
import com.briverix.reading.util.ImageManager2;

import java.util.ArrayList;

/**
 * Grid of the local photos picked for a news post or a dictation. The entry "camera_default" is
 * the add tile; every other entry is an image file path. The screens change the list and call
 * notifyDataSetChanged.
 */
public class SendNewsGridImgAdapter extends ListBaseAdapter<String> {
	private int size;

	public SendNewsGridImgAdapter(Context context, ArrayList<String> dataList) {
		super(context, dataList);
		this.size = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.send_news_grid_item, null);
		}
		imageView = (ImageView) convertView.findViewById(R.id.send_news_grid_img);
		String path = data.get(position);
		if (path.contains("camera_default")) {
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.shared_add_image);
		} else {
			ImageManager2.from(context).displayImage(imageView, path, R.drawable.shared_image_loading, size, size);
		}
		return convertView;
	}
}
