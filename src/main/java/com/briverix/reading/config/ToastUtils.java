/*
 * Static helpers that build a Toast from a string resource or plain text, show it at once and
 * return it so the caller can cancel it; overloads without a duration use Toast.LENGTH_SHORT.
 */
package com.briverix.reading.config;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private ToastUtils() {
		throw new AssertionError();
	}

	public static Toast showToast(Context context, int resId) {
		return showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast showToast(Context context, int resId,
			int duration) {
		return showToast(context, context.getString(resId), duration);
	}

	public static Toast showToast(Context context, String text) {
		return showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast showToast(Context context, String text,
			int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		return toast;
	}
}
