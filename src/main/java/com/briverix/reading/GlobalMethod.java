package com.briverix.reading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 此类描述的是：全局的方法类
 */
public class GlobalMethod {
	// 进度提示框
	private Dialog _Dialog = null;
	private Context _Context = null;

	public GlobalMethod(Context parentContext) {
		_Context = parentContext;
	}

	/**
	 * 得到调用者的Context
	 * 
	 * @return Context
	 */
	public Context getParentContext() {
		return _Context;
	}

	/**
	 * 显示进度条
	 * 
	 */
	public void showProgress() {
		View v = LayoutInflater.from(_Context).inflate(R.layout.app_progressbar,
				null);

		// Each call dismisses any earlier dialog and makes a new one.
		closeProgress();
		_Dialog = new Dialog(_Context);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_Dialog.setContentView(v);
		_Dialog.setCanceledOnTouchOutside(false);

		_Dialog.show();
	}

	/**
	 * 关闭进度条
	 * 
	 */
	public void closeProgress() {
		if (_Dialog != null)
			_Dialog.dismiss();
	}

	/**
	 * 根据分辨率调整字体大小
	 * 
	 * @param width
	 *            手机分辨率宽度
	 * @param density
	 *            手机密度
	 * @return float
	 */
	public static float adjustFontSize(float width, float density) {
		// Width alone decides the size, e.g. 480 gives 14, 720 gives 16, 1080 gives 18. density
		// does not change the result.
		float fontSize = 18;
		if (width <= 240) {
			fontSize = 10;
		} else if (width <= 320) {
			fontSize = 12;
		} else if (width <= 480) {
			fontSize = 14;
		} else if (width <= 540) {
			fontSize = 16;
		} else if (width <= 800) {
			fontSize = 16;
		} else {
			fontSize = 18;
		}
		return fontSize;
	}

	/**
	 * 是否需要升级
	 * 
	 * @param curVersion
	 *            程序版本描述
	 * @return 始终返回true
	 */
	public static boolean IsNeedUpdate(String curVersion) {
		// Ignores curVersion and always returns true.
		return true;
	}

}
