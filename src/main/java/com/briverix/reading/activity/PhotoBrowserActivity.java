/*
 * Pages through network pictures in a zoomable full-screen pager, opening at the chosen one and
 * keeping an n/total label in step with the page. The URL array fixed in onCreate is the only
 * data. The adapter makes one PhotoView per page for Glide to fill, and the page-change listener
 * updates the label.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briverix.reading.R;

import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable viewer of network pictures. Extras: "imageUrls" (String[], the pictures
 * to page through) and "curImageUrl" (the one to open at). Shows "n/total".
 */
public class PhotoBrowserActivity extends Activity {
	private String[] imageUrls;
	private ViewPager pager;
	private TextView indexTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_browser);
		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		String curImageUrl = getIntent().getStringExtra("curImageUrl");
		// With no array, the screen falls back to a single page of curImageUrl, or to no pages at
		// all when that extra is missing too.
		if (imageUrls == null) {
			imageUrls = curImageUrl == null ? new String[0] : new String[] { curImageUrl };
		}
		pager = (ViewPager) findViewById(R.id.photo_browser_pager);
		indexTxt = (TextView) findViewById(R.id.photo_browser_index);
		findViewById(R.id.photo_browser_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager.setAdapter(new PhotoAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// indexOf gives -1 when curImageUrl is not in the array, and max turns that into page 0; a
		// URL found at index 2 opens at 3/n.
		int current = Math.max(Arrays.asList(imageUrls).indexOf(curImageUrl), 0);
		pager.setCurrentItem(current, false);
		// The label is also set here so it is right when opening at page 0, where no page change
		// happens.
		showIndex(current);
	}

	private void showIndex(int position) {
		indexTxt.setText(imageUrls.length == 0 ? "" : (position + 1) + "/" + imageUrls.length);
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The placeholder shows while the picture loads, and pic_error replaces it if the load
			// fails.
			Glide.with(PhotoBrowserActivity.this).load(imageUrls[position])
					.apply(new RequestOptions().fitCenter().placeholder(R.drawable.shared_image_loading)
							.error(R.mipmap.pic_error))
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
