/*
 * Shows one assignment's details and the classmates' submitted recordings for it, reloaded from
 * the server each time the screen resumes. requestData posts the work id, the caller's person id
 * and the disposeid extra. On success it fills the header fields and picture thumbnails from the
 * content object and rebuilds dataList from the students array; initData then writes the header
 * text. MyAdapter binds each Student row, plays its recording or reply through playMp3, and
 * toggles praise with its own request that updates that row's Student in place. Tapping a row
 * opens the praise list or a menu; long-pressing the user's own row offers resubmission.
 */
package com.briverix.reading.activity.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*已完成作业详情的同学列表*/
public class StuFinishedDetailActivity extends Activity implements OnClickListener,OnItemLongClickListener,OnItemClickListener{

	private TextView title;//作业标题
	private TextView title1;//作业内容
	private TextView title2;//同学作业
	private TextView right_title_name;
	private TextView left_title;
	private TextView left_title1;
	private TextView left_title2;
	private TextView right_title;
	private TextView right_title2;
	private ListView detail_listview;//同学作业detail_listview
	/**
	 * Rows shown by MyAdapter. The list is created once in init, then cleared and refilled in
	 * place by each successful response, so the adapter keeps the same list object.
	 */
	private ArrayList<Student> dataList;//数据数组
	/**
	 * Read from the launching intent in onCreate, sent with every detail request and passed on to
	 * the resubmission screen.
	 */
	private String workid;//作业id
	private String decs;//描述
	private JSONObject jsonDecs; 
	private ImageView image1;
	private ImageView fy_txt;
	private ImageView image2;
	private Button play_popup_playing;
	private TextView play_time_left;
	private TextView play_time_right;
	private SeekBar music_progress;
	private ImageView indicatorImageView; 
	private Animation indicatorAnimation;
	private String deploytime;
	private String worksm;
	private String teacherName;
	private ImageView left_back;
	
	/**
	 * Player of the most recent playMp3 popup, replaced on each call. The popup's play button, its
	 * dismiss listener and SeekBarChangeEvent all use it.
	 */
	private Player playerSeebar;
	
	/**
	 * Audio popup created by playMp3; onDestroy dismisses it if it is still showing.
	 */
	private PopupWindow Dialog;
	
	/**
	 * Created on the first successful load; later loads only notify it.
	 */
	private MyAdapter adapter;
	
