/*
 * Hosts a rich-text editor fragment for writing a blog post, uploads pictures inserted into it,
 * and posts the title and HTML content as a draft or a published entry. onCreate requests the
 * user's categories, which fill the parallel id and name arrays used by the category picker. The
 * editor reference is captured in onAttachFragment and filled from intent extras once the fragment
 * reports it is initialized. Picked media goes from onActivityResult to an upload path that
 * reports progress and results back to the editor and maps local URIs to server URLs. Sending
 * rewrites the content with that map.
 */
package com.briverix.reading;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.editor.EditorFragmentAbstract;
import org.wordpress.android.editor.EditorMediaUploadListener;
import org.wordpress.android.editor.ImageSettingsDialogFragment;
import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

public class EditBlogActivity extends AppCompatActivity implements
		EditorFragmentAbstract.EditorFragmentListener, View.OnClickListener {
	/**
	 * Keys of intent extras; title, content, placeholders, draft flag, diary id and catalog id are
	 * read when the editor fragment reports it is initialized.
	 */
	public static final String TITLE_PARAM = "TITLE_PARAM";
	public static final String BLOG_DiaryId = "BLOG_DiaryId";
	public static final String BLOG_CatalogId = "BLOG_CatalogId";
	public static final String BLOG_Status = "BLOG_Status";
	public static final String CONTENT_PARAM = "CONTENT_PARAM";
	public static final String TITLE_PLACEHOLDER_PARAM = "TITLE_PLACEHOLDER_PARAM";
	public static final String CONTENT_PLACEHOLDER_PARAM = "CONTENT_PLACEHOLDER_PARAM";
	public static final String EDITOR_PARAM = "EDITOR_PARAM";
	public static final String DRAFT_PARAM = "DRAFT_PARAM";

	public static final int USE_NEW_EDITOR = 1;
	public static final int USE_LEGACY_EDITOR = 2;
	/**
	 * Context menu item ids that onContextItemSelected switches on; onCreateContextMenu adds only
	 * SELECT_IMAGE_MENU_POSITION.
	 */
	private static final int SELECT_IMAGE_MENU_POSITION = 0;
	private static final int SELECT_IMAGE_FAIL_MENU_POSITION = 1;
	private static final int SELECT_VIDEO_MENU_POSITION = 2;
	private static final int SELECT_VIDEO_FAIL_MENU_POSITION = 3;
	private static final int SELECT_IMAGE_SLOW_MENU_POSITION = 4;
	/**
	 * Remote id given to each MediaFile passed to onMediaUploadSucceeded, whatever the server
	 * answered.
	 */
	public static final String MEDIA_REMOTE_ID_SAMPLE = "123";
	/**
	 * Request codes for startActivityForResult; onActivityResult picks the upload path by them:
	 * real upload, immediate failure, or the timed progress thread.
	 */
	public static final int ADD_MEDIA_ACTIVITY_REQUEST_CODE = 1111;
	public static final int ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE = 1112;
	public static final int ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE = 1113;
	private EditorFragmentAbstract mEditorFragment;
	/**
	 * Local media id to content URI of uploads that failed; onMediaRetryClicked resends only ids
	 * found here, and a "01" success removes the entry.
	 */
	private Map<String, String> mFailedUploads;
	/**
	 * Local media id to "localUri@serverUrl", filled on a successful upload; sendBlog splits each
	 * value on '@' and swaps the local URI for the server URL in the content.
	 */
	private Map<String, String> fileUploadsMap;
	private ImageView edit_blog_back;
	private TextView edit_blog_send;
	private LinearLayout edit_blog_classify;
	private TextView edit_blog_classify_text;
	/**
	 * Built from the category response with the same length, so index i holds the id and display
	 * name of the same category.
	 */
	private String[] catalogIdArr;
	private String[] classifyName;
	/**
	 * Empty string when the intent has no such extra; sent unchanged with the post.
	 */
	private String diaryId;
	/**
	 * Selected category id; empty until chosen in the picker or given by intent, and the send
	 * dialog refuses both actions while it is empty.
	 */
	private String catalogId;
	/**
	 * Number of uploads not done yet, in flight or failed. The send dialog refuses to save or
	 * publish unless this is 0.
	 */
	private int isUploadingCount = 0;
	/**
	 * Index preselected in the category dialog; moved to the matching entry when catalogId is
	 * already set when the category response arrives.
	 */
	private int classifyCheckIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_edit_blog);
		edit_blog_back = (ImageView) findViewById(R.id.edit_blog_back);
		edit_blog_back.setOnClickListener(this);
		edit_blog_send = (TextView) findViewById(R.id.edit_blog_send);
		edit_blog_send.setOnClickListener(this);
		edit_blog_classify = (LinearLayout) findViewById(R.id.edit_blog_classify);
		edit_blog_classify.setOnClickListener(this);
		edit_blog_classify_text = (TextView) findViewById(R.id.edit_blog_classify_text);
		// Asynchronous request; the picker has no items until the response fills catalogIdArr and
		// classifyName.
		getBlogClassify();
		mFailedUploads = new HashMap<>();
		fileUploadsMap = new HashMap<>();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// Editor callbacks and upload methods all go through mEditorFragment, so they rely on this
		// having been set first.
		if (fragment instanceof EditorFragmentAbstract) {
			mEditorFragment = (EditorFragmentAbstract) fragment;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open image-settings dialog fragment instead of leaving the activity.
		Fragment fragment = getFragmentManager().findFragmentByTag("image-settings");
		if (fragment != null && fragment.isVisible()) {
			((ImageSettingsDialogFragment) fragment).dismissFragment();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, SELECT_IMAGE_MENU_POSITION, 0, getString(R.string.select_image));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

		// Each choice opens a chooser with a request code that onActivityResult later uses to
		// decide how the picked file is uploaded.
		switch (item.getItemId()) {
		case SELECT_IMAGE_MENU_POSITION:
			photoPickerIntent.setAction(Intent.ACTION_PICK);
			photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(Intent.createChooser(photoPickerIntent, "选择图片"),
					ADD_MEDIA_ACTIVITY_REQUEST_CODE);
			return true;
		case SELECT_IMAGE_FAIL_MENU_POSITION:
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					getString(R.string.select_image_fail)),
					ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE);
			return true;
		case SELECT_VIDEO_MENU_POSITION:
			photoPickerIntent.setType("video/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					getString(R.string.select_video)), ADD_MEDIA_ACTIVITY_REQUEST_CODE);
			return true;
		case SELECT_VIDEO_FAIL_MENU_POSITION:
			photoPickerIntent.setType("video/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					getString(R.string.select_video_fail)),
					ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE);
			return true;
		case SELECT_IMAGE_SLOW_MENU_POSITION:
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					getString(R.string.select_image_slow_network)),
					ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick returns no data, so nothing is appended or uploaded.
		if (null == data)
			return;
		Uri mediaUri = data.getData();

		MediaFile mediaFile = new MediaFile();
		// The current time in milliseconds becomes the local media id that ties the editor
		// placeholder, progress reports and both maps together.
		String mediaId = String.valueOf(System.currentTimeMillis());
		mediaFile.setMediaId(mediaId);
		// The video flag is true only when the URI text contains "video".
		mediaFile.setVideo(mediaUri.toString().contains("video"));

		switch (requestCode) {
		case ADD_MEDIA_ACTIVITY_REQUEST_CODE:
			// The media is shown in the editor first; the upload starts only when the fragment can
			// receive upload progress and results.
			mEditorFragment.appendMediaFile(mediaFile, mediaUri.toString(), null);
			if (mEditorFragment instanceof EditorMediaUploadListener) {
				simulateFileUpload(mediaId, mediaUri.toString());
			}
			break;
		// Reports failure straight away, so the media waits for a retry tap.
		case ADD_MEDIA_FAIL_ACTIVITY_REQUEST_CODE:
			mEditorFragment.appendMediaFile(mediaFile, mediaUri.toString(), null);
			if (mEditorFragment instanceof EditorMediaUploadListener) {
				simulateFileUploadFail(mediaId, mediaUri.toString());
			}
			break;
		// Progress comes from the timed thread instead of a network request.
		case ADD_MEDIA_SLOW_NETWORK_REQUEST_CODE:
			mEditorFragment.appendMediaFile(mediaFile, mediaUri.toString(), null);
			if (mEditorFragment instanceof EditorMediaUploadListener) {
				simulateSlowFileUpload(mediaId, mediaUri.toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEditorFragmentInitialized() {
		mEditorFragment.setFeaturedImageSupported(true);
		mEditorFragment.setBlogSettingMaxImageWidth("600");
		mEditorFragment.setDebugModeEnabled(true);

		String title = getIntent().getStringExtra(TITLE_PARAM);
		String content = getIntent().getStringExtra(CONTENT_PARAM);
		// Missing extras become empty strings, so the "" checks in the send dialog and the request
		// parameters never see null.
		diaryId = getIntent().getStringExtra(BLOG_DiaryId) == null ? "" : getIntent()
				.getStringExtra(BLOG_DiaryId);
		catalogId = getIntent().getStringExtra(BLOG_CatalogId) == null ? ""
				: getIntent().getStringExtra(BLOG_CatalogId);
		// Defaults to true when the extra is absent.
		boolean draft = getIntent().getBooleanExtra(DRAFT_PARAM, true);

		mEditorFragment.setTitle(title);
		mEditorFragment.setContent(content);
		mEditorFragment
				.setTitlePlaceholder(getIntent().getStringExtra(TITLE_PLACEHOLDER_PARAM));
		mEditorFragment.setContentPlaceholder(getIntent().getStringExtra(
				CONTENT_PLACEHOLDER_PARAM));
		mEditorFragment.setLocalDraft(draft);
	}

	@Override
	public void onMediaRetryClicked(String mediaId) {
		// Only recorded failures can be retried; the saved URI goes through the normal upload
		// path, which does not count it a second time.
		if (mFailedUploads.containsKey(mediaId)) {
			simulateFileUpload(mediaId, mFailedUploads.get(mediaId));
		}
	}

	@Override
	public void onAddMediaClicked() {

	}

	@Override
	public String onAuthHeaderRequested(String url) {
		System.out.println("onAuthHeaderRequested-------------" + url);
		// An empty header is returned for every URL.
		return "";
	}

	@Override
	public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent event) {
		AppLog.d(AppLog.T.EDITOR, "Trackable event: " + event);
	}

	@Override
	public void onSettingsClicked() {
	}

	@Override
	public void onMediaUploadCancelClicked(String localMediaId, boolean clearMedia) {
	}

	@Override
	public void onFeaturedImageChanged(long mediaId) {
	}

	@Override
	public void saveMediaFile(MediaFile mf) {
	}

	@Override
	public void onVideoPressInfoRequested(String videoId) {
	}

	/**
	 * Uploads the file to the server and reports upload progress and result to
	 * the editor
	 */
	private void simulateFileUpload(final String mediaId, final String mediaUrl) {
		System.out.println("mediaUrl----------------" + mediaUrl);
		// Raised before the first request for a picture (a failed one stays counted for its retry).
		// It is lowered again on a "01" success.
		if (!mFailedUploads.containsKey(mediaId))
			isUploadingCount++;

		// The content URI is resolved to a file path so the file can be sent as the multipart
		// "file" part.
		Uri file_uri = Uri.parse(mediaUrl);
		String file_path = CommonUtil.getRealPathFromURI(getApplicationContext(),
				file_uri);
		File file = new File(file_path);

		System.out.println("mediaUrl-------file---------" + file.exists());

		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("file", file);
		HttpUtils http = new HttpUtils();
		// Read timeout of 15 seconds.
		http.configSoTimeout(15000);
		http.send(HttpRequest.HttpMethod.POST,
				CommonUrl.getBlogUploadUrl(getApplicationContext()), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String url_str = info.result + "";
						System.out.println("onSuccess--------------" + url_str
								+ "---mediaId---" + mediaId);
						// Status 0 is accepted along with 200.
						if (200 == info.statusCode || info.statusCode == 0) {
							try {
								JSONObject reqJson = new JSONObject("" + info.result);
								String code = reqJson.getString("code");
								// Only code "01" is success; any other code, a JSON error or
								// another status goes to the failure path, leaving the counter
								// raised.
								if ("01".equals(code)) {
									isUploadingCount--;
									MediaFile mediaFile = new MediaFile();

									mediaFile.setMediaId(MEDIA_REMOTE_ID_SAMPLE);
									mediaFile.setFileURL(mediaUrl);
									((EditorMediaUploadListener) mEditorFragment)
											.onMediaUploadSucceeded(mediaId, mediaFile);
									if (mFailedUploads.containsKey(mediaId)) {
										mFailedUploads.remove(mediaId);
									}
									// With local URI U, blog URL B and returned headname H, the
									// stored value is "U@BH", later split on '@' by sendBlog.
									fileUploadsMap
											.put(mediaId,
													mediaUrl
															+ "@"
															+ CommonUrl
																	.getBlogUrl(getApplicationContext())
															+ reqJson
																	.getString("headname"));
								} else {
									simulateFileUploadFail(mediaId, mediaUrl);
								}
							} catch (Exception e) {
								e.printStackTrace();
								simulateFileUploadFail(mediaId, mediaUrl);
							}
						} else {
							simulateFileUploadFail(mediaId, mediaUrl);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("onFailure--------------" + msg);
						simulateFileUploadFail(mediaId, mediaUrl);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						System.out.println("onLoading-------total---------" + total
								+ "------current----" + current);
						// Fraction of bytes sent, e.g. 512 of 2048 gives 0.25.
						float progress = (float) current / total;
						((EditorMediaUploadListener) mEditorFragment)
								.onMediaUploadProgress(mediaId, progress);
						super.onLoading(total, current, isUploading);
					}

				});
	}

	private void simulateFileUploadFail(String mediaId, String mediaUrl) {
		// Keeps the upload counted and its URI so a retry can resend it.
		String errorMessage = getString(R.string.tap_to_try_again);
		((EditorMediaUploadListener) mEditorFragment).onMediaUploadFailed(mediaId,
				errorMessage);
		// This entry is what onMediaRetryClicked looks up to resend.
		mFailedUploads.put(mediaId, mediaUrl);
	}

	private void simulateSlowFileUpload(final String mediaId, final String mediaUrl) {
		System.out.println("simulateSlowFileUpload----------------------------");
		// Runs off the main thread: waits 5 seconds, then reports progress every 2 seconds and
		// finally success.
		new Thread() {
			public void run() {
				try {
					sleep(5 * 1000);

					// Reports roughly 0.1 through 1.0 in steps of 0.1; float rounding makes the
					// values inexact.
					for (float i = (float) 0.1; i < 1.1; i += 0.1) {
						sleep(2000);
						float progress = i;
						((EditorMediaUploadListener) mEditorFragment)
								.onMediaUploadProgress(mediaId, progress);
					}
					MediaFile mediaFile = new MediaFile();
					mediaFile.setMediaId(MEDIA_REMOTE_ID_SAMPLE);
					mediaFile.setFileURL(mediaUrl);
					((EditorMediaUploadListener) mEditorFragment).onMediaUploadSucceeded(
							mediaId, mediaFile);
					if (mFailedUploads.containsKey(mediaId)) {
						mFailedUploads.remove(mediaId);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onClick(View view) {
		// Handles the back arrow, the category picker and the send button.
		switch (view.getId()) {
		case R.id.edit_blog_back:
			finish();
			break;
		case R.id.edit_blog_classify:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择类别");
			// Single-choice list over classifyName with the current index checked.
			builder.setSingleChoiceItems(classifyName, classifyCheckIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Index i is valid in both arrays because they share a length.
							classifyCheckIndex = i;
							catalogId = catalogIdArr[i];
							edit_blog_classify_text.setText(classifyName[i]);
							dialogInterface.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.edit_blog_send:
			final String[] items = { "保存草稿", "发布" };
			AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
			listDialog.setTitle("操作").setIcon(android.R.drawable.btn_star)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Any upload that is in flight or failed blocks both actions.
							if (isUploadingCount == 0) {

								if (!"".equals(catalogId)) {
									// Item 0 sends status "5", item 1 sends status "0".
									switch (which) {
									case 0:
										sendBlog("5");
										break;
									case 1:
										sendBlog("0");
										break;
									default:
										break;
									}
								} else {
									CommonUtil.ToastShow(getApplicationContext(), "请选择分类");
								}
							} else {
								CommonUtil.ToastShow(getApplicationContext(), "请图片上传完成后在发布");
							}
						}
					}).create().show();
			break;

		default:
			break;
		}
	}

	/**
	 * 保存草稿或发布
	 */
	private void sendBlog(String status) {
		String requestUrl = CommonUrl.getIceBaseUrl(getApplicationContext())
				+ "/me/doSaveOrBlog";
		// Concatenation with "" turns a null content into the text "null".
		String content = "" + mEditorFragment.getContent();
		// Each stored pair replaces every occurrence of the local URI, e.g. "U@V" turns each U in
		// the HTML into V, so the post references server files.
		Iterator iterator = fileUploadsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String url = "" + entry.getValue();
			String urls[] = url.split("@");
			content = content.replace(urls[0], urls[1]);
		}

		SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
		// Empty string when no user id is stored.
		String userId = share.getString(getResources().getString(R.string.shared_key_id),
				"");

		RequestParams params = new RequestParams("UTF-8");
		try {
			// Content is URL-encoded and isEncoder=true is sent with it; if encoding throws, the
			// content parameter is left out.
			params.addQueryStringParameter("content",
					URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("catalogId", catalogId);
		params.addQueryStringParameter("title", mEditorFragment.getTitle() + "");
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("diaryId", diaryId);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("isEncoder", "true");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Success needs status 200 or 0 and code "01"; then the reload broadcast
						// is sent and the activity closes.
						if (200 == info.statusCode || info.statusCode == 0) {
							try {
								JSONObject json = new JSONObject(info.result + "");
								if ("01".equals(json.getString("code"))) {
									CommonUtil.ToastShow(getApplicationContext(), "成功");
									Intent intent = new Intent("com.briverix.reading.reload");
									sendBroadcast(intent);
									finish();
								} else {
									CommonUtil.ToastShow(getApplicationContext(), "服务器返回失败");
								}
							} catch (JSONException e) {
								CommonUtil.ToastShow(getApplicationContext(), "json解析失败");
								e.printStackTrace();
							}
						} else {
							CommonUtil.ToastShow(getApplicationContext(), "服务器繁忙");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						CommonUtil.ToastShow(getApplicationContext(), "服务器繁忙");
					}
				});

	}

	/**
	 * 获取博客分类
	 */
	private void getBlogClassify() {
		// Cancelable with Back but not by touching outside; dismissed by either callback.
		final ProgressDialog _dialog = new ProgressDialog(this);
		_dialog.setMessage(getResources().getString(R.string.progress_dialog_msg));
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setCancelable(true);
		_dialog.show();

		final String userId = CommonUtil
				.getSharedPreferences(getApplicationContext())
				.getString(getResources().getString(R.string.shared_key_id), "");
		// userId is appended to the query string as it is.
		String requestUrl = CommonUrl.getIceBaseUrl(getApplicationContext())
				+ "/me/getBlogCatalogByUserId?userId=" + userId;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(final ResponseInfo<String> info) {
						_dialog.dismiss();

						if (200 == info.statusCode || info.statusCode == 0) {
							JSONObject reqJson;
							try {
								reqJson = new JSONObject(info.result + "");
								String code = reqJson.getString("code");
								if ("01".equals(code)) {
									// Both arrays are sized to the response list before filling.
									JSONArray content = reqJson.getJSONArray("content");
									JSONObject obj;
									catalogIdArr = new String[content.length()];
									classifyName = new String[content.length()];
									// With a known catalogId the matching entry sets the checked
									// index and the shown name; otherwise the arrays are only
									// filled.
									if (catalogId != null && !"".equals(catalogId)) {
										for (int i = 0; i < content.length(); i++) {
											obj = content.getJSONObject(i);
											if (catalogId.equals(obj.getString("catalogId"))) {
												classifyCheckIndex = i;
												edit_blog_classify_text.setText(obj
														.getString("catalogName"));
											}
											catalogIdArr[i] = obj.getString("catalogId");
											classifyName[i] = obj.getString("catalogName");
										}
									} else {
										for (int i = 0; i < content.length(); i++) {
											obj = content.getJSONObject(i);
											catalogIdArr[i] = obj.getString("catalogId");
											classifyName[i] = obj.getString("catalogName");
										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the arrays stay unset, so the picker has no items.
						_dialog.dismiss();
					}

				});
	}
}
