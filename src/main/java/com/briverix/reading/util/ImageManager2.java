package com.briverix.reading.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files into ImageViews off the main thread, scaled down to the size asked for,
 * and keeps the decoded thumbnails in a memory cache. Used by the local photo grids; a screen that
 * is closed calls stop() so that queued loads are dropped.
 */
public class ImageManager2 {
	private static ImageManager2 instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;
	private ExecutorService pool;

	private ImageManager2() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * Shows defaultResId at once, then the file at path decoded to about width x height.
	 * A recycled view only gets the bitmap of the path it was last asked for.
	 */
	public void displayImage(final ImageView imageView, final String path, int defaultResId,
			final int width, final int height) {
		final String key = path + "_" + width + "x" + height;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (pool == null) {
			pool = Executors.newFixedThreadPool(3);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Drops the loads still queued and stops the loader threads. */
	public void stop() {
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		mainHandler.removeCallbacksAndMessages(null);
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
