/*
 * Shows the local pictures it is given one per page, lets the user zoom into them and delete them,
 * and hands the remaining list back to the caller. The pathes list is the shared state. The
 * adapter reads its size and entries, the delete button removes from it, and the label is drawn
 * from it. The back button, the back key and deleting the last picture all go through
 * finishWithPathes, so in each of these cases the caller receives the list as it stands.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briverix.reading.R;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Large view of the picked local pictures, with delete. In: "pathes" (ArrayList of paths) and
 * "ID" (the position to open at). On leaving it returns result code 20 with "pathes", the
 * pictures that are left.
 */
public class PhotoActivity2 extends Activity {
	public static final int RESULT_PATHES = 20;

	private ArrayList<String> pathes;
	private ViewPager pager;
	private TextView indexTxt;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo2);
		pathes = getIntent().getStringArrayListExtra("pathes");
		// Without the extra the screen starts with an empty list, so the pager has no pages and
		// the label stays blank.
		if (pathes == null) {
			pathes = new ArrayList<String>();
		}
		pager = (ViewPager) findViewById(R.id.photo2_pager);
		indexTxt = (TextView) findViewById(R.id.photo2_index);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		// An out-of-range ID is ignored and the pager stays on the first page; for example ID 5
		// with 3 paths opens at 1/3.
		if (id >= 0 && id < pathes.size()) {
			pager.setCurrentItem(id, false);
		}
		findViewById(R.id.photo2_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithPathes();
			}
		});
		findViewById(R.id.photo2_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pathes.isEmpty()) {
					return;
				}
				// The int argument picks the remove(int index) overload, so the path dropped is
				// the one on screen.
				pathes.remove(pager.getCurrentItem());
				// Deleting the only picture left closes the screen at once and returns an empty
				// list.
				if (pathes.isEmpty()) {
					finishWithPathes();
					return;
				}
				// Together with POSITION_NONE in the adapter, this rebuilds every page, so no page
				// keeps showing the removed picture.
				adapter.notifyDataSetChanged();
				showIndex();
			}
		});
		showIndex();
	}

	private void showIndex() {
		// The label is the 1-based position over the count; for example, the second of 4 pictures
		// reads 2/4.
		indexTxt.setText(pathes.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + pathes.size());
	}

	private void finishWithPathes() {
		Intent data = new Intent();
		data.putStringArrayListExtra("pathes", pathes);
		setResult(RESULT_PATHES, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithPathes();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pathes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged recreates the pages instead of
			// keeping views for shifted positions.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			Glide.with(PhotoActivity2.this).load(new File(pathes.get(position)))
					.apply(new RequestOptions().fitCenter().placeholder(R.drawable.shared_image_loading))
					.into(photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
