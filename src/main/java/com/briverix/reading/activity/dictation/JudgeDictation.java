/*
 * Lets a learner mark which dictated characters they wrote wrongly, attach up to three photos, and
 * submit the marks together with the images. onCreate reads the dictation items and ids from the
 * Intent. initData turns each item's JSON word list into OneWord entries in oneWorkMap, keyed by
 * wordid, and JudgeAdapter draws one row of checkboxes per item from that map. OnCheckBoxListener
 * writes each tick back into the map, and submit builds the result string from it for comp, which
 * uploads it with the images in dataList, where "camera_default" stands for the add-photo tile.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.briverix.reading.activity.PhotoActivity2;
import com.briverix.reading.activity.ShowImageActivity;
import com.briverix.reading.adapter.SendNewsGridImgAdapter;
import com.briverix.reading.bean.OneWord;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.ImageCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批阅听写
 *
 */
public class JudgeDictation extends Activity implements View.OnClickListener{
	private Context context;

	//返回键
	private ImageView judge_fh;
	private TextView judge_title;
	private TextView judge_right;
	//word集合
	private ListView judgeList;
	
	private Button judge_btn;
	
	/**
	 * Dictation items from the "data" extra; each item's getWords() holds a JSON array of objects
	 * with "word" and "wordid".
	 */
	private ArrayList<Words> work;
	/**
	 * Image paths shown in the grid; the click and result logic treat three entries as the limit,
	 * with "camera_default" as the add tile while there is room.
	 */
	private ArrayList<String> dataList;
	//判断答案map
	private Map<String,OneWord> oneWorkMap;
	private GridView news_imgGridView;
	//camera
	private SendNewsGridImgAdapter gridImageAdapter;
	
	private ListAdapter adapter;
	private OnCheckBoxListener onCheckLis;
	
	//正确率
	private double rightCun;
	/**
	 * Path of the MediaStore row made for a camera shot; set before the camera starts and read
	 * when request code 1 returns.
	 */
	private String img_path;// 文件路径
	private ArrayList<String> tDataList;
	private JSONArray arr;
	private String[] wordArray;
	private boolean isFreeWork; //判断是自由练习试卷还是作业试卷
	/**
	 * Sent under both "id" and "disposeId" on upload.
	 */
	private String disposeid;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		setContentView(R.layout.judge_dictation_layout);
		// init creates the views, dataList and oneWorkMap that initData fills, so it must run
		// first; the adapter is set only after initData because getView looks up every wordid in
		// oneWorkMap.
		init();
		
		work = (ArrayList<Words>) this.getIntent().getSerializableExtra("data");
		Bundle b =this.getIntent().getExtras();
		disposeid = b.getString("disposeid");
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		initData();
		
