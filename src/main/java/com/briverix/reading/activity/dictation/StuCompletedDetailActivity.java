/*
 * Loads the detail of one completed dictation assignment and shows its word results in a list and
 * any answer images in a grid. onCreate binds the views, reads the disposeid, isFreeWork and
 * subType extras, then calls ChangeView, which posts to one of two endpoints and fills both views
 * from the response. Tapping a grid image opens the image-picker preview over the full image list,
 * starting at the tapped index.
 */
package com.briverix.reading.activity.dictation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.adapter.MyWordAdapter;
import com.briverix.reading.activity.dictation.adapter.StuWordEnglishAdapter;
import com.briverix.reading.adapter.DictationCompletedImgAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 已完成听写作业详情
 *
 */
public class StuCompletedDetailActivity extends AppCompatActivity{
	public static class ViewHolder {
		public TextView play_tv;
		public ImageView play_iv;
		public LinearLayout word_group_layout;
	}

	private ListView stu_mywork_list;
	private ImageView stu_mywork_back;
	/**
	 * Word results taken from the response's Resources array; null until the first successful
	 * response, and ChangeView only sends a request while this is null or empty.
	 */
	private JSONArray jsonArry;
	private String workid;
	private String subType;
	private boolean isFreeWork;
	private GridView stu_imgGridView;
	/**
	 * dataList feeds the grid and imageItems the preview; both are filled from the same entries in
	 * the same order, so a grid position is also a valid preview index.
	 */
	private ArrayList<String> dataList;
	private ArrayList<ImageItem> imageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.completed_detail_layout);
		initView();
		// The dispose id is sent to the server as both the id and the disposeId parameter.
		workid = getIntent().getStringExtra("disposeid");
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		subType = getIntent().getStringExtra("subType");
		// Must run after the extras are read, because the request uses workid and the endpoint
		// choice depends on isFreeWork.
		ChangeView();
		stu_mywork_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stu_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StuCompletedDetailActivity.this, ImagePreviewDelActivity.class);
				// imageItems is built in the same step that gives the grid its adapter, so by the
				// time a cell can be tapped the list exists.
				intent.putExtra("extra_image_items", imageItems);
				intent.putExtra("selected_image_position", position);
				intent.putExtra("extra_from_items",true);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		stu_mywork_back = (ImageView) findViewById(R.id.stu_mywork_back);
		stu_mywork_list = (ListView) findViewById(R.id.stu_mywork_list);
		stu_imgGridView = (GridView) findViewById(R.id.stu_imgGridView);
	}

	private void ChangeView() {
		if (jsonArry == null || jsonArry.length() == 0) {
			String url = "";
			// Free work and assigned work use different endpoints but receive the same parameters.
			if (isFreeWork) {
				url = CommonUrl.getStudyBaseUrl(getApplicationContext())
						+ "/ListeningActionThree.a?queryOneOfTheFreedomWorkDetail";
			} else {
				url = CommonUrl.getStudyBaseUrl(getApplicationContext())
						+ "/ListeningAction.a?detailByStu";
			}
			RequestParams params = new RequestParams(url);
			params.addQueryStringParameter("id", workid);
			params.addQueryStringParameter("disposeId", workid);
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String json) {
					try {
						LogUtils.systemPrint("-----已完成听写作业--" + json);
						JSONObject jsonResult = new JSONObject(json);
						String code = jsonResult.getString("code");
						// Only a code of "01" fills the views; any other code leaves them
						// unchanged and shows no message.
						if ("01".equals(code)) {
							JSONObject jsonContent = jsonResult.getJSONObject("content");
							jsonArry = jsonContent.getJSONArray("Resources");
							JSONArray jsonArray = jsonContent.getJSONArray("wordImgUrl");
							// The image grid is filled only when wordImgUrl has at least one entry
							// and its first entry is not empty.
							if (jsonArray.length() > 0 && (!"".equals(jsonArray.getString(0)))) {
								// Both lists are created together on first use and cleared
								// together afterwards, so they always hold the same number of
								// entries.
								if (dataList == null) {
									dataList = new ArrayList<>();
									imageItems = new ArrayList<>();
								}else {
									dataList.clear();
									imageItems.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each relative path gets the image base URL prepended; two
									// entries give two grid cells and two preview items.
									dataList.add(CommonUrl.getStudyImgUrl(getApplicationContext()) + jsonArray.getString(i));
									ImageItem imgItem = new ImageItem();
									imgItem.path = CommonUrl.getStudyImgUrl(getApplicationContext()) + jsonArray.getString(i);
									imageItems.add(imgItem);
								}
								DictationCompletedImgAdapter imgAdapter = new DictationCompletedImgAdapter(StuCompletedDetailActivity.this,dataList);
								stu_imgGridView.setAdapter(imgAdapter);
							}
							// A subType of "33" selects the English word adapter; any other value,
							// including a missing one, uses MyWordAdapter, since TextUtils.equals
							// accepts null.
							if (TextUtils.equals("33",subType)){
								//english
								StuWordEnglishAdapter wordEnglishAdapter = new StuWordEnglishAdapter(getApplicationContext(),jsonArry);
								stu_mywork_list.setAdapter(wordEnglishAdapter);
							}else {
								//others
								MyWordAdapter myWordAdapter = new MyWordAdapter(getApplicationContext(),jsonArry);
								stu_mywork_list.setAdapter(myWordAdapter);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}
}
