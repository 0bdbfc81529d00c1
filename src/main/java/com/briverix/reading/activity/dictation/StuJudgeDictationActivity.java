/*
 * Lets a student mark which dictated words they wrote wrongly, attach up to three photos, and
 * submit the result. onCreate reads the word groups and task flags from the Intent, and initData
 * parses every group's JSON word list into oneWorkMap, keyed by wordid. JudgeAdapter draws one
 * checkbox per word, and OnCheckBoxListener writes each tick back into that map as a wrong answer.
 * dataList holds the photo paths plus a "camera_default" placeholder that opens the photo chooser.
 * submit turns the map into a string, comp posts it with the compressed photos, and success opens
 * DictationOver with the accuracy.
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 批改默写
 */
public class StuJudgeDictationActivity extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Word groups from the Intent; each entry's getWords() is a JSON array of {word, wordid}
	 * objects, and each entry becomes one list row.
	 */
	private ArrayList<Words> work;
	private TextView judge_title;
	private TextView judge_right;
	private ListAdapter adapter;
	private ImageView judge_fh;
	private ListView judgeList;
	private Button judge_btn;
	private String[] wordArray;
	private JSONArray arr;
	private String disposeid;
	/**
	 * Number of words counted as right during the last submit; a double so the accuracy division
	 * in onSuccess is not integer division.
	 */
	private double rightCun;
	private Map<String, OneWord> oneWorkMap; // 用于储存 wordid 和对应的词语
	private OnCheckBoxListener onCheckLis;
	
	/**
	 * Chooses the endpoint and entry format in submit/comp, and whether the stored dictation count
	 * is decremented on success.
	 */
	private boolean isFreeWork;

	private GridView news_imgGridView;//图片的显示
	/**
	 * Photo paths in display order; while there are fewer than three items, the last one is the
	 * "camera_default" placeholder.
	 */
	private ArrayList<String> dataList;//用于图片的显示
	/**
	 * Filled from the MediaStore row just before the camera starts, then read when request code 1
	 * returns.
	 */
	private String img_path;//拍照后的图片路径
	private ArrayList<String> tDataList;//用于返回时传值过来的集合
	private SendNewsGridImgAdapter gridImageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除bar
		setContentView(R.layout.judge_dictation_layout);
		
		this.init();
		// Must be read before initData, which iterates this list.
		work = (ArrayList<Words>) this.getIntent().getSerializableExtra("data");
		disposeid = this.getIntent().getExtras().getString("disposeid");
		isFreeWork = this.getIntent().getBooleanExtra("isFreeWork", false);
		
		this.initData();
		
		adapter = new JudgeAdapter(); // 作业部分 
		judgeList.setAdapter(adapter);
	}

	private void init() {
		context = this;
		dataList = new ArrayList<>();
		judge_fh = (ImageView) this.findViewById(R.id.judge_fh);
		judge_title = (TextView) this.findViewById(R.id.judge_title_tv);
		judge_right = (TextView) this.findViewById(R.id.judge_right_tv);
		judgeList = (ListView) this.findViewById(R.id.judge_word_list);
		judge_btn = (Button) this.findViewById(R.id.judge_btn);
		judge_btn.setOnClickListener(this);
		oneWorkMap = new HashMap<String, OneWord>();
		onCheckLis = new OnCheckBoxListener();
		news_imgGridView = (GridView) this.findViewById(R.id.news_imgGridView);//图片的显示控件
		
		judge_fh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StuJudgeDictationActivity.this.finish();
			}

		});
		
		//点击图片进行放大查看
				news_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
						// Example: [a, camera_default] gives len 2, so position 1 opens the
						// chooser. With [a, b, camera_default] len is 3, so the first test fails
						// and the placeholder check below catches the tap.
						int len = dataList.size();
						//判断图片是否超过三张，或点击相机的图标
						if (position == len - 1 && len < 3) { // 点击相机图标时
							PhotoChooseOption();
						} else {
							if(dataList.get(position).contains("camera_default")){
								PhotoChooseOption();
							}else{
								toShowPhoto(position);
							}
						}
					}
				});
	}
	
	private void initData(){
		judge_title.setText("听写完成");
		judge_right.setText("选择听写错误的词语");
		judge_btn.setText("提交");
		
		//动态加载gridView图片
				dataList.add("camera_default");
				gridImageAdapter = new SendNewsGridImgAdapter(context, dataList);
				news_imgGridView.setAdapter(gridImageAdapter);
		
		// A wordid that appears in more than one group keeps only the last put, so its writeid is
		// from the later group and it counts once in the accuracy.
		for (Words w : work) {
			try {
				JSONArray http_array = new JSONArray(w.getWords()); // 创建json数组 
				int size = http_array.length ();
				for (int j = 0; j < size; ++j) {
					OneWord OneWork = new OneWord();
					JSONObject object = null;
					object = http_array.getJSONObject (j);
					OneWork.setWord(object.getString("word"));
					OneWork.setWordid(object.getString("wordid"));
					OneWork.setWriteid(w.getId());
					oneWorkMap.put (object.getString("wordid"), OneWork);
				}
			} catch (JSONException e1) { 
				e1.printStackTrace(); 
				Toast.makeText (this.getApplicationContext (), "json转换异常", Toast.LENGTH_SHORT).show ();
			}
			
		}
	}
	/**
	 * 动态加载图片
	 */
	//gridView图片选择
		private void toPhotoChange(){
			Intent i = new Intent(this,ShowImageActivity.class);
			Bundle b = new Bundle();
			// The picker receives only real paths, because getIntentArrayList drops the
			// placeholder.
			b.putStringArrayList("dataList", getIntentArrayList(dataList));
			b.putString("type", "TX");
			i.putExtras(b);
			startActivityForResult(i, 0);
		}
		//查看大图
		private void toShowPhoto(int position){
			Intent i = new Intent(this,PhotoActivity2.class);
			i.putExtra("ID", position);
			// The placeholder is taken out of a copy that goes to the viewer. The list comes back
			// through result code 20, where the placeholder is added again if there is room.
			ArrayList<String> pathes = new ArrayList<String>(dataList);
			pathes.remove("camera_default");
			i.putStringArrayListExtra("pathes", pathes);
			startActivityForResult(i, 0);
		}
		//去除默认的相机图标项
		private ArrayList<String> getIntentArrayList(ArrayList<String> intentList){
			ArrayList<String> tempList = new ArrayList<String>();
			for(String path : intentList){
				// Drops any path containing "default" as a substring, which covers the
				// placeholder.
				if(!path.contains("default")){
					tempList.add(path);
				}
			}
			return tempList;
		}
		//启动其他activity后，返回时的图片数据处理
		@Override
		protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
			// Request code 0 is shared by the picker and the viewer, so resultCode tells them
			// apart: RESULT_OK comes from the picker with "dataList", RESULT_PATHES from the
			// viewer with "pathes".
			if (requestCode == 0) {

				if (resultCode == Activity.RESULT_OK) {
					tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
					if (null != tDataList) {
						// Picker results are copied into dataList, and the placeholder is appended
						// only while there is room for more photos.
						if (tDataList.size() < 3) {
							tDataList.add("camera_default");
						}
						dataList.clear();
						dataList.addAll(tDataList);
						gridImageAdapter.notifyDataSetChanged();
					}
				}else if (resultCode == PhotoActivity2.RESULT_PATHES) {
					dataList.clear();
					dataList.addAll(data.getStringArrayListExtra("pathes"));
					if (dataList.size() < 3) {
						if(!dataList.contains("camera_default")){
							dataList.add("camera_default");
						}
					}
					gridImageAdapter.notifyDataSetChanged();
				}
			}
			// 从相机回来后
			if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
				// Example: [a, camera_default] becomes [a, img, camera_default] by inserting
				// before the placeholder. [a, b, camera_default] drops the placeholder at index 2
				// and becomes [a, b, img], a full grid.
				if (dataList.size() < 3) {
					dataList.add(dataList.size() - 1, img_path);
				} else {
					dataList.remove(2); // 将camera图标删除
					dataList.add(img_path);
				}
				gridImageAdapter.notifyDataSetChanged();
			}

		}
	
	/**
	 * One row per Words entry; getItem is unused and returns null.
	 */
	private class JudgeAdapter extends BaseAdapter {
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
			ViewHolder holder = null;
			if (null != convertView) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(StuJudgeDictationActivity.this, R.layout.judge_list_item, null);
				holder.check_box_layout = (LinearLayout) convertView.findViewById(R.id.check_box_layout);
			}
			LayoutInflater inflater = 
			(LayoutInflater) StuJudgeDictationActivity.this.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
			
			// A recycled convertView still holds the previous row's checkboxes, so they are
			// cleared before rebuilding.
			holder.check_box_layout.removeAllViews();
			try {
			JSONArray http_array = new JSONArray (work.get(position).getWords()); // 创建json数组 
			int size = http_array.length ();
			
			if (0 != size) {
				LinearLayout wrrw = null;
				for (int i = 0; i < size; ++i) {
					JSONObject object = http_array.getJSONObject (i);
					
					View v = inflater.inflate(R.layout.words_group_item, null);
					v.setPadding(5, 0, 0, 0);
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.word_cb);
					checkBox.setText(object.getString("word"));
					checkBox.setTag(object.getString("wordid")); // 用来标示每个CheckBox
					// The listener is attached before the checked state is restored from the map,
					// so the restore runs it once; it only writes isRight false again, which
					// leaves the map unchanged.
					checkBox.setOnCheckedChangeListener(onCheckLis);
					// Restoring from oneWorkMap keeps a word's tick when its row scrolls out and
					// is rebuilt.
					if (!oneWorkMap.get(object.getString("wordid")).isRight()) {
						checkBox.setChecked(true);
					}
					// Rows of five: i = 0 and i = 5 start new rows, so 7 words give rows of 5 and
					// 2. wrrw is always set at i = 0 before any else branch runs.
					if (i % 5 == 0) { // 换行
						wrrw = new LinearLayout(StuJudgeDictationActivity.this);
						wrrw.setOrientation(LinearLayout.HORIZONTAL);
						holder.check_box_layout.addView(wrrw);
						wrrw.addView(v);
					} else { // 不换行
						wrrw.addView(v);
					}
				}
			}
			} catch (JSONException e1) {
				e1.printStackTrace ();
			}
			convertView.setTag(holder);
			return convertView;
		}
	}

	static class ViewHolder {
		public LinearLayout check_box_layout; // 存放checkbox的线性布局 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.judge_btn:
			submit();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The button is disabled to block repeat submits; the failure paths here and in comp enable it
	 * again.
	 */
	public void submit() {
		try {
			judge_btn.setClickable(false);
			StringBuilder sb = new StringBuilder();
			rightCun = 0;
			
			// Free work sends "word#wordid#1" for right and "#2" for wrong. Homework sends
			// "wordid@writeid@1" or "@2". Entries follow the HashMap's iteration order.
			if (isFreeWork) {
				for (Map.Entry<String, OneWord> oneWork : oneWorkMap.entrySet ()) {
					OneWord thisWord = oneWork.getValue ();
					if (thisWord.isRight()) {
						// 如果是正确的
						sb.append(thisWord.getWord() + "#" + thisWord.getWordid() + "#1,"); 
						++rightCun;
					} else { // 错误的 
						sb.append(thisWord.getWord() + "#" + thisWord.getWordid() + "#2,");
					}
				}
			} else {
				for (Map.Entry<String, OneWord> oneWork : oneWorkMap.entrySet ()) {
					OneWord thisWord = oneWork.getValue ();
					if (thisWord.isRight()) {
						// 如果是正确的
						sb.append(thisWord.getWordid() + "@" + thisWord.getWriteid() + "@1,"); 
						++rightCun;
					} else { // 错误的 
						sb.append(thisWord.getWordid() + "@" + thisWord.getWriteid() + "@2,");
					}
				}
			}
			// Cuts the trailing comma. With an empty map, substring(0, -1) throws, and the catch
			// below re-enables the button and shows a toast.
			comp(sb.substring(0, sb.length() - 1));
		} catch (Exception e) { 
			judge_btn.setClickable(true);
			Toast.makeText(this.getApplicationContext(), "出现异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void comp(String words) {
		// It cannot be cancelled by the user; only onError and onSuccess dismiss it.
		final ProgressDialog programDialog = new ProgressDialog(StuJudgeDictationActivity.this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);  //不可以点击外部取消   
        programDialog.setCancelable(false);  //不可以用“返回键”取消   
		programDialog.show();
		String accessURL;
		if (isFreeWork) {
			accessURL = CommonUrl.getStudyBaseUrl(StuJudgeDictationActivity.this.getApplicationContext())
					+ "/ListeningActionThree.a";
		} else {
			accessURL = CommonUrl.getStudyBaseUrl(StuJudgeDictationActivity.this.getApplicationContext())
					+ "/ListeningAction.a";
		}
		RequestParams params = new RequestParams(accessURL);// 服务器链接
		params.setMultipart(true);// 使用multipart表单上传
		//上传的参数设置
		params.addBodyParameter("id", disposeid); 
		params.addBodyParameter("disposeId", disposeid);
		// Student id from shared preferences, or an empty string if it is not stored.
		params.addBodyParameter("personId", CommonUtil.getSharedPreferences(StuJudgeDictationActivity.this.getApplicationContext()).getString(StuJudgeDictationActivity.this.getResources().getString(R.string.shared_key_id), ""));
		params.addBodyParameter("hiddeninputvalue", words);
		params.addBodyParameter("listenWords", words);
		// 照片参数设置
		for (int i = 0; i < dataList.size(); i++) { //这个for用于设置上传图片
			if (!("camera_default".equals(dataList.get(i)))) {
				// 压缩图片再用于上传
				File curFile = ImageCompress.LubanCompress(StuJudgeDictationActivity.this, new File(dataList.get(i)));
				params.addBodyParameter("imagefile"+(i+1), curFile);
			}
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				programDialog.dismiss();
				judge_btn.setClickable(true);
				Toast.makeText(getApplicationContext(), "提交失败，服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				programDialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only code "01" counts as success.
					if ("01".equals(json.getString("code"))) {
						// 提交成功
						SharedPreferences sp = CommonUtil.getSharedPreferences(StuJudgeDictationActivity.this.getApplicationContext());
						int dictationNum = sp.getInt(StuJudgeDictationActivity.this.getResources().getString(R.string.shared_key_dictationNum), 0);
						// The stored dictation count goes down by one on each successful homework submit.
						if (!isFreeWork) --dictationNum;
						sp.edit().putInt(StuJudgeDictationActivity.this.getResources().getString(R.string.shared_key_dictationNum), dictationNum).commit();
						// Example: 7 right out of 9 words gives 77.78, which is formatted with no
						// decimals as "78". sum is the map size, so a duplicated wordid is counted
						// once.
						double sum = oneWorkMap.size();
						Intent intent = new Intent(StuJudgeDictationActivity.this, DictationOver.class);
						intent.putExtra("accuracy", String.format("%.0f", rightCun / sum * 100));
						StuJudgeDictationActivity.this.startActivity(intent);
						StuJudgeDictationActivity.this.finish();
					} else {
						judge_btn.setClickable(true);
						// Any other code is shown through a string resource named "c" plus the
						// code, e.g. "05" maps to c05. getIdentifier returns 0 when there is no
						// match, which falls back to R.string.c00.
						int resId = StuJudgeDictationActivity.this.getResources().getIdentifier("c" + json.getString("code"), "string", StuJudgeDictationActivity.this.getPackageName());
						Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					judge_btn.setClickable(true);
					Toast.makeText(getApplicationContext(), "返回结果json转换异常", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * A ticked box means the word was written wrongly, so checked sets isRight false and unchecked
	 * sets it true. The wordid in the button's tag finds the map entry.
	 */
	class OnCheckBoxListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				oneWorkMap.get((String) button.getTag()).setRight(false);
			} else {
				oneWorkMap.get((String) button.getTag()).setRight(true);
			}
		}
	}

	 /**
	  * Index 0 opens the gallery picker (request code 0), index 1 opens the camera (request code
	  * 1).
	  */
	 private void PhotoChooseOption() {
			CharSequence[] items = { "相册", "拍照" };
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(null).setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// 这里item是根据选择的方式，
					// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
					if (item == 0) {
						toPhotoChange();
					} else if (item == 1) {
						String status = Environment.getExternalStorageState();
						if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							ContentValues values = new ContentValues();
							// Inserts an empty image row so the camera has a Uri to write into.
							// Its DATA path is queried now so that onActivityResult can add it to
							// dataList.
							Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							// 以隐式intent调用相机
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = StuJudgeDictationActivity.this.getContentResolver().query(photoUri, proj, null, null, null);
							int column_indexs = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							img_path = cursor.getString(column_indexs);// img_path就是拍照变量图片的地址
							cursor.close();
							startActivityForResult(intent, 1);
						} else {
							Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
						}

					}

				}
			}).create();
			dlg.show();
		}
}
