/*
 * Lets a user choose a lesson node, record a phrase and upload the recording to the study server.
 * Tapping the lesson field starts Record_select_tree with request 1, and the record button starts
 * RecordXFActivity with request 111. onActivityResult stores the returned treeId, or the mp3 path
 * and name. The confirm button checks that both exist and calls SureClick, which builds a locked
 * progress dialog and hands it to UpLoadFile for an xUtils POST. On a success code the local file
 * is deleted and the name and path are cleared, so a new recording is needed before the next
 * upload.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.Record_select_tree;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.record.wicess.record.RecordXFActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 录词组
 */
public class RecordedPhraseActivity extends Activity {
	private ImageView left_back;
	private TextView title;
	private TextView ly;
	private TextView ly_text;//选择课程
	private Button btn;//确定

	/** 录音相关 */
	private TextView recored_phrase_start_redio_tv;//开始录音

	/** 文件相关 */
	private String pathMp3;//文件路径
	private String mp3Name;//文件名字
	private LinearLayout file_upload_layout;
	private TextView filename;
	private TextView delete;

	/**
	 * Set only from the tree-selection result; the confirm check treats null and empty alike.
	 */
	private String TreeId;//课程的ID
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recorded_phrase);
		init();

		left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Only the shown text is cleared. TreeId keeps its old value until a new selection comes
		// back.
		ly.setOnClickListener(new View.OnClickListener() {//选课时  编辑框里的文本被清空
			@Override
			public void onClick(View view) {
				ly.setText("");
				Intent intent = new Intent();
				intent.setClass(RecordedPhraseActivity.this, Record_select_tree.class);
				startActivityForResult(intent, 1);
			}
		});

		// Forgets the path and name so the confirm check asks for a new recording; the file on
		// disk is left where it is.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				file_upload_layout.setVisibility(View.GONE);
				pathMp3 = "";
				mp3Name = "";
			}
		});

		recored_phrase_start_redio_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(RecordedPhraseActivity.this, RecordXFActivity.class);
				startActivityForResult(intent,111);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "".equals never throws on null, so this test handles both cases. The lesson is
				// checked before the recording.
				if ("".equals(TreeId) || TreeId == null){
					Toast.makeText(RecordedPhraseActivity.this,"请选择录音节点",Toast.LENGTH_SHORT).show();
					return;
				}
				if (mp3Name == null || "".equals(mp3Name)){
					Toast.makeText(RecordedPhraseActivity.this,"请录词组",Toast.LENGTH_SHORT).show();
					return;
				}
				SureClick(view);
			}
		});
	}

	/**
	 * 文件上传方法
	 * 加载时进度框，成功失败
	 */
	private void UpLoadFile(final ProgressDialog programDialog){
		/**
		 * 请求地址路径配置
		 */
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListenWordAction.a";
		/**
		 * 请求配置
		 */
		RequestParams params = new RequestParams();
		// The uploaded file is rebuilt from mp3Name under the external storage audio folder with
		// .mp3 appended. The file deleted after success is pathMp3, so both must point at the same
		// recording.
		File file = new File(Environment.getExternalStorageDirectory()+"/audio/" + mp3Name + ".mp3");
		params.addBodyParameter("mp3file",file);
		try {
			// fileName is URL-encoded as UTF-8 before it is added. personId comes from shared
			// preferences and is empty when no id is stored.
			params.addQueryStringParameter("fileName",URLEncoder.encode(mp3Name, "utf-8"));
			params.addQueryStringParameter("lessonId",TreeId);
			params.addQueryStringParameter("personId",CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,url ,params,
		new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Shown when the request starts; the success, error-code, parse-failure and
				// onFailure branches each dismiss it.
				programDialog.show();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			// Upload progress switches the bar to determinate and uses the byte counts, cast to
			// int, as progress and max.
			programDialog.setIndeterminate(false);
			programDialog.setProgress((int)current);
			programDialog.setMax((int)total);
		}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int status = responseInfo.statusCode;
				if (200 == status){
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// Code "01" means the upload was accepted: the file row is hidden, the
						// local recording deleted and the name and path cleared.
						if ("01".equals(json.getString("code"))){
							programDialog.dismiss();
							file_upload_layout.setVisibility(View.GONE);
							Toast.makeText(RecordedPhraseActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
							//删除录音文件
							new File(pathMp3).delete();
							pathMp3 = "";
							mp3Name = "";
						} else {
							programDialog.dismiss();
							// Other codes map to a string resource named "w" plus the code. With
							// no such resource, c00 is shown.
							int resId = getResources().getIdentifier("w" + json.getString("code"), "string", getPackageName());
							Toast.makeText(RecordedPhraseActivity.this,getResources().getString(resId != 0 ? resId : R.string.c00),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e){
						programDialog.dismiss();
						Toast.makeText(RecordedPhraseActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				programDialog.dismiss();
				e.printStackTrace();
				// The toast appends the xUtils exception code to the failure text.
				Toast.makeText(RecordedPhraseActivity.this,"上传失败" + e.getExceptionCode(),Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 初始化
	 */
	private void init(){
		/** 初始化控件 */
		left_back = (ImageView)findViewById(R.id.recored_phrase_upload_back);
		// Binds the views and sets their fixed texts. onCreate calls this before attaching
		// listeners, since the listeners use these fields.
		title = (TextView) findViewById(R.id.recored_phrase_upload_title_tv);
		title.setText("录词组");
		ly = (TextView) findViewById(R.id.recored_phrase_upload_ly_et);
		ly_text = (TextView) findViewById(R.id.recored_phrase_upload_ly_tv);
		btn = (Button)findViewById(R.id.recored_phrase_upload_btn);

		/** 录音相关 */
		recored_phrase_start_redio_tv = (TextView) findViewById(R.id.recored_phrase_start_redio_tv);
		recored_phrase_start_redio_tv.setText("录词组");
		ly_text.setText("选择课信息:");
		btn.setText("确定");

		/** 上传文件界面 */
		file_upload_layout = (LinearLayout) findViewById(R.id.recored_phrase_file_upload_layout);
		filename = (TextView) findViewById(R.id.recored_phrase_filename_tv);
		delete = (TextView) findViewById(R.id.recored_phrase_delete_file_img);
		delete.setText("删除");
	}

	/**
	 * 数据响应
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns no Intent is ignored, leaving the earlier lesson and
		// recording in place.
		if (data == null){
			return;
		}
		// 111 is the recorder; any other request code, which here is 1, is read as a tree
		// selection. An empty returned name hides the file row, so a blank result counts as no
		// recording.
		if (requestCode == 111){//返回录音信息
			pathMp3 = data.getExtras().getString("pathMp3");
			mp3Name = data.getExtras().getString("mp3Name");
			if (mp3Name != null && !"".equals(mp3Name)){
				file_upload_layout.setVisibility(View.VISIBLE);
				filename.setText(pathMp3);
			} else {
				file_upload_layout.setVisibility(View.GONE);
			}
		} else {//返回树形菜单选择的信息啊
			TreeId = data.getExtras().getString("treeId");
			text = data.getExtras().getString("TreeText");
			ly.setText(text);
		}
	}

	/**
	 * 确定点击响应
     */
	public void SureClick(View view){
		// The dialog is built here but only shown by the onStart callback inside UpLoadFile, and
		// it stays up until one of that method's callbacks dismisses it.
		final ProgressDialog programDialog = new ProgressDialog(RecordedPhraseActivity.this);
		programDialog.setMessage("正在上传录音……");
		programDialog.setCanceledOnTouchOutside(false);//点击对话框以外地方 不取消对话框。
		programDialog.setCancelable(false);//返回键也不取消对话框
		programDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平进度条
		UpLoadFile(programDialog);
	}
}
