/*
 * Ends a dictation with its score and lets the user attach homework pictures. onCreate puts the
 * "accuracy" extra into the message and percentage views, and the upload text opens a bottom popup
 * offering camera, album or cancel. A choice starts the camera or a content picker for a result.
 * onActivityResult decodes the picture, narrows it to screen width when it is wider, and appends
 * it with a delete button to the ll_show preview row, where pictures accumulate until they are
 * deleted. One onClick, keyed on view id, serves both the screen's buttons and the popup's
 * buttons.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;

public class DictationOver extends Activity implements OnClickListener {
	private ImageView firstButton;
	/**
	 * Replaced each time ShowPopupWindow runs, so cancel dismisses only the most recent popup.
	 */
	private View _Layout;
	private Button camera_btn, draw_btn, cancle_btn;
	private PopupWindow Dialog;
	/**
	 * Set to true while a large picture is shrunk, and back to false once its smaller copy is
	 * shown.
	 */
	private boolean isBig = false;
	/**
	 * Percentage as text, e.g. "85", shown bare in UpImage and as 85% inside the message.
	 */
	private String accuracy;
	private TextView OverTitle, RightTitle, UpTitle,UpImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dictation_over_layout);
		accuracy = this.getIntent().getStringExtra("accuracy");
		init();
		initData();
		firstButton.setOnClickListener(this);
		UpTitle.setOnClickListener(this);
	}

	/** 初始化数据 */
	private void initData() {
		OverTitle.setText("听写助手");
		// Only the exact string "100" gets the keep-it-up message; "100.0" or a missing extra gets
		// the try-harder one, and null prints as null.
		if (("100").equals(accuracy)) {
			RightTitle.setText("本次答题正确率为" + accuracy + "%" + "\n" + "要继续保持呦~ ~");
		} else {
			RightTitle.setText("本次答题正确率为" + accuracy + "%" + "\n" + "要继续努力呦~ ~");
		}
		UpTitle.setText("上传作业图片");
		// Despite its name, this text view shows the bare percentage.
		UpImage.setText(accuracy);
	}

	private void init() {
		firstButton = (ImageView) findViewById(R.id.first_bt);
		OverTitle = (TextView) findViewById(R.id.over_title_textview);// 大标题
		UpTitle = (TextView) findViewById(R.id.upload_textview);// 上传图片
		RightTitle = (TextView) findViewById(R.id.percent_over);// 答题正确率
		UpImage =(TextView) findViewById(R.id.upload_image);// 百分比
		ImageView img = (ImageView) findViewById(R.id.camera_iv);
		// Looked up here because onActivityResult appends preview cells to it.
		ll_show = (LinearLayout) findViewById(R.id.ll_show);// 图片预览
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.first_bt:

			this.finish();
			break;
		// 上传作业图片
		case R.id.upload_textview:
			// Showing the popup is what attaches this listener to the camera, album and cancel
			// buttons.
			ShowPopupWindow();
			break;
		// Reachable only after the popup has been shown, so Dialog is set by then.
		case R.id.cancle_btn:
			this.Dialog.dismiss();
			break;
		case R.id.camera_btn:
			this.OpenCamera();
			break;
		case R.id.draw_btn:
			takePhoto();
			break;
		}
	}

	/** 取本地图片 */
	private void takePhoto() {
		// Request code 100 is an album pick; onActivityResult handles it on the same path as the
		// camera.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, 100);
	}

	/** 打开相机 */
	private void OpenCamera() {
		// Request code 101 is a camera shot; with no output URI given, the camera puts a small
		// bitmap in the result's "data" extra.
		Intent imageCaptureIntent = new Intent();
		// 调用相机
		imageCaptureIntent
				.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// This is started for a result, so a camera shot reaches onActivityResult.
		DictationOver.this.startActivityForResult(imageCaptureIntent, 101);
	}
	
	/** 初始化上传图片对话框 */
	private void ShowPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) DictationOver.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup view is inflated on every call, and the button fields are rebound to it.
		_Layout = inflater.inflate(R.layout.popup_child_layout, null);
		camera_btn = (Button) this._Layout.findViewById(R.id.camera_btn);
		draw_btn = (Button) this._Layout.findViewById(R.id.draw_btn);
		cancle_btn = (Button) this._Layout.findViewById(R.id.cancle_btn);
		camera_btn.setText("拍照");
		draw_btn.setText("相册");
		cancle_btn.setText("取消");
		camera_btn.setOnClickListener(this);
		draw_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		Dialog = new PopupWindow(_Layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Dialog.setFocusable(true);
		Dialog.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		Dialog.setOutsideTouchable(false);
		Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		float scale = getDisplayDensity();
		Dialog.setWidth(LayoutParams.MATCH_PARENT);
		// 250 dp turned into pixels, e.g. 375 px at density 1.5, anchored to the bottom of the
		// root layout.
		Dialog.setHeight((int) (250 * scale));
		Dialog.showAtLocation((View) this.findViewById(R.id.over_dictation_layout),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Display density in pixels per dp, used only to size the popup.
	 */
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * Preview row; each cell holds one picture and a delete button that removes that cell.
	 */
	private LinearLayout ll_show;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick skips straight to super.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			final RelativeLayout rl_show;
			ContentResolver resolver = getContentResolver();
			// Without result data the method returns before reaching super.onActivityResult.
			if (data == null) {
				return;
			}
			uri = data.getData();
			// A failure anywhere in loading or adding the picture shows a message, and no preview
			// appears.
			try {
				// An album pick arrives as a URI and is decoded at full size; a camera shot
				// arrives as the bitmap in the "data" extra.
				Bitmap bm = uri != null ? MediaStore.Images.Media.getBitmap(resolver, uri)
						: (Bitmap) data.getExtras().get("data");
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Width ratio to the screen: a 3000 px picture on a 1500 px screen gives 2.0, so
				// it is halved to 1500 px wide; at or under screen width the original is shown as
				// is.
				float scale = (float) bm.getWidth() / (metrics.widthPixels);
				Bitmap smBm = null;

				if (scale > 1) {
					smBm = zoomBitmap(bm, bm.getWidth() / scale,
							bm.getHeight() / scale);
					// The full-size original is freed immediately, so only smBm is used after this
					// point.
					bm.recycle();
					isBig = true;
				}

				rl_show = new RelativeLayout(DictationOver.this);
				rl_show.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ImageButton btn = new ImageButton(DictationOver.this);
				btn.setBackgroundResource(android.R.drawable.ic_delete);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_RIGHT, 1);
				ImageView img = new ImageView(DictationOver.this);
				img.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				img.setScaleType(ScaleType.CENTER_CROP);
				img.setPadding(2, 0, 0, 5);
				if (scale > 1) {
					img.setImageBitmap(smBm);
					isBig = false;
				} else {
					img.setImageBitmap(bm);
				}
				// The image goes in first so the delete button, added later, draws over it.
				rl_show.addView(img);
				rl_show.addView(btn, params);
				ll_show.addView(rl_show);
				// Captures the final rl_show, so the click removes exactly the cell this button
				// belongs to.
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ll_show.removeView(rl_show);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(DictationOver.this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 对当前拍照图片缩放压缩 */
	public Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
		// Builds a new bitmap scaled by width/w and height/h; the caller passes both sides divided
		// by one factor, so the aspect ratio is kept.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(width / w, height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