		adapter = new JudgeAdapter();
		judgeList.setAdapter(adapter);
		
	}
	
	private void init()
	{
		context = this;
		dataList = new ArrayList<String>();

		judge_fh = (ImageView) findViewById(R.id.judge_fh);
		judge_title = (TextView) findViewById(R.id.judge_title_tv);
		judge_right = (TextView) findViewById(R.id.judge_right_tv);
		
		judgeList = (ListView) findViewById(R.id.judge_word_list);
		
		judge_btn = (Button) findViewById(R.id.judge_btn);
		judge_btn.setOnClickListener(this);
		
		oneWorkMap = new HashMap<String,OneWord>();
		
		onCheckLis = new OnCheckBoxListener();
		
		news_imgGridView = (GridView) findViewById(R.id.news_imgGridView);
		
		judge_fh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				JudgeDictation.this.finish();
			}
			
		});
		
		news_imgGridView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The last tile opens the chooser while fewer than three entries exist, and any
				// tile holding the placeholder does too; any other tile opens the preview. E.g.
				// with [a, camera_default], tapping index 1 opens the chooser and index 0 previews
				// a.
				int size = dataList.size();
				if ((arg2) == size - 1 && size < 3) {
					PhotoChooseOption();
				} else {
					if (dataList.get(arg2).contains("camera_default")) {
						PhotoChooseOption();
					} else {
						toShowPhoto(arg2);
					}
				}

			}
		});
		
	}
	
	private void initData()
	{
		judge_title.setText("听写完成");
		judge_right.setText("选择听写错误汉字");
		judge_btn.setText("提交");
		dataList.add("camera_default");//设置照片初始化显示
		gridImageAdapter = new SendNewsGridImgAdapter(context, dataList);
		news_imgGridView.setAdapter(gridImageAdapter);

		
		// If an item's JSON fails partway, the words read before the failure stay in the map, the
		// rest of that item is skipped, a toast shows and the loop goes on with the next item. A
		// repeated wordid keeps only the later OneWord, with that item's write id.
		for (Words word : work) {
			try {
				JSONArray jsonArray = new JSONArray(word.getWords());
				int j = jsonArray.length();
				for (int i = 0; i < j; i++) {
					OneWord oneW = new OneWord();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					oneW.setWord(jsonObject.getString("word"));
					oneW.setWordid(jsonObject.getString("wordid"));
					oneW.setWriteid(word.getId());
					
					oneWorkMap.put(jsonObject.getString("wordid"), oneW);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "json转换异常",  Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	static class ViewHolder{
		public LinearLayout check_box_layout; //词语
	}
	
	private class JudgeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return work.size();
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
			// Rebuilds the whole checkbox row on every call, recycled or not, so a row's ticks
			// come from oneWorkMap and not from a recycled view's old state.
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(JudgeDictation.this, R.layout.judge_list_item, null);
				holder.check_box_layout = (LinearLayout) convertView.findViewById(R.id.check_box_layout);
			}
			LayoutInflater inflater=(LayoutInflater)JudgeDictation.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			holder.check_box_layout.removeAllViews();
			//解析获取到的汉字
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(work.get(position).getWords());
				int j = jsonArray.length();
				if(j!=0)  //如果有汉字，则显示
				{
					LinearLayout dictationLayout = new LinearLayout(JudgeDictation.this);
					dictationLayout.setOrientation(LinearLayout.HORIZONTAL);
					for (int i = 0; i < j; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						View view = inflater.inflate(R.layout.words_group_item, null);
						view.setPadding(5, 0, 0, 0);
						
						CheckBox word_cb = (CheckBox) view.findViewById(R.id.word_cb);
						word_cb.setText(jsonObject.getString("word"));
						// The tag is the map key the listener uses to find this word's OneWord.
						word_cb.setTag(jsonObject.getString("wordid"));
						// The listener is attached before setChecked, so the tick made below also
						// passes through OnCheckBoxListener; it only writes back the value already
						// in the map.
						word_cb.setOnCheckedChangeListener(onCheckLis);
						
						//判断是否是选中 如果没有选中，则为正确；选中则为错误
						if(!oneWorkMap.get(jsonObject.getString("wordid")).isRight())
						{
							word_cb.setChecked(true); 
						}
						dictationLayout.addView(view);
					}
					holder.check_box_layout.addView(dictationLayout);
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tag is set on every call, so the next recycle of this view finds its holder.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	/**
	 * 跳转选择图片
	 */
	private void toPhotoChange() {
		// Passes the current images without the placeholder and waits on request code 0, whose
		// RESULT_OK branch in onActivityResult takes the returned "dataList" as the new selection.
		Intent intent = new Intent(this, ShowImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
		bundle.putString("type", "TX");
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 跳转显示图片界面
	 */
	private void toShowPhoto(int id) {
		Intent intent = new Intent(this, PhotoActivity2.class);
		intent.putExtra("ID", id);
		// The placeholder is removed from a copy, so the grid's list keeps its add tile. The
		// result with code 20 puts it back when fewer than three images remain.
		ArrayList<String> pathes = new ArrayList<String>(dataList);
		pathes.remove("camera_default");
		intent.putStringArrayListExtra("pathes", pathes);
		startActivityForResult(intent, 0);
	}

	/**
	 * 去掉已经添加的camera_default路径
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		// Keeps only entries without the substring "default", so the placeholder does not reach
		// the picker as a chosen image.
		ArrayList<String> arrayList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {
				arrayList.add(s);
			}
		}
		return arrayList;
	}
	
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 0 is shared by the gallery picker and the preview, told apart by the result
		// code: RESULT_OK brings the picker's new list, RESULT_PATHES the images the preview kept.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				tDataList = (ArrayList<String>) intent.getExtras()
						.getSerializable("dataList");
				if (tDataList != null) {
					// The placeholder is appended only while there is room, e.g. two returned
					// paths become [a, b, camera_default] and three stay as they are.
					if (tDataList.size() < 3)
						tDataList.add("camera_default");
					dataList.clear();
					dataList.addAll(tDataList);
					gridImageAdapter.notifyDataSetChanged();
				}
			} else if (resultCode == PhotoActivity2.RESULT_PATHES) {
				dataList.clear();
				dataList.addAll(intent.getStringArrayListExtra("pathes"));
				// The contains check keeps a second placeholder out if the returned list already
				// holds one.
				if (dataList.size() < 3&& !dataList.contains("camera_default"))
					dataList.add("camera_default");
				gridImageAdapter.notifyDataSetChanged();
			}
		}

		// Camera result: the new image goes before the last entry, e.g. [a, camera_default]
		// becomes [a, img, camera_default]; with three entries the third is dropped and the image
		// appended, e.g. [a, b, camera_default] becomes [a, b, img], which removes the add tile.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (dataList.size() < 3)
				dataList.add(dataList.size() - 1, img_path);
			else {
				dataList.remove(2);
				dataList.add(img_path);
			}
			gridImageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.judge_btn)  //提交
		{
			submit();
		}

	}
	
	public void submit()
	{
		//禁用按钮，防止重复提交
		try {

			// Blocks further clicks while this submission runs; the branches below that call
			// setClickable(true) turn it back on.
			judge_btn.setClickable(false);
			rightCun = 0;
			StringBuilder sb = new StringBuilder();
			String flat=null;
			// Separator inside each record: "#" for free practice, "@" for homework.
			if(isFreeWork){
				flat="#";
			}else{
				 flat = "@"; 
			}
			
			// Each record is wordid, write id and 1 for right or 2 for wrong, joined by the
			// separator and ended by a comma; order follows HashMap iteration, not screen order.
			// E.g. word 5 right and word 6 wrong in write 9 give "5@9@1,6@9@2,".
			for(Map.Entry<String, OneWord> onework:oneWorkMap.entrySet())
			{
				OneWord oword = onework.getValue();
				if (oword.isRight()) {
					sb.append(oword.getWordid()+flat+oword.getWriteid()
							+flat + "1,");
					rightCun++;
				}else{ //错误
					sb.append(oword.getWordid()+flat+oword.getWriteid()
							+ flat+"2"+ ",");
				}
			}
			// Drops the trailing comma. With an empty map the builder is empty, substring(0, -1)
			// throws, and the catch below re-enables the button and shows a toast.
			comp(sb.substring(0, sb.length()-1));
			
		} catch (Exception e) {
			judge_btn.setClickable(true);
			Toast.makeText(getApplicationContext(), "出现异常",  Toast.LENGTH_SHORT).show();
		}
	}
	
	private void comp(String s)
	{
		
		// The user cannot dismiss the dialog; only the request callbacks close it.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(false);
		programDialog.show();
		
		String url = "";
		// Free practice and homework post to different endpoints under the same study base URL.
		if(isFreeWork){
			 url = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/ListeningActionThree.a";
		}else{
			 url = CommonUrl.getStudyBaseUrl(getApplicationContext())+ "/ListeningAction.a";
		}
		RequestParams params = new RequestParams();
		// The same id goes out under two names, and the result string likewise under two names.
		params.addQueryStringParameter("id", disposeid);
		params.addQueryStringParameter("disposeId", disposeid);
		// personId comes from shared preferences under the id key, or empty if unset.
		params.addQueryStringParameter("personId",  CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("hiddeninputvalue",s);
		params.addQueryStringParameter("listenWords", s);
		
		System.out.println("imagefile-------"+dataList.get(0));
		
		// 压缩图片并添加到请求参数
		for (int i = 0; i < dataList.size(); i++) {
			if (!"camera_default".equals(dataList.get(i))) {

				File imageFile = new File(dataList.get(i));
				File file = ImageCompress.LubanCompress(this, imageFile);
				params.addBodyParameter("imagefile" + (i + 1), file);
			}
		}
		

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,  url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						programDialog.dismiss();
						judge_btn.setClickable(true);
						Toast.makeText(getApplicationContext(), "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						programDialog.dismiss();
						// A 200 body is parsed as JSON whose "code" field tells whether the server
						// accepted the marks.
						if (200==arg0.statusCode) {
							try {
								JSONObject jObject = new JSONObject(arg0.result);
								if ("01".equals(jObject.getString("code"))) {
									//提交成功
									//减一 听写次数
									SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
									// The stored dictation count is decremented after an accepted
									// upload; it defaults to 0 when absent, so it can go below
									// zero.
									int i = sp.getInt(getResources().getString(R.string.shared_key_dictationNum), 0);
									i--;
									sp.edit().putInt(getResources().getString(R.string.shared_key_dictationNum), i).commit();
									
									double total = oneWorkMap.size();
									Intent intent = new Intent(JudgeDictation.this,DictationOver.class);
									
									// Accuracy is right words over all words in the map as a
									// rounded percent, e.g. 7 of 9 gives 77.78 and "78".
									intent.putExtra("accuracy", String.format("%.0f", (rightCun/total)*100));
									JudgeDictation.this.startActivity(intent);
									JudgeDictation.this.finish();
								} else {
									// Other codes map to a string resource named "c" plus the
									// code, e.g. "03" looks up c03; a code with no such resource
									// falls back to c00.
									int resId = getResources().getIdentifier("c" + jObject.getString("code"), "string", getPackageName());
									Toast.makeText(getApplicationContext(),
											resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								judge_btn.setClickable(true);
								Toast.makeText(getApplicationContext(), "返回结果json转换异常", Toast.LENGTH_SHORT).show();
							}

						} else {
							judge_btn.setClickable(true);
							Toast.makeText(getApplicationContext(),
									"服务器错误(code):" + arg0.statusCode,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	private void PhotoChooseOption() {
		CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(this)
				.setTitle(null)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							toPhotoChange();
						} else if (which == 1) {
							// An empty MediaStore row is inserted to get a URI for the camera to
							// write to, and its DATA column is read into img_path before the
							// camera starts with request code 1.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								ContentValues values = new ContentValues();
								Uri photoUri = getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												values);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										photoUri);
								String[] projection = { MediaStore.Images.Media.DATA };
								Cursor cursor = getContentResolver().query(
										photoUri, projection, null, null, null);
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								img_path = cursor.getString(column_index);
								cursor.close();
								startActivityForResult(intent, 1);
							} else {
								Toast.makeText(getApplicationContext(),
										"内存卡不存在", Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}).create().show();
	}
	
	
	class OnCheckBoxListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * A tick means the word was written wrongly, so checking clears its right flag and
		 * unchecking sets it; the tag is the wordid key set in getView.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			//选中 或者 取消
			if(isChecked)
			{
				oneWorkMap.get(buttonView.getTag()).setRight(false);
			}
			else
			{
				oneWorkMap.get(buttonView.getTag()).setRight(true);
			}
		}
	}
	
	

}
