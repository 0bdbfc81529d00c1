/*
 * Signs the user in for a duty, by a face photo or by a code read from a photo. Each sign starts
 * at takePhoto, which has the camera write into a new MediaStore entry and keeps that entry's file
 * path in img_path. onActivityResult compresses that file, then either uploads it multipart or
 * decodes a code from it with ZXing and posts the text. sign posts the request through xUtils and
 * shows a progress dialog until a reply or an error arrives.
 */
package com.briverix.reading.activity.checkOnWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.briverix.reading.R;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.FileUtil;
import com.briverix.reading.util.ImageCompress;
import com.briverix.reading.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Sign-in screen opened from the portal pages. Extras: "requestType" ("90010" face sign-in for a
 * subject, "90011" sign-in by scanning a code), and for face sign-in "subjectId" and "type".
 * The sign button takes a photo with the system camera: for face sign-in the photo is sent to
 * /duty/faceSign, for a scan sign-in the code read from the photo is sent to /duty/scanSign.
 * Hands back RESULT_OK once the server accepts the sign, upon which the page reloads; a refusal
 * is shown and the screen stays. Leaving hands back RESULT_CANCELED.
 */
public class CheckOnWorkActivity extends Activity {

	private static final int TAKE_PHOTO_REQUEST_CODE = 1;
	private String requestType;
	/**
	 * File the camera writes to. It is set before the camera starts and read when the photo comes
	 * back, so it must survive the activity being recreated in between.
	 */
	private String img_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_on_work);
		requestType = getIntent().getStringExtra("requestType");
		// The activity can be destroyed while the camera app is in front; restoring img_path lets
		// onActivityResult still find the photo.
		if (savedInstanceState != null) {
			img_path = savedInstanceState.getString("img_path");
		}
		TextView title = (TextView) findViewById(R.id.check_on_work_title);
		TextView info = (TextView) findViewById(R.id.check_on_work_info);
		if ("90010".equals(requestType)) {
			title.setText("面部识别签到");
			info.setText("签到项目：" + getIntent().getStringExtra("subjectId") + "  类型："
					+ getIntent().getStringExtra("type"));
		} else {
			title.setText("扫码签到");
			info.setText("");
		}
		findViewById(R.id.check_on_work_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.check_on_work_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
	}

	//打开相机
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Inserting an empty row gives a content Uri for the camera to write into. Its file
			// path is resolved now because onActivityResult reads the photo only through img_path.
			Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			img_path = FileUtil.getFileByUri(photoUri, getApplicationContext()).getPath();
			startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("img_path", img_path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and a cancelled camera return here, so no request is sent.
		if (requestCode != TAKE_PHOTO_REQUEST_CODE || resultCode != RESULT_OK) {
			return;
		}
		/* 压缩图片 */
		File photo = ImageCompress.LubanCompress(getApplicationContext(), new File(img_path));
		if ("90010".equals(requestType)) {   //面部识别签到
			RequestParams params = new RequestParams(CommonUrl.getIceBaseUrl(getApplicationContext()) + "/duty/faceSign");
			// Multipart, so the photo goes as a file part next to the text fields.
			params.setMultipart(true);
			params.addBodyParameter("file", photo);
			params.addBodyParameter("userId", CommonUtil.getPersonId(getApplicationContext()));
			params.addBodyParameter("subjectId", getIntent().getStringExtra("subjectId"));
			params.addBodyParameter("type", getIntent().getStringExtra("type"));
			sign(params);
		} else {   //扫码签到
			String code = readCode(photo);
			// When no code can be read, the screen shows a hint and stops before any request is
			// made.
			if (TextUtils.isEmpty(code)) {
				showMessage("未识别到签到码，请对准签到码重新拍摄");
				return;
			}
			// The scan sign-in sends only the user id and the decoded text, as plain form fields.
			RequestParams params = new RequestParams(CommonUrl.getIceBaseUrl(getApplicationContext()) + "/duty/scanSign");
			params.addBodyParameter("userId", CommonUtil.getPersonId(getApplicationContext()));
			params.addBodyParameter("code", code);
			sign(params);
		}
	}

	/** The text of the code in the photo (QR code or barcode), or null when none can be read. */
	private static String readCode(File photo) {
		Bitmap bitmap = photo == null ? null : BitmapFactory.decodeFile(photo.getPath());
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel; a 1200x900 photo needs 1,080,000 ints.
		int[] pixels = new int[width * height];
		// A stride equal to the width packs the rows back to back, the layout RGBLuminanceSource
		// reads.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns the luminance into black and white. MultiFormatReader tries
			// the formats it supports and throws NotFoundException when none matches.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	//签到
	private void sign(RequestParams params) {
		final ProgressDialog programDialog = new ProgressDialog(CheckOnWorkActivity.this);
		programDialog.setMessage("正在签到……");
		// Touches outside do not close the dialog, so the user waits for the reply; onSuccess and
		// onError dismiss it.
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.show();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				programDialog.dismiss();
				CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
				// Only code 01 counts as a completed sign. The result is set before finish so the
				// caller receives RESULT_OK.
				if (TextUtils.equals("01", bean.code)) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Any other code shows the server's msg and keeps the screen open for another
					// try.
					showMessage(bean.msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				programDialog.dismiss();
				showMessage("操作失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(CheckOnWorkActivity.this).setTitle("提示").setMessage(message)
				.setNegativeButton("确定", null).show();
	}
}