	/**
	 * Preview list for the assignment pictures, rebuilt when the response has one or two pictures.
	 * image1 and image2 open it at index 0 and 1.
	 */
	private ArrayList<ImageItem> imageItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_detail);
		workid = getIntent().getStringExtra("workid");
		// Only views and listeners are set up here. Data loads in onResume, which always follows
		// onCreate.
		init();
	}
	
	private MediaPlayer mediaPlayer;

	private View playView = null;

	private String playPath = "";

	private void play(final String urlPath) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				
				final ProgressDialog programDialog = new ProgressDialog(this);
				programDialog.setMessage("正在缓冲中……");
				programDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
				programDialog.setCancelable(true);
				programDialog.show();
				
				new Thread(new Runnable() {
					public void run() {
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.reset();
						try {
							mediaPlayer.setDataSource(urlPath);
							mediaPlayer.prepare();
							programDialog.dismiss();
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							e.printStackTrace();
						}
					}
				}).start();
				fy_txt.setImageResource(R.mipmap.stop_img);
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer m) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						fy_txt.setImageResource(R.mipmap.play_img);
					}
				});
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				fy_txt.setImageResource(R.mipmap.play_img);
			} else {
				mediaPlayer.start();
				fy_txt.setImageResource(R.mipmap.stop_img);
			}

		} catch (Exception e) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			fy_txt.setImageResource(R.mipmap.play_img);
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mediaPlayer.start();
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list reflect the server state each time the screen
		// returns to the front.
		requestData();//请求数据
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the audio popup window from outliving the activity; its dismiss
		// listener also stops the Player.
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Finds the views and registers this activity as the click, item-click and long-click
	 * listener. It only looks up views, so it must run after setContentView.
	 */
	private void init(){
		dataList = new ArrayList<Student>();
		title = (TextView) findViewById(R.id.work_title_tv);
		title1 = (TextView) findViewById(R.id.title1_tv);
		title2 = (TextView) findViewById(R.id.title2_tv);
		right_title_name = (TextView) findViewById(R.id.right_title_name);
		left_title = (TextView) findViewById(R.id.left_title_tv);
		left_title1= (TextView) findViewById(R.id.left_title_tv1);
		left_title2= (TextView) findViewById(R.id.left_title_tv2);
		right_title= (TextView) findViewById(R.id.right_title_tv);
		right_title2= (TextView) findViewById(R.id.right_title_tv2);
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		left_back=(ImageView) findViewById(R.id.left_back);
		image1=(ImageView) findViewById(R.id.image1);
		image2=(ImageView) findViewById(R.id.image2);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		left_back.setOnClickListener(this);
		detail_listview.setOnItemLongClickListener(this);
		detail_listview.setOnItemClickListener(this);
	}
	/*
	 * 跳转到重新提交页面
	 */
	private void redoWork(String id,Student ss) {
		// Passes the chosen answer id and the current workid to the resubmission screen.
		Intent intent = new Intent(StuFinishedDetailActivity.this, StuRedoMakeActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("workid", workid);
		startActivity(intent);
	}
	/**
	 * Writes the header labels and the values parsed by requestData. It runs after each response
	 * is handled, so after a failed parse it shows whatever the fields last held, which is empty
	 * text on the first load.
	 */
	private void initData(){
		title1.setText("作业内容");
		title2.setText("同学作业");
		left_title.setText("作业说明:");
		right_title.setText(worksm);
		left_title2.setText("布置时间:");
		right_title2.setText(deploytime);
		right_title_name.setText(teacherName);
		
	}
	
	private void requestData() {
		// A new cancelable progress dialog is created for each request; onSuccess and onError
		// dismiss it.
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		programDialog.setCancelable(true);
		programDialog.show();
		
		// disposeid is read from the launching intent on each request rather than stored.
		String disposeid = getIntent().getStringExtra("disposeid");
		
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/AnalysisMathAction.a?workDetail";
		String personId = CommonUtil.getPersonId(getApplicationContext());
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("id", personId);
		params.addBodyParameter("workid", workid);
		params.addBodyParameter("disposeid", disposeid);
		params.addBodyParameter("unionMates","1");
		params.addBodyParameter("time",System.currentTimeMillis()+"");
		x.http().post(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
			programDialog.dismiss();//取消对话框
			try {
				System.out.println("---------详情-----" + json);
				JSONObject jo = new JSONObject(json);
				String code = jo.getString("code");
				// Only code 01 updates the fields and the list. Any other code leaves the earlier
				// data in place and falls through to initData.
				if ("01".equals(code)) {
					deploytime=jo.getJSONObject("content").getString("deploytime");//作业布置时间
					worksm=jo.getJSONObject("content").getString("work");//作业说明
					teacherName=jo.getJSONObject("content").getString("teacherName");
					JSONArray picList=jo.getJSONObject("content").getJSONArray("picList");
					// Only one or two pictures are handled. With two, both thumbnails and both
					// preview entries are filled; with one, only image1. With none or more than
					// two, the thumbnails and imageItems keep their earlier state. Each relative
					// path is prefixed with the study image base URL.
					if(picList.length()==2){
						String image1=CommonUrl.getStudyImgUrl(getApplicationContext())+picList.getString(0);
						String image2=CommonUrl.getStudyImgUrl(getApplicationContext())+picList.getString(1);
						
						imageItems = new ArrayList<>();
						ImageItem imageItem1 = new ImageItem();
						imageItem1.path = image1;
						imageItems.add(imageItem1);
						
						ImageItem imageItem2 = new ImageItem();
						imageItem2.path = image2;
						imageItems.add(imageItem2);
						// The local strings named image1 and image2 hide the ImageView fields, so
						// the outer instance is named explicitly to reach the views.
						CommonUtil.squareImgFromNetwork(getApplicationContext(), StuFinishedDetailActivity.this.image1, image1);
						CommonUtil.squareImgFromNetwork(getApplicationContext(), StuFinishedDetailActivity.this.image2, image2);
					}else if(picList.length()==1){
						String image1=CommonUrl.getStudyImgUrl(getApplicationContext())+picList.getString(0);
						imageItems = new ArrayList<>();
						ImageItem imageItem1 = new ImageItem();
						imageItem1.path = image1;
						imageItems.add(imageItem1);
						CommonUtil.squareImgFromNetwork(getApplicationContext(), StuFinishedDetailActivity.this.image1, image1);
					}
					JSONArray examples = jo.getJSONObject("content").getJSONArray("examples");
					JSONArray jsonArray = jo.getJSONObject("content").getJSONArray("students");
					int length=examples.length();
					// decs ends up holding the last example's text. The play icon, where the layout
					// has one, is shown if any example has a non-empty url.
					for(int i=0;i<length;i++){
						jsonDecs=examples.getJSONObject(i);
						decs = jsonDecs.getString("decs");
						if(!"".equals(jsonDecs.getString("url")) && fy_txt != null){
							fy_txt.setVisibility(View.VISIBLE);
						}
					}
					int sum = jsonArray.length();
					// Clearing and refilling the same list object lets an existing adapter simply
					// be notified below.
					if (dataList != null) {
						dataList.clear();
					}
					for (int i = 0; i < sum; i++) {
						JSONObject jso = jsonArray.getJSONObject(i);
						Student dw = new Student();
						dw.setId(jso.getString("id"));
						dw.setName(jso.getString("name"));
						dw.setUrl(jso.getString("url"));
						dw.setUp(jso.getString("up"));
						dw.setFileLength(jso.getString("fileLength"));
						dw.setFlag(jso.getString("flag"));
						dw.setFileReplyLength(jso.getString("fileReplyLength"));
						dw.setFileReplyUrl(jso.getString("fileReplyUrl"));
						dw.setPersonId(jso.getString("personId"));
						// Every row's score is set to 0 here, and MyAdapter shows that as an empty
						// grade.
						dw.setScore("0");
						
						// getInt throws if redoNum or replyUnreadNum is missing or not convertible
						// to an int, which ends the whole parse in the catch below.
						dw.setRedoNum(jso.getInt("redoNum"));
						dw.setReplyUnreadNum(jso.getInt("replyUnreadNum"));
						
						dataList.add(dw);
					}
					if(adapter==null){
						adapter = new MyAdapter();
						detail_listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					
				}
			} catch (Exception e) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "json解析失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			// Runs after both the success path and the parse-error path.
			initData();
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "请求列表失败", Toast.LENGTH_SHORT).show();	
			}
			
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Each picture opens the image preview at its own index over the same imageItems list.
		// image2 only gets an image when the response had two pictures.
		switch(v.getId()){
		case R.id.left_back:
			finish();
			break;
		case R.id.image1:
			Intent intent = new Intent(this, ImagePreviewDelActivity.class);
			intent.putExtra("extra_image_items", imageItems);
			intent.putExtra("selected_image_position", 0);
			intent.putExtra("extra_from_items", true);
			startActivityForResult(intent, 111);
			break;
		case R.id.image2:
			Intent intent1 = new Intent(this, ImagePreviewDelActivity.class);
			intent1.putExtra("extra_image_items", imageItems);
			intent1.putExtra("selected_image_position", 1);
			intent1.putExtra("extra_from_items", true);
			startActivityForResult(intent1, 111);
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// id1 is the row's answer id, which is also sent as disposeid to the praise list. Taps are
		// ignored when it is null or 0.
		final String id1=((Student)parent.getAdapter().getItem(position)).getId();
		final String name=((Student)parent.getAdapter().getItem(position)).getName();
		final String personId=((Student)parent.getAdapter().getItem(position)).getPersonId();
		// Rows with at least one redo get a two-item menu. Index 0 opens the praise list under the
		// same guard as below; index 1 opens the redone-work list for that student with name and
		// personId.
		if(((Student)parent.getAdapter().getItem(position)).getRedoNum()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(new String[]{"查看点赞", "查看作业"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if(id1!=null&&!"0".equals(id1)){
							Intent intent = new Intent(StuFinishedDetailActivity.this, PraiseMembersListActivity.class);
							intent.putExtra("disposeid", id1);
							startActivity(intent);
						}
						break;
					case 1:
						Intent intent1 = new Intent(StuFinishedDetailActivity.this, StuRedoWorkListActivity.class);
						intent1.putExtra("id", id1);
						intent1.putExtra("name",name);
						intent1.putExtra("personId",personId);
						startActivity(intent1);
						break;
					}
					
				}
			});
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}else{
			if(id1!=null&&!"0".equals(id1)){
				Intent intent = new Intent(StuFinishedDetailActivity.this, PraiseMembersListActivity.class);
				intent.putExtra("disposeid", id1);
				startActivity(intent);
			}
		}

	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the row whose personId equals the id saved in shared preferences offers
		// resubmission. Returning true consumes the long press, so onItemClick does not also fire.
		final Student student=(Student)parent.getAdapter().getItem(position);
		String userId=student.getPersonId();
		final String wid=student.getId();//学生答案id
		if(CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "").equals(userId)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setMessage("是否重新提交录音(重新提交的录音不会覆盖原有录音)");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					redoWork(wid,student);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} 
		return true;
	}
	
	/**
	 * Binds dataList rows into recycled work_details_item views. The view fields below are
	 * reassigned on every getView, so they hold only the last bound row's views. Each row's
	 * listeners are attached to that row's own views and capture its Student.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private TextView detail_reply_play;
		private TextView up_iv;
		private LinearLayout up_layout;
		private LinearLayout ly_play_layout;
		private ImageView ly_iv;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Student student = dataList.get(position);
			// Recycled views are reused as they are, so the checks below set visibility and text
			// for both outcomes to avoid showing a previous row's state.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
			}
			TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			TextView ly_tv = (TextView) convertView.findViewById(R.id.ly_tv);
			TextView score_tv = (TextView) convertView.findViewById(R.id.detail_score);
			TextView redoNum_tv= (TextView) convertView.findViewById(R.id.detail_redo_num_txt);
			ImageView redoNum_img = (ImageView) convertView.findViewById(R.id.detail_right_img);
			detail_reply_play = (TextView) convertView.findViewById(R.id.detail_reply_play);
			final TextView up_tv= (TextView) convertView.findViewById(R.id.up_tv);
			up_tv.setTag(student);
			up_iv= (TextView) convertView.findViewById(R.id.up_iv);
			ly_iv = (ImageView) convertView.findViewById(R.id.ly_iv);
			ly_play_layout = (LinearLayout) convertView.findViewById(R.id.ly_play_layout);
			up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);
			// A redoNum of 0 hides the redo badge; INVISIBLE keeps its space. Otherwise the badge
			// shows the count, tinted blue with no unread replies and pink-red otherwise. mutate
			// gives this view's background its own drawable state, so the tint does not spread to
			// other views sharing that background.
			if(student.getRedoNum()==0){
				redoNum_tv.setVisibility(View.INVISIBLE);
				redoNum_img.setVisibility(View.INVISIBLE);
			}else{
				redoNum_tv.setVisibility(View.VISIBLE);
				redoNum_img.setVisibility(View.VISIBLE);
				redoNum_tv.setText(student.getRedoNum()+"");
				if(student.getReplyUnreadNum()==0){
					Drawable drawable = DrawableCompat
							.wrap(redoNum_tv.getBackground()).mutate();
					DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(),R.color.blue));
					redoNum_tv.setBackground(drawable);
				}else{
					Drawable drawable = DrawableCompat
							.wrap(redoNum_tv.getBackground()).mutate();
					DrawableCompat.setTint(drawable, 0xffe7526a);
					redoNum_tv.setBackground(drawable);
				}
			}
			name_tv.setText(student.getName());
			try {
				// A parse failure and a score of 0 both give an empty grade; other values go
				// through CommonUtil.scoreToGrade.
				int score = Integer.parseInt(student.getScore());
				if (score == 0) {
					score_tv.setText("");
				} else {
					score_tv.setText(CommonUtil.scoreToGrade(score));
				}
			} catch (Exception e) {
				score_tv.setText("");
			}
			
			if (TextUtils.isEmpty(student.getFileReplyUrl())) {
				detail_reply_play.setVisibility(View.GONE);
			} else {
				detail_reply_play.setVisibility(View.VISIBLE);
			}
			
			// An empty recording url hides both the play row and the praise row.
			if(student.getUrl().equals("")){
				ly_play_layout.setVisibility(View.GONE);
				up_layout.setVisibility(View.GONE);
			}else{
				ly_play_layout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);
				// Flag 0 shows the good2 icon and any other value shows good1. doPraise switches
				// the same icon and flag after the server answers.
				if ("0".equals(student.getFlag())) {
					up_iv.setBackgroundResource(R.mipmap.good2);
					up_iv.setClickable(false);
				} else {
					up_iv.setBackgroundResource(R.mipmap.good1);
					up_iv.setClickable(true);
				}
				
				up_tv.setText(student.getUp());
				// fileLength is treated as seconds and shown as m:ss. For example, 65 splits into
				// 1 and 5 and is padded to 1:05, while 130 gives 2:10. Empty or 0 is shown
				// unchanged.
				if(!"".equals(student.getFileLength())&&!"0".equals(student.getFileLength())){
					
					int sum = Integer.parseInt(student.getFileLength());
					int fz = sum / 60;
					int miao = sum % 60;
					String shijian;
					if (miao < 10) {
						shijian = fz + ":0" + miao;
					} else {
						shijian = fz + ":" + miao;
					}
					ly_tv.setText(shijian);
				}else{
					ly_tv.setText(student.getFileLength());
				}			
			}
			
			// The reply and recording buttons both go through playMp3, which prefixes the study
			// file base URL to the path.
			detail_reply_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playMp3(student.getFileReplyUrl());
				}
			});
			
			ly_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playMp3(student.getUrl());
				}
			});
			
			//点赞监听
			up_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doPraise(v);
				}
				
				//点赞方法
				private void doPraise(final View v) {
					// Sends the praising user's id from shared preferences and the row's answer id
					// as query parameters on a POST.
					String id=student.getId();
					final String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/AnalysisMathAction.a?doPraise";
					RequestParams params = new RequestParams(url);
					String personId = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
					params.addQueryStringParameter("id", personId);
					params.addQueryStringParameter("disposeid", id);
					
					x.http().post(params,new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String json) {
							System.out.println("点赞--------" + json);
							try {
								JSONObject jo = new JSONObject(json);
								String code = jo.getString("code");
								// "01" counts a praise and "34" removes one. The count is updated
								// locally in the Student, and in the view while the row still shows
								// it, so later rebinds show the same value.
								if ("01".equals(code)) {
									if (up_tv.getTag() == student) {
										up_tv.setText((Integer.parseInt(student.getUp()) + 1) + "");
										v.setBackgroundResource(R.mipmap.good1);
									}
									student.setUp((Integer.parseInt(student.getUp()) + 1) + "");
									student.setFlag("1");
								}else if("34".equals(code)){
									if (up_tv.getTag() == student) {
										up_tv.setText((Integer.parseInt(student.getUp()) - 1) + "");
										v.setBackgroundResource(R.mipmap.good2);
									}
									student.setUp((Integer.parseInt(student.getUp()) - 1) + "");
									student.setFlag("0");
								}else{
									// Other codes map to a string resource named c plus the code,
									// so code 12 looks up c12. When no such resource exists,
									// getIdentifier returns 0 and the generic c00 text is shown.
									int res = getResources().getIdentifier("c" + jo.getString("code"), "string", getPackageName());
									Toast.makeText(getApplicationContext(), res != 0 ? res : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFinished() {
							
						}
						
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onCancelled(CancelledException arg0) {
							
						}
					});
				}
			});
			return convertView;
		}
	}

	
	/**
	 * 播放音频
	 * @param fileName 播放音频的名字
	 */
	public void playMp3(String fileName){
		// Each call inflates a new popup and creates a new Player, replacing both fields. The
		// popup is shown first, and playUrl then runs on a worker thread, off the UI thread.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View upView = layoutInflater.inflate(R.layout.play_online_popup,
				null);
		music_progress = (SeekBar) upView
				.findViewById(R.id.music_progress);
		play_popup_playing = (Button) upView
				.findViewById(R.id.play_popup_playing);
		play_time_left = (TextView) upView
				.findViewById(R.id.play_time_left);
		play_time_right = (TextView) upView
				.findViewById(R.id.play_time_right);
		indicatorImageView=(ImageView)upView.findViewById(R.id.loading);
		indicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.refresh_button_rotation);
		indicatorAnimation.setDuration(500);
		// Steps the rotation instead of turning it smoothly. Input is floored to tenths, so 0.37
		// becomes 0.3, and the 500 ms turn shows 10 positions held about 50 ms each.
		indicatorAnimation.setInterpolator(new Interpolator() {
			private final int frameCount = 10;
			@Override
			public float getInterpolation(float input) {
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});
		
		indicatorImageView.startAnimation(indicatorAnimation);
		
		play_popup_playing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles pause and play on the current playerSeebar and swaps the button icon to
				// match.
				if(playerSeebar.isPlaying()){
					playerSeebar.pause();
					play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
				}else{
					playerSeebar.play();
					play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
				}	
			}
		});
		music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());// 注册监听器
		// The width and height given here are overridden below with density-scaled sizes.
		Dialog = new PopupWindow(upView, LayoutParams.MATCH_PARENT, // 宽度
				LayoutParams.WRAP_CONTENT);// 自适应
		
		Dialog.setFocusable(true);
		// Whether the popup closes by an outside touch, the back key or onDestroy, dismissing it
		// stops the Player.
		Dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				playerSeebar.stop();
			}
		});
		Dialog.setBackgroundDrawable(this.getResources().getDrawable(
				R.mipmap.poup_back));
		Dialog.setOutsideTouchable(true);// outside
		Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 300 by 170 are dp values; at density 2.0 the popup is 600 by 340 pixels.
		float scale = getDisplayDensity();
		Dialog.setWidth((int) (300 * scale));
		Dialog.setHeight((int) (170 * scale));
		// title2 only serves as an anchor into this window; Gravity.CENTER centres the popup on
		// screen.
		Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
		
		final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + fileName;
		playerSeebar = new Player(music_progress, Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				playerSeebar.playUrl(path);
			}
		}).start();
	}
	/**
	 * 计算屏幕密度（屏幕像素比）
	 */
	public float getDisplayDensity() {
		// Returns the default display's density factor, which is 1.0 at 160 dpi; playMp3 uses it
		// to turn dp sizes into pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	
	/**
	 * 播放seekBar监听事件
	 *
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Target position in milliseconds, carried from onProgressChanged to onStopTrackingTouch.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps the bar position to milliseconds: with max 100, progress 25 and a 200000 ms
			// track, the result is 50000. This runs for every change, including ones the user did
			// not make, but only the release in onStopTrackingTouch seeks.
			this.progress = progress * playerSeebar.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			playerSeebar.mediaPlayer.seekTo(progress);

		}
	}

	
}
