/*
 * Shows one student's dictation result. On creation it posts the student id from the intent to the
 * server, lists the dictated words with wrong ones highlighted, and shows the answer images in a
 * grid that opens a full-screen preview. The response fills jsonArr for WordAdapter, and fills
 * dataList for the grid and imageItems for the preview from the same image paths. The student name
 * is set only in the success callback.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.R;
import com.briverix.reading.adapter.DictationCompletedImgAdapter;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生听写结果（错词及图片）界面
 */
public class ErrorWord extends Activity {
	private ImageView back;
	private TextView stu_name;
	private JSONArray jsonArr;// 学生的听写结果的json数组
	private String name;// 学生的姓名
	private WordAdapter adapter;
	private ListView ErrorWord_list;
	private GridView stu_imgGridView;
	private ArrayList<String> dataList;
	private ArrayList<ImageItem> imageItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_word_layout);
		// init runs first so the list and grid exist before the response callback fills them.
		init();
		Intent intent = getIntent();
		name = intent.getStringExtra("StuName");// 获取传过来的姓名
		String StuId = intent.getStringExtra("StuId");// 获取学生的id
		String URL = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?detailByStu";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", StuId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// A non-200 status skips parsing but still reaches setData, so the name is shown
				// anyway.
				if (200 == res.statusCode) {
					try {
						JSONObject jsonObject = new JSONObject(res.result);
						System.out.println("ErrorWord------->>>>>>>>>"+res.result);
						if ("01".equals(jsonObject.getString("code"))) {
							jsonArr = jsonObject.getJSONObject("content").getJSONArray("Resources");
							adapter = new WordAdapter();
							ErrorWord_list.setAdapter(adapter);
							// 服务器返回的图片路径(字符串数组)
							JSONArray imgArray = jsonObject.getJSONObject("content").getJSONArray("wordImgUrl");
							// Images are shown only when the array is non-empty and its first path
							// is not ""; each path is prefixed with the image base URL from
							// CommonUrl.
							if (imgArray.length()>0&&!"".equals(imgArray.getString(0))) {// 如果存在图片路径
								// Both lists are created, cleared and filled together, so they
								// hold the same paths in the same order; this keeps each grid
								// position matched to the same preview item.
								if (dataList == null) {
									dataList = new ArrayList<String>();
									imageItems = new ArrayList<ImageItem>();
								} else {
									dataList.clear();
									imageItems.clear();
								}
								for (int i = 0; i < imgArray.length(); i++) {
									dataList.add(CommonUrl.getStudyImgUrl(getApplicationContext()) + imgArray.getString(i));
									ImageItem imageItem = new ImageItem();
									imageItem.path=CommonUrl.getStudyImgUrl(getApplicationContext()) + imgArray.getString(i);
									imageItems.add(imageItem);
								}
								DictationCompletedImgAdapter imgAdapter = new DictationCompletedImgAdapter(ErrorWord.this,dataList);
								stu_imgGridView.setAdapter(imgAdapter);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				}
				setData();
			}

			@Override
			public void onFailure(HttpException e, String arg1) {

			}
		});
	}

	protected void setData() {
		stu_name.setText(name);// 设置学生名子
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back_bt);
		stu_name = (TextView) findViewById(R.id.stu_name_tv);
		ErrorWord_list = (ListView) findViewById(R.id.error_word_list);
		stu_imgGridView = (GridView) findViewById(R.id.stu_imgGridView);
		// The tapped grid position becomes the preview's start index into imageItems, which relies
		// on imageItems matching dataList position for position.
		stu_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 打开预览
				Intent intentPreview = new Intent(ErrorWord.this, ImagePreviewDelActivity.class);
				intentPreview.putExtra("extra_image_items", imageItems);
				intentPreview.putExtra("selected_image_position", position);
				intentPreview.putExtra("extra_from_items", true);
				startActivity(intentPreview);
			}});
	}

	// 返回按钮
	public void BackClick(View view) {
		finish();
	}

	// 听写批改结果适配器
	private class WordAdapter extends BaseAdapter {
		/**
		 * Scratch array reused for the "-"-split parts of each word while a row is built.
		 */
		private String[] word;

		@Override
		public int getCount() {
			// jsonArr is assigned just before this adapter is created, so the count reflects the
			// latest response.
			return jsonArr.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row keeps its holder in the tag; its word container is emptied below so
			// that words from the previous position are removed.
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				vh = new ViewHolder();
				convertView = View.inflate(ErrorWord.this, R.layout.word_listview_item, null);
				vh.word_judge = (LinearLayout) convertView.findViewById(R.id.word_judge_layout);
				convertView.setTag(vh);
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vh.word_judge.removeAllViews();
			try {
				// "text" is a comma-separated list of word-mark pairs, e.g. "苹果-1,香蕉-0" gives two
				// word views with 香蕉 coloured; a word without "-" is shown uncoloured, and a JSON
				// error ends the row with the words added so far.
				String[] words = jsonArr.getJSONObject(position).getString("text").split(",");
				for (int i = 0; i < words.length; i++) {
					View vi = inflater.inflate(R.layout.word_item, null);
					vi.setPadding(10, 0, 0, 0);
					word = words[i].split("-");
					TextView tx = (TextView) vi.findViewById(R.id.word_et);
					tx.setText(word[0]);
					// 标记为写错（"-0"）的词语用醒目的颜色显示
					if (word.length == 2 && word[1].equals("0")) {
						tx.setTextColor(0xffff00ff);
					}

					vh.word_judge.addView(vi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	static class ViewHolder {
		LinearLayout word_judge;// 听写词语框
	}

}
