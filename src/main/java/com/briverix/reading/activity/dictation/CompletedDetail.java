/*
 * Shows the detail of one completed dictation assignment. onCreate reads the "disposeid" and
 * "isFreeWork" extras, then ChangeView POSTs to one of two endpoints chosen by isFreeWork. A
 * response with code "01" fills a list of words from content.Resources and, when present, a grid
 * of image URLs from content.wordImgUrl. jsonArry holds the loaded words, and a request is sent
 * only while it is null or empty.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.adapter.MyWordAdapter;
import com.briverix.reading.adapter.DictationCompletedImgAdapter;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedDetail extends Activity {
	private ImageView stu_mywork_back;
	private ListView stu_mywork_list;
	private String workid;
	private boolean isFreeWork;
	/**
	 * jsonArry is passed directly to MyWordAdapter and also acts as the loaded flag checked by
	 * ChangeView.
	 */
	private JSONArray jsonArry;
	private GridView stu_imgGridView;
	/**
	 * dataList holds full image URLs, each the image base URL plus one entry of wordImgUrl.
	 */
	private ArrayList<String> dataList;
	public static class ViewHolder {
		public TextView play_tv;
		public ImageView play_iv;
		public LinearLayout word_group_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.completed_detail_layout);
		initView();
		// workid must be set before ChangeView runs, since the request reads it; a missing extra
		// leaves it null.
		workid = getIntent().getStringExtra("disposeid");
		// isFreeWork defaults to false, which selects the detailByStu endpoint.
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		ChangeView();

		stu_mywork_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stu_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
	}

	private void initView() {
		stu_mywork_back = (ImageView) findViewById(R.id.stu_mywork_back);
		stu_mywork_list = (ListView) findViewById(R.id.stu_mywork_list);
		stu_imgGridView = (GridView) findViewById(R.id.stu_imgGridView);
	}

	// 加载已完成听写作业的详情
	private void ChangeView() {
		// Words that are already loaded skip the request; an empty array is treated the same as
		// null and triggers a new request.
		if (null == jsonArry || jsonArry.length() == 0) {
			String url;
			if(isFreeWork){
				url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningActionThree.a?queryOneOfTheFreedomWorkDetail";

			}else{
				url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?detailByStu";

			}
			RequestParams params = new RequestParams();
			// The same id is sent under both "id" and "disposeId", whichever endpoint is used.
			params.addQueryStringParameter("id", workid);
			params.addQueryStringParameter("disposeId", workid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "请求失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Only status 200 is processed; any other status shows nothing and
							// leaves both views empty.
							if (200 == response.statusCode) {
								try {
									System.out
											.println("-----已完成听写作业--"
													+ response.result);
									JSONObject json = new JSONObject(
											response.result);
									if ("01".equals(json
											.getString("code"))) {

										// A missing "content", "Resources" or "wordImgUrl" throws,
										// is caught below, and a failure toast is shown.
										jsonArry = json.getJSONObject("content")
												.getJSONArray("Resources");
										JSONArray wordArry = json.getJSONObject("content")
												.getJSONArray("wordImgUrl");
										// The grid is filled only when the array's first entry is
										// non-empty; for example ["a.jpg","b.jpg"] gives two URLs,
										// base+"a.jpg" and base+"b.jpg", while [""] or [] leaves
										// the grid without an adapter.
										if(wordArry.length()>0 && !"".equals(wordArry.getString(0))){
											// The list is cleared before reuse so that a repeated
											// load does not append the same URLs again.
											if (null != dataList) {
												dataList.clear();
											} else {
												dataList = new ArrayList<String>();
											}
											for (int i = 0; i < wordArry.length(); i++) {
												dataList.add(CommonUrl.getStudyImgUrl(getApplicationContext()) + wordArry.getString(i));
											}
											DictationCompletedImgAdapter imgAdapter = new DictationCompletedImgAdapter(
													CompletedDetail.this,
													dataList);
											stu_imgGridView.setAdapter(imgAdapter);
										}
										
										// The word list is set for every code "01" response, even
										// when no images were shown.
										MyWordAdapter wordAdapter = new MyWordAdapter(
												getApplicationContext(),
												jsonArry);
										stu_mywork_list.setAdapter(wordAdapter);
									}
								} catch (Exception e) {
									// A malformed body, or a parse failure in the steps above,
									// lands here and shows the same toast as a network failure.
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "请求失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}

}
