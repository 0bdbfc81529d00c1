/*
 * Lets the user tick device pictures up to a limit and returns the ticked paths. onCreate seeds
 * the selection from the caller, sets the limit, and reads every image path from MediaStore before
 * building the grid. The grid adapter draws each path with ImageManager2 and ticks it when it is
 * in selected. A tap toggles membership and refreshes both the grid and the counter. The done
 * button returns selected; the back button finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.util.ImageManager2;

import java.util.ArrayList;

/**
 * Album picker: lists the pictures on the device, newest first, and lets the user tick some.
 * In: Bundle "dataList" (paths already picked, shown ticked) and "type" ("TX" for a dictation,
 * which keeps 3 pictures; otherwise 8). Out: RESULT_OK with "dataList", the ticked paths.
 */
public class ShowImageActivity extends Activity {
	private ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * Paths ticked so far, in tick order; this list can hold pre-picked paths that are not in
	 * allPaths.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;
	private TextView doneTxt;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getStringArrayList("dataList") != null) {
			selected.addAll(extras.getStringArrayList("dataList"));
		}
		// The limit only blocks new ticks. A caller passing 9 paths with limit 8 keeps all of
		// them, and the counter reads 9/8 until some are unticked.
		maxCount = extras != null && "TX".equals(extras.getString("type")) ? 3 : 8;
		loadImages();

		GridView grid = (GridView) findViewById(R.id.show_image_grid);
		doneTxt = (TextView) findViewById(R.id.show_image_done);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = allPaths.get(position);
				// Unticking is always allowed, even at the limit. Ticking a ninth picture with
				// limit 8 shows a toast and changes nothing.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(getApplicationContext(), "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		findViewById(R.id.show_image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// selected is an ArrayList, so it goes into the Bundle as a Serializable under the
				// same key the caller used.
				bundle.putSerializable("dataList", selected);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showCount();
	}

	private void loadImages() {
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for, so column 0 below is the file path; sorting by
			// DATE_ADDED desc puts the newest pictures first.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so grid positions and click positions index the
				// same list.
				if (path != null) {
					allPaths.add(path);
				}
			}
		} catch (Exception e) {
			// A failed query leaves allPaths empty or partly filled, and the grid shows whatever
			// was read.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void showCount() {
		doneTxt.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	@Override
	protected void onDestroy() {
		ImageManager2.from(getApplicationContext()).stop();
		super.onDestroy();
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Thumbnail edge in pixels for 100dp, for example 300 on a density-3 screen; it is passed
		 * as both width and height.
		 */
		private final int size = (int) (100 * getResources().getDisplayMetrics().density);

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the picture and tick are set again below, so a row
			// never keeps another path's state.
			if (convertView == null) {
				convertView = View.inflate(ShowImageActivity.this, R.layout.show_image_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.show_image_item_img);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.show_image_item_check);
			String path = allPaths.get(position);
			ImageManager2.from(getApplicationContext()).displayImage(image, path, R.drawable.shared_image_loading, size, size);
			check.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
