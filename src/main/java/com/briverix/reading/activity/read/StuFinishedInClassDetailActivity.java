/*
 * Shows one in-class assignment to a student. On create it posts a detail request with the
 * intent's "workid" and "disposeid" and the stored user id, then fills a header with the
 * instructions, teacher and deploy time. It inflates one row per model recording ("examples") and
 * lists classmates' submissions ("students") through DetailAdapter over dataList. Model recordings
 * play through one shared MediaPlayer in player, with the tapped icon kept in fy_text, so play()
 * and MyBlackCompletionListener must keep those two fields in step. Submissions and teacher
 * replies play in a popup driven by a Player helper, whose media player the seek bar listener
 * reaches into directly.
 */
package com.briverix.reading.activity.read;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StuFinishedInClassDetailActivity extends AppCompatActivity implements OnClickListener {
	private ImageView left_back,fy_text;
	private ListView detail_listview;
	private TextView title1,title2,left_title,left_title1,left_title2,right_title,right_title2,title,right_title_name;
	private String deploytime;//时间
	private String worksm;//作业说明
	private String teacherName;//老师名称
	private DetailAdapter adapter;
	private ArrayList<Student> dataList;
	private MediaPlayer mediaPlayer;
	/**
	 * After loading, jsonDecs and decs hold whichever example was parsed last, because the loop in
	 * getData overwrites them on each pass.
	 */
	private JSONObject jsonDecs;
	private String decs;
	private LinearLayout radio_fanyin_layout;
	
	/**
	 * The most recently opened playback popup; each tap on a play button replaces it, so only the
	 * latest one is reachable from onDestroy.
	 */
	private PopupWindow Dialog;
	/**
	 * Player for model recordings. Null means nothing is loaded: play() creates it lazily, and
	 * completion or switching icons releases it and sets it back to null.
	 */
	private MediaPlayer player;
	private ImageView indicatorImageView;
	private Animation indicatorAnimation;
	private Button play_popup_playing;
	private TextView play_time_left;
	private TextView play_time_right;
	/**
	 * Player helper for the current popup, replaced on every popup tap; the popup's pause button,
	 * its dismiss listener and SeekBarChangeEvent all read this field at event time.
	 */
	private Player playerSeebar;
	private SeekBar music_progress;
	private View playView = null;
	private String playPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail_stu);
		// init must run first, because the getData callback writes into the list, layout and
		// adapter that init looks up and creates.
		init();
		getData();
		left_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detail_listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's Student comes from the adapter, and its personId is compared with the
				// signed-in id stored in shared preferences (empty string when none is stored).
				final Student bean = (Student)parent.getAdapter().getItem(position);
				final String studentID=bean.getPersonId();
				final String wid=bean.getId();
				SharedPreferences shared = CommonUtil.getSharedPreferences(getApplicationContext());
				String personId = shared.getString(getResources().getString(R.string.shared_key_id), "");
				// Only the student's own submission offers deletion. A long press on anyone else's
				// row is still consumed and does nothing.
				if(personId.equals(studentID)){
					AlertDialog.Builder dialog=new AlertDialog.Builder(StuFinishedInClassDetailActivity.this);
					dialog.setTitle("操作");
					dialog.setMessage("是否删除录音");
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteWork(wid, bean);
						}
					});
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				// Returning true consumes the long press, so the item click that opens the praise
				// list does not also fire.
				return true;
			}
		});
		detail_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Student bean = (Student)parent.getAdapter().getItem(position);
				String disposeid=bean.getId();
				// Rows whose record id is null or "0" do not open the praise list; every other id
				// is passed on as "disposeid".
				if(disposeid!=null&&!"0".equals(disposeid)){
					Intent intent = new Intent(StuFinishedInClassDetailActivity.this,PraiseMembersListActivity.class);
					intent.putExtra("disposeid", disposeid);
					startActivity(intent);
				}
				
			}
		});
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message starts mediaPlayer, whatever its contents, so this needs mediaPlayer
			// to be non-null when a message arrives.
			mediaPlayer.start();
		}
	}; 
	@Override
	protected void onDestroy() {
		// Both players are stopped and released here, and the playback popup is closed (which
		// stops its player), so audio does not outlive the screen.
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		// Both players are created lazily and set to null after release, so each is checked before
		// being stopped.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(player!=null){
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	private void init() {
		// The adapter and the empty list exist before any response arrives; the adapter reads
		// dataList at bind time, so rows appended later show up once it is attached.
		adapter = new DetailAdapter();
		dataList = new ArrayList<Student>();
		title=(TextView)findViewById(R.id.work_title_tv);
		title1=(TextView)findViewById(R.id.title1_tv);
		title2=(TextView)findViewById(R.id.title2_tv);
		right_title_name=(TextView)findViewById(R.id.right_title_name);
		left_title=(TextView)findViewById(R.id.left_title_tv);
		left_title1=(TextView)findViewById(R.id.left_title_tv1);
		left_title2=(TextView)findViewById(R.id.left_title_tv2);
		right_title2=(TextView)findViewById(R.id.right_title_tv2);
		right_title =(TextView)findViewById(R.id.right_title_tv);
		detail_listview =(ListView)findViewById(R.id.detail_listview);
		left_back =(ImageView) findViewById(R.id.left_back);
		radio_fanyin_layout=(LinearLayout) findViewById(R.id.radio_fanyin_layout);//范音布局
	}
	
	private void getData() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		// Back can close the dialog but a touch outside cannot; closing it only hides it and does
		// not cancel the request.
		programDialog.setCancelable(true);
		programDialog.show();
		String disposeid = getIntent().getStringExtra("disposeid");
		String workid = getIntent().getStringExtra("workid");
		
		// Query values: "id" is the stored user id or "", "workid" and "disposeid" come from the
		// intent extras (null if absent), and "unionMates" is always sent as "1".
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?workDetail";
		RequestParams params=new RequestParams(url);
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("workid",workid);
		params.addQueryStringParameter("disposeid", disposeid);
		params.addQueryStringParameter("unionMates", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// On a network error, initData is not called, so the header labels keep whatever
				// the layout gives them.
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "请求列表失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				programDialog.dismiss();
				try {
					System.out.println("已完成作业详情---课内-------"+arg0);
					JSONObject jsonObject= new JSONObject(arg0);
					String code = jsonObject.getString("code");
					// Only code "01" is parsed. With any other code the fields keep their earlier
					// values (null on first load), and initData at the end of onSuccess still
					// runs.
					if("01".equals(code)){
						deploytime =jsonObject.getJSONObject("content").getString("deploytime");
						worksm =jsonObject.getJSONObject("content").getString("work");
						teacherName=jsonObject.getJSONObject("content").getString("teacherName");
						JSONArray jsonArray2=jsonObject.getJSONObject("content").getJSONArray("examples");
						JSONArray jSONArray1 =jsonObject.getJSONObject("content").getJSONArray("students");	
						int len2 = jsonArray2.length();
						// Earlier model rows are removed so the section shows only this response's
						// examples.
						if(radio_fanyin_layout.getChildCount()>0){
							radio_fanyin_layout.removeAllViews();
						}
						for(int j = 0; j < len2; j++){
							jsonDecs=jsonArray2.getJSONObject(j);
							decs = jsonDecs.getString("decs");
							View radio_fanyin_merge_item = LayoutInflater.from(StuFinishedInClassDetailActivity.this).inflate(R.layout.fanyin_merge, null);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							radio_fanyin_merge_item.setLayoutParams(params1);
							TextView right_text = (TextView) radio_fanyin_merge_item.findViewById(R.id.right_title_text1);
							right_text.setText(decs);
							//范音时长
							TextView fy_time=(TextView) radio_fanyin_merge_item.findViewById(R.id.fy_time);
							fy_time.setText(CommonUtil.secondToMinute(jsonDecs.getString("fileLength")));
							ImageView fy_image = (ImageView) radio_fanyin_merge_item.findViewById(R.id.fy_text);
							// Every model icon carries the same id R.id.fy_text, which is what
							// onClick switches on; the tag carries the icon's relative audio path.
							fy_image.setOnClickListener(StuFinishedInClassDetailActivity.this);
							fy_image.setTag(jsonDecs.getString("url"));
							// The icon is made visible only when the example has a URL; otherwise
							// it keeps the visibility set in the fanyin_merge layout.
							if(!"".equals(jsonDecs.getString("url"))){
								fy_image.setVisibility(View.VISIBLE);
							}
							radio_fanyin_layout.addView(radio_fanyin_merge_item);
						
						}
						
						int length01 = jSONArray1.length();
						for(int i=0;i<length01;i++){
							JSONObject jSONObject1 = jSONArray1.getJSONObject(i);
							Student bean = new Student();
							bean.setId(jSONObject1.getString("id"));
							bean.setName(jSONObject1.getString("name"));
							bean.setUrl(jSONObject1.getString("url"));
							bean.setUp(jSONObject1.getString("up"));
							bean.setFileLength(jSONObject1.getString("fileLength"));
							bean.setFlag(jSONObject1.getString("flag"));
							bean.setPersonId(jSONObject1.getString("personId"));
							bean.setFileReplyUrl(jSONObject1.getString("fileReplyUrl"));
							bean.setFileReplyLength(jSONObject1.getString("fileReplyLength"));
							// The score is always "0", so getView leaves the grade text blank on
							// every row.
							bean.setScore("0");
							dataList.add(bean);
						}
						// The adapter is attached only after all students are appended. If parsing
						// fails before this point, the list is never attached and shows nothing.
						detail_listview.setAdapter(adapter);
					}
					
				} catch (Exception e) {
					programDialog.dismiss();
					Toast.makeText(getApplicationContext(), "json解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// The header is filled after both a parsed response and a parse failure, using
				// whatever fields were set by then.
				initData();//初始作业信息
			}
		});
	}
	//删除课内作业
		private void deleteWork(String dataid, final Student bean) {
			String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/Recording.a?deleteMyRecordInfo";
			RequestParams params=new RequestParams(url);
			// dataid is the submission's record id (Student.getId), not the student's person id.
			params.addQueryStringParameter("id", dataid);//作答Id
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
					
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(String arg0) {
					 try {
						JSONObject jsonObject = new JSONObject(arg0);
						String code = jsonObject.getString("code");
						if("01".equals(code)){
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							// On success the row is not removed: its url is cleared, so getView
							// hides that row's play and praise sections when the data set is
							// refreshed.
							bean.setUrl("");
							adapter.notifyDataSetChanged();
						}else{
							// Error codes map to string resources named "c" plus the code; for
							// example, code "34" looks up R.string.c34. getIdentifier returns 0
							// when no such resource exists, and then the c00 text is shown.
							int identifier = getResources().getIdentifier("c"+code, "string", getPackageName());
							Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
						}
					 } catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
		private void initData() {
			title.setText("课内作业");
			title1.setText("作业内容");
			title2.setText("同学作业");
			left_title.setText("作业说明:");
			right_title.setText(worksm);
			left_title1.setText("范      音:");
			left_title2.setText("布置时间:");
			right_title2.setText(deploytime);
			right_title_name.setText(teacherName);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fy_text:
				// The tag set in getData holds the relative path of the tapped example; play()
				// prefixes it with the file server base.
				String url = ""+v.getTag();
				play(url, v);
				break;
			}
		}
		/*
		 * 播放范音
		 */
		protected void play(String url, View v) {
			// play() handles three states: no player (create, buffer and start), playing (pause,
			// or switch to another icon) and not playing (resume, or switch). A switch always
			// releases the player and calls play() again, which then takes the creation branch
			// once.
			try {
				if(player == null){//创建对象
					player = new MediaPlayer();
					// fy_text records which icon owns the new player; the other branches and the
					// completion listener compare against it or reset its image.
					fy_text = (ImageView) v;
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					//音频缓冲
					final ProgressDialog programDialog = new ProgressDialog(StuFinishedInClassDetailActivity.this);
					programDialog.setMessage("正在缓冲中……");
					programDialog.setCanceledOnTouchOutside(false);
					programDialog.setCancelable(true);
					programDialog.show();
					final String audioUrl = CommonUrl.getStudyFileUrl(getApplicationContext())+url;
					// setDataSource and prepareAsync run on a worker thread; playback begins only
					// in onPrepared, which also dismisses the buffering dialog.
					new Thread(new Runnable() {//开启线程连接网络
						
						@Override
						public void run() {
							try {
								player.setDataSource(audioUrl);//参数是网络文件的地址
								player.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}).start();
					
					player.setOnCompletionListener(new MyBlackCompletionListener());//播放完毕监听
					player.setOnPreparedListener(new OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							programDialog.dismiss();
							fy_text.setImageResource(R.mipmap.stop_img);
							mp.start();
						}
					});//准备完毕监听
				}else if(player.isPlaying()){//播放状态
					// A different icon was tapped while audio plays: the old icon returns to the
					// play image, the new one shows stop, and the player is released before the
					// recursive call recreates it for the new URL.
					if(v!=fy_text){
						fy_text.setImageResource(R.mipmap.play_img);
						ImageView imgView2=(ImageView) v;
						imgView2.setImageResource(R.mipmap.stop_img);
						player.stop();
						player.release();
						player = null;
						play(url,v);
					}else{
						// The same icon pauses playback and keeps the player, so the next tap on
						// it falls to the resume branch below.
						player.pause();
						fy_text.setImageResource(R.mipmap.play_img);
					}
				}else {//暂停或停止
					// When nothing is playing, the old icon already shows the play image, so only
					// the new icon's image is changed before the player is rebuilt.
					if(v!=fy_text){
						ImageView imgView2=(ImageView) v;
						imgView2.setImageResource(R.mipmap.stop_img);
						player.stop();
						player.release();
						player = null;
						play(url,v);
					}else{
						player.start();
						fy_text.setImageResource(R.mipmap.stop_img);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	//音频播放完毕监听
		class MyBlackCompletionListener implements OnCompletionListener {
			@Override
			public void onCompletion(MediaPlayer mp) {
				player.stop();
				player.release();
				player = null;
				fy_text.setImageResource(R.mipmap.play_img);
			}
		}
		//课内作业适配器
		private class DetailAdapter extends BaseAdapter
		{
			private TextView up_iv;
			private ImageView ly_iv;
			private LinearLayout ly_play_layout;
			private LinearLayout up_layout;
			private TextView detail_reply_play;
			@Override
			public int getCount() {
				// Returning 0 for a null list lets the ListView bind safely before data arrives.
				return dataList==null?0:dataList.size();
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
			public View getView(int position, View convertView,  ViewGroup parent) {
				
				final Student bean = (Student) getItem(position);
				// Rows are recycled, so every visibility and text below is set on each call;
				// otherwise a reused row would keep another student's state.
				if(convertView == null){
					convertView = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
				}
				TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				TextView ly_tv = (TextView) convertView.findViewById(R.id.ly_tv);
				TextView detail_score = (TextView) convertView.findViewById(R.id.detail_score);
				TextView detail_reply = (TextView) convertView.findViewById(R.id.detail_reply);
				detail_reply.setVisibility(View.GONE);
				final TextView up_tv = (TextView) convertView.findViewById(R.id.up_tv);
				up_iv = (TextView) convertView.findViewById(R.id.up_iv);
				ly_iv = (ImageView) convertView.findViewById(R.id.ly_iv);
				ly_play_layout = (LinearLayout) convertView.findViewById(R.id.ly_play_layout);
				up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);
				detail_reply_play=(TextView) convertView.findViewById(R.id.detail_reply_play);
				// The reply button shows only when a teacher reply file exists; INVISIBLE keeps
				// its space in the row.
				if(TextUtils.isEmpty(bean.getFileReplyUrl())){
					detail_reply_play.setVisibility(View.INVISIBLE);
				}else{
					detail_reply_play.setVisibility(View.VISIBLE);
					detail_reply_play.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 展示作答播放界面
							View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_online_popup, null); 
							music_progress = (SeekBar)layout.findViewById(R.id.music_progress);
							play_popup_playing = (Button)layout.findViewById(R.id.play_popup_playing);
							play_time_left = (TextView)layout.findViewById(R.id.play_time_left);
							play_time_right = (TextView)layout.findViewById(R.id.play_time_right);
							indicatorImageView = (ImageView)layout.findViewById(R.id.loading);
							// This block is repeated for submission playback below, with only the
							// audio path differing.
							indicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.refresh_button_rotation);
							indicatorAnimation.setDuration(500);
							indicatorAnimation.setInterpolator(new Interpolator() {
				        		private final int frameCount = 10;
				        		@Override
				        		public float getInterpolation(float input) {
				        			// Steps the spinner in ten jumps: input 0.37 gives floor(3.7)
				        			// = 3, so 0.3. Over the 500 ms duration the image advances
				        			// once every 50 ms.
				        			return (float) Math.floor(input * frameCount) / frameCount;
				        		}
				        	});
							indicatorImageView.startAnimation(indicatorAnimation);
							//暂停播放
							play_popup_playing.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// Toggles the popup's player; the background shows the action
									// the next tap will take.
									if(playerSeebar.isPlaying()){
										playerSeebar.pause();
										play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
									}else{
										playerSeebar.play();
										play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
										
									}
								}
							});
							//设置播放进度
							music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
							//设置弹出框与图标
							Dialog = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							Dialog.setFocusable(true);
							// Closing the popup, by an outside touch or back, stops whichever
							// Player is in playerSeebar at that moment.
							Dialog.setOnDismissListener(new OnDismissListener() {
								
								@Override
								public void onDismiss() {
									playerSeebar.stop();
								}
							});
							Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
							Dialog.setOutsideTouchable(true);
							Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
							Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							float displayDensity = getDisplayDensity();
							// The popup is sized in dp and converted to pixels: at density 2.0 it
							// becomes 600 by 340 px, replacing the size given to the constructor.
							Dialog.setWidth((int)(300*displayDensity));
							Dialog.setHeight((int)(170 *displayDensity));
							// title2 is only the anchor that supplies a window token; the popup is
							// centred on the screen.
							Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
							final String path=CommonUrl.getStudyFileUrl(getApplicationContext())+bean.getFileReplyUrl();
							// The Player receives the popup's views and drives them itself;
							// playUrl runs on a new thread, so loading the URL stays off the main
							// thread.
							playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
							new Thread(){
								public void run() {
									playerSeebar.playUrl(path);
								};
							}.start();
						}
					});
				}
				name_tv.setText(bean.getName());
				try {
					// A score of 0, or one that does not parse, leaves the grade blank; other
					// values are converted by CommonUtil.scoreToGrade.
					int score = Integer.parseInt(bean.getScore());
					if(score==0){
						detail_score.setText("");
					}else{
						detail_score.setText(CommonUtil.scoreToGrade(score));
					}
				} catch (Exception e) {
					detail_score.setText("");
				}
				// An empty url means there is no recording, including after deleteWork clears it,
				// so both the play and praise sections are hidden.
				if(bean.getUrl().equals("")){
					ly_play_layout.setVisibility(View.GONE);
					up_layout.setVisibility(View.GONE);
				}else {
					ly_play_layout.setVisibility(View.VISIBLE);
					up_layout.setVisibility(View.VISIBLE);
					// Flag "0" shows good2 and any other value shows good1. doPraise keeps these
					// in step by setting "1" with good1 and "0" with good2.
					if("0".equals(bean.getFlag())){
						up_iv.setBackgroundResource(R.mipmap.good2);
					}else{
						up_iv.setBackgroundResource(R.mipmap.good1);
					}
					up_tv.setText(bean.getUp());
					// "" or "0" is shown as it is. Other values are seconds shown as m:ss; for
					// example, 75 gives 1:15 and 125 gives 2:05, with seconds under 10 padded, so
					// 9 gives 0:09.
					if("".equals(bean.getFileLength())||"0".equals(bean.getFileLength())){
						ly_tv.setText(bean.getFileLength()+"");
					}else{
						int i = Integer.parseInt(bean.getFileLength());
						int i1=i/60;
						int i2=i%60;
						String str=i2<10? "0"+i2+"":""+i2;
						ly_tv.setText(""+i1+":"+str+"");
					}
				}
				// The listener is attached even when the section is hidden; it opens the same
				// popup as the reply button but plays the submission's own url.
				ly_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 展示作答播放界面
						View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_online_popup, null); 
						music_progress = (SeekBar)layout.findViewById(R.id.music_progress);
						play_popup_playing = (Button)layout.findViewById(R.id.play_popup_playing);
						play_time_left = (TextView)layout.findViewById(R.id.play_time_left);
						play_time_right = (TextView)layout.findViewById(R.id.play_time_right);
						indicatorImageView = (ImageView)layout.findViewById(R.id.loading);
						indicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.refresh_button_rotation);
						indicatorAnimation.setDuration(500);
						indicatorAnimation.setInterpolator(new Interpolator() {
			        		private final int frameCount = 10;
			        		@Override
			        		public float getInterpolation(float input) {
			        			return (float) Math.floor(input * frameCount) / frameCount;
			        		}
			        	});
						indicatorImageView.startAnimation(indicatorAnimation);
						//暂停播放
						play_popup_playing.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								if(playerSeebar.isPlaying()){
									playerSeebar.pause();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
								}else{
									playerSeebar.play();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
									
								}
							}
						});
						//设置播放进度
						music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
						//设置弹出框与图标
						Dialog = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						Dialog.setFocusable(true);
						Dialog.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss() {
								playerSeebar.stop();
							}
						});
						Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
						Dialog.setOutsideTouchable(true);
						Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						float displayDensity = getDisplayDensity();
						Dialog.setWidth((int)(300*displayDensity));
						Dialog.setHeight((int)(170 *displayDensity));
						Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
						final String path=CommonUrl.getStudyFileUrl(getApplicationContext())+bean.getUrl();
						playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
						new Thread(){
							public void run() {
								System.out.println("音频路径-----"+path);
								playerSeebar.playUrl(path);
							};
						}.start();
					}
				});
				
				// up_iv is read here, during this same getView call, so the listener goes onto
				// this row's praise icon.
				up_iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// The icon is disabled until a response arrives to prevent duplicate
						// requests; onError and both paths of onSuccess enable it again.
						v.setClickable(false);
						doPraise(v);
					}

					private void doPraise(final View v) {
						final String disposeid = bean.getId();
						String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?doPraise";
						RequestParams params =new RequestParams(url);
						params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
						params.addQueryStringParameter("disposeid", disposeid);
						x.http().post(params, new Callback.CommonCallback<String>() {

							@Override
							public void onCancelled(CancelledException arg0) {
								
							}

							@Override
							public void onError(Throwable arg0, boolean arg1) {
								v.setClickable(true);
								Toast.makeText(getApplicationContext(), "点赞失败,服务器错误", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinished() {
								
							}

							@Override
							public void onSuccess(String arg0) {
								System.out.println("点赞--------"+arg0);
								try {
									JSONObject jsonObject = new JSONObject(arg0);
									String code = jsonObject.getString("code");
									v.setClickable(true);
									if("01".equals(code)){
										up_tv.setText(""+(Integer.parseInt(bean.getUp())+1));
										bean.setUp(""+(Integer.parseInt(bean.getUp())+1));
										v.setBackgroundResource(R.mipmap.good1);
										bean.setFlag("1");
										// notifyDataSetChanged rebinds the rows from the beans, so
										// the flag and count set here decide what the row shows
										// next.
										notifyDataSetChanged();
									}else if("34".equals(code)){
										up_tv.setText(""+(Integer.parseInt(bean.getUp())-1));
										bean.setUp(""+(Integer.parseInt(bean.getUp())-1));
										v.setBackgroundResource(R.mipmap.good2);
										bean.setFlag("0");
										notifyDataSetChanged();
									}else{
										// Other codes use the same "c" plus code string lookup as
										// deleteWork, falling back to c00.
										int identifier = getResources().getIdentifier("c"+code, "string", getPackageName());
										Toast.makeText(getApplicationContext(), identifier != 0 ? identifier : R.string.c00, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									v.setClickable(true);
									Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
		
				return convertView;
			}
		}
		/**
		 * Returns the pixels-per-dp factor (1.0 on a 160 dpi screen) that the popups use to
		 * convert their dp sizes.
		 */
		public float getDisplayDensity(){
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.density;
		}

		/**
		 * Converts bar units to milliseconds but seeks only when the drag ends, so moving the
		 * thumb does not seek repeatedly.
		 */
		class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
			int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 30 on a bar with max 100 and a 200000 ms track gives 60000
				// ms. Programmatic updates also recompute this value, but they do not seek.
				this.progress = progress*playerSeebar.mediaPlayer.getDuration()/seekBar.getMax();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks the media player held by the current Player, so it uses the playerSeebar
				// of the most recently opened popup.
				playerSeebar.mediaPlayer.seekTo(progress);
			}
		}
}
