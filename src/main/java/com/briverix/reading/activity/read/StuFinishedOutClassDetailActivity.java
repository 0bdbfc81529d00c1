/*
 * Shows one out-of-class assignment for a student. It fetches the assignment details and the
 * classmates' recordings from the server and lists them. From the list the user can play a
 * recording or its reply, praise it, or delete their own. onCreate binds the views in init, then
 * getData posts the workid and disposeid from the launching Intent. On success, getData fills
 * dataList with Student rows, attaches MyAdapter, and calls initData to write the header. Every
 * play tap builds a new popup and Player and stores them in the shared fields that
 * SeekBarChangeEvent and onDestroy read later, so those fields always point at the latest popup.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class StuFinishedOutClassDetailActivity extends Activity {
	
	private TextView title,title1,title2,left_title,left_title2,right_title,right_title_name,right_title2;
	private ImageView left_back;
	private ListView detail_listview;
	private ArrayList<Student> dataList;
	private MyAdapter adapter;
	/**
	 * Filled by getData from the response's "content" object and shown by initData; they stay null
	 * until a successful response sets them.
	 */
	private String worksm,deploytime,teacherName;
	private LinearLayout fy_linearlayout;
	/**
	 * Stopped, released and set back to null both by onDestroy and by handler message 1.
	 */
	private MediaPlayer mediaPlayer;
	private View playView = null;
	private String playPath = "";
	
	/**播放器*/private PopupWindow Dialog;
	/**
	 * These popup views, like Dialog above, are reassigned each time a play button opens a popup,
	 * so they always refer to the newest one.
	 */
	private ImageView indicatorImageView;
	private Animation indicatorAnimation;
	private Button play_popup_playing;
	private TextView play_time_left,play_time_right;
	private SeekBar music_progress;
	/**
	 * Player of the current popup; SeekBarChangeEvent reaches through it to its mediaPlayer to
	 * compute and apply seek positions.
	 */
	private Player playerSeebar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail_stu);
		
		// init must run before getData, because getData's callback uses adapter, dataList and
		// detail_listview, and initData writes into the views that init finds.
		init();	
		getData();
		
		 fy_linearlayout = (LinearLayout) findViewById(R.id.fy_linearlayout);
		 fy_linearlayout.setVisibility(View.GONE);
		
		left_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Only the recording's owner gets the delete prompt: the row's personId must equal the
		// stored user id. Returning true consumes the long press whether or not the dialog is
		// shown.
		detail_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				final Student stu = (Student) (parent.getAdapter()).getItem(position);
				String personId = stu.getPersonId();  //录音所属人id
				final String workId = stu.getId();  //该条作业记录id
				// Falls back to "" when no id is stored, so the comparison then matches only a row
				// whose personId is also "".
				String myId = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
				if (myId.equals(personId)) {
					AlertDialog.Builder setting = new AlertDialog.Builder(StuFinishedOutClassDetailActivity.this);
					setting.setTitle("操作");
					setting.setMessage("是否删除录音");
					setting.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The row's id is sent as the id of the recording to delete; the
							// Student itself is passed so the row can be updated in place.
							deleteWork(workId,stu);
						}
					});
					setting.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					setting.show();
				}
				return true;
			}
		});
		detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				Student stu = (Student) (parent.getAdapter()).getItem(position);
				String disposeid = stu.getId();
				// Rows whose id is null or "0" open nothing; any other id is passed as "disposeid"
				// to the praise member list.
				if (disposeid != null && !"0".equals(disposeid)) {
					Intent intent = new Intent(StuFinishedOutClassDetailActivity.this, PraiseMembersListActivity.class);
					intent.putExtra("disposeid", disposeid);
					startActivity(intent);
				}
			}
		});
	}
	
	private void getData() {
		// Cancelable by the back key but not by outside touches; dismissed in onFailure and when
		// the status is 200.
		final ProgressDialog programDialog = new ProgressDialog(this);    //加载Dialog
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String disposeId = getIntent().getStringExtra("disposeid");
		String workid = getIntent().getStringExtra("workid");
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?workDetail";
		RequestParams params = new RequestParams();
		// "id" is the logged-in user's id from shared preferences; workid and disposeid come
		// unchanged from the Intent that started this activity.
		params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
		params.addQueryStringParameter("workid", workid);
		params.addQueryStringParameter("disposeid", disposeId);
		params.addQueryStringParameter("unionMates", "1");
	
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				programDialog.dismiss();
				Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
		}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// Only a 200 status dismisses the progress dialog and parses the body; with any
				// other status nothing in this callback runs.
				if (200 == responseInfo.statusCode) {
					programDialog.dismiss();
					try {
						JSONObject result = new JSONObject(responseInfo.result);
						String code = result.getString("code");
						// "01" is the success code; for any other code the list stays empty, but
						// initData below still runs and shows whatever header fields are set.
						if ("01".equals(code)) {
							// Each field is read with getString or getJSONArray, so a missing key
							// throws. The catch below then skips the rest, which can leave
							// dataList partly filled and the adapter not attached.
							deploytime = result.getJSONObject("content").getString("deploytime");
							teacherName = result.getJSONObject("content").getString("teacherName");
							worksm = result.getJSONObject("content").getString("work");
							JSONArray examples = result.getJSONObject("content").getJSONArray("examples");
							JSONArray students = result.getJSONObject("content").getJSONArray("students");
							for (int i = 0; i < examples.length(); i++) {
								examples.getJSONObject(i);
							}	
							
							// Every student field is required. up, flag and fileLength are kept as
							// text and parsed later in getView.
							for (int i = 0, len = students.length(); i < len; i++) {
								JSONObject stu = students.getJSONObject(i);
								Student student = new Student();
								student.setId(stu.getString("id"));
								student.setName(stu.getString("name"));
								student.setUrl(stu.getString("url"));
								student.setUp(stu.getString("up"));
								student.setFlag(stu.getString("flag"));
								student.setPersonId(stu.getString("personId"));
								student.setFileLength(stu.getString("fileLength"));
								student.setFileReplyUrl(stu.getString("fileReplyUrl"));
								student.setFileReplyLength(stu.getString("fileReplyLength"));
								dataList.add(student);
							}
							
							// Attached only after dataList is filled. MyAdapter reads dataList
							// directly, so any later change needs notifyDataSetChanged.
							detail_listview.setAdapter(adapter);
	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs for every 200 response, even when parsing failed or the code was not
					// "01".
					initData();
				}
			}
		});
	}

	/**
	 * Posts the recording id. On code "01" it blanks the Student's url instead of removing the
	 * row, so getView hides that row's play and praise layouts on the refresh.
	 */
	private void deleteWork(String workId, final Student student) {
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/Recording.a?"+"deleteMyRecordInfo";
		RequestParams params = new RequestParams();
		//参数
		params.addQueryStringParameter("id", workId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				if (200 == responseInfo.statusCode) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
					String code = object.getString("code");
					if ("01".equals(code)) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						student.setUrl("");
						adapter.notifyDataSetChanged();
					} else {
						// Other codes are mapped to a string resource named "c" plus the code; for
						// example, code "34" looks up c34. getIdentifier returns 0 when no such
						// resource exists, which leads to the generic failure toast.
						int id = getResources().getIdentifier("c"+code,"string", getPackageName());
						if (id != 0) {
							Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
	    // Dismissing the popup fires its dismiss listener, which stops the Player currently held
	    // in playerSeebar.
	    if (Dialog != null && Dialog.isShowing()) {
	        Dialog.dismiss();
	    }
	    if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
	    // Drops any queued start or error messages so none reach a destroyed activity.
	    if (handler!=null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	private void init(){
		// The adapter can be built before dataList exists because it reads dataList only when the
		// list asks for counts and rows.
		adapter = new MyAdapter();
		dataList = new ArrayList<Student>();
		
		title = (TextView) findViewById(R.id.work_title_tv);
		title1 = (TextView) findViewById(R.id.title1_tv);
		title2 = (TextView) findViewById(R.id.title2_tv);
		left_back = (ImageView) findViewById(R.id.left_back);
		left_title = (TextView) findViewById(R.id.left_title_tv);
		left_title2 = (TextView) findViewById(R.id.left_title_tv2);
		right_title = (TextView) findViewById(R.id.right_title_tv);
		right_title2 = (TextView) findViewById(R.id.right_title_tv2);
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		right_title_name = (TextView) findViewById(R.id.right_title_name);
		
		
	}
	
	/**
	 * Fixed labels plus the three fields saved by getData; called from the network callback, so it
	 * runs on the main thread.
	 */
	private void initData(){
		title.setText("课外作业");
		title1.setText("作业内容");
		title2.setText("同学作业");
		left_title.setText("作业说明:");
		right_title.setText(worksm);
		left_title2.setText("布置时间:");
		right_title2.setText(deploytime);
		right_title_name.setText(teacherName);
	}
	
	private class MyAdapter extends BaseAdapter{
		/**
		 * Reassigned on every getView call; the click listeners never read these fields and
		 * instead capture stu and the local views.
		 */
		private TextView detail_reply_play;
		private LinearLayout ly_play_layout,up_layout;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Student stu = dataList.get(position);
			View view = convertView;
			// Rows are recycled, so visibility is set explicitly in both branches below; a reused
			// view must not keep the previous row's state.
			if (view==null) {
				view = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
			}
			TextView reply = (TextView) view.findViewById(R.id.detail_reply);
			reply.setVisibility(View.GONE);
			
			detail_reply_play = (TextView) view.findViewById(R.id.detail_reply_play);
			
			final TextView nameTv = (TextView)view.findViewById(R.id.name_tv);
			final TextView lengthTv = (TextView) view.findViewById(R.id.ly_tv);
			final TextView upIv = (TextView) view.findViewById(R.id.up_iv);
			final TextView up_tv = (TextView) view.findViewById(R.id.up_tv);
			final ImageView lyIv = (ImageView) view.findViewById(R.id.ly_iv);
			
		    ly_play_layout = (LinearLayout) view.findViewById(R.id.ly_play_layout);
			up_layout = (LinearLayout) view.findViewById(R.id.up_layout);
			
			//回复录音播放
		    if (!TextUtils.isEmpty(stu.getFileReplyUrl())) {
				detail_reply_play.setVisibility(View.VISIBLE);
				detail_reply_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(R.layout.play_online_popup, null);
						
						music_progress = (SeekBar)popupView.findViewById(R.id.music_progress);
						play_popup_playing = (Button) popupView.findViewById(R.id.play_popup_playing);
						play_time_left = (TextView) popupView.findViewById(R.id.play_time_left);
						play_time_right = (TextView) popupView.findViewById(R.id.play_time_right);
						indicatorImageView = (ImageView) popupView.findViewById(R.id.loading);
						//加载动画
						indicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.refresh_button_rotation); 
						// The rotation lasts 500 ms and the interpolator below quantizes it into
						// 10 steps of 50 ms each.
						indicatorAnimation.setDuration(500);
						indicatorAnimation.setInterpolator(new Interpolator(){
							private final int frameCount = 10;
							@Override
							public float getInterpolation(float input) {
								// Rounds progress down to tenths: input 0.37 gives floor(3.7) = 3,
								// so 0.3, which makes the spinner jump between ten fixed angles.
								return (float)Math.floor(input*frameCount)/frameCount;
							}
						});
						indicatorImageView.startAnimation(indicatorAnimation);
						play_popup_playing.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								
								if (playerSeebar.isPlaying()) {
									playerSeebar.pause();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
								}else{
									playerSeebar.play();
									play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
								}
							}
						});
						
						//设置拖动监听器
						music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
						// The size given here is replaced by setWidth and setHeight below.
						Dialog = new PopupWindow(popupView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						Dialog.setFocusable(true);
						// Reads the playerSeebar field at dismissal time, so it stops whichever
						// Player was assigned last.
						Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								playerSeebar.stop();
							}
						});
						Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
						Dialog.setOutsideTouchable(true);
						Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						float mDisplayDensity = getDisplayDensity();
						// Converts 300 by 170 dp to pixels: at density 2.0 the popup is 600 by 340
						// px.
						Dialog.setWidth((int)(300*mDisplayDensity));
						Dialog.setHeight((int)(170*mDisplayDensity));
						// title2 only supplies the window to attach to; Gravity.CENTER with zero
						// offsets centres the popup in that window.
						Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
						// The full address is the file base URL followed by the row's relative
						// reply path.
						final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) +stu.getFileReplyUrl();
						playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
						// playUrl is called off the main thread; the Player receives the popup
						// views to update progress, times and the spinner.
						new Thread(new Runnable() {
							@Override
							public void run() {
								playerSeebar.playUrl(path);
							}
						}).start();
						
					}
				});
			} else {
				detail_reply_play.setVisibility(View.INVISIBLE);
			}
			
			nameTv.setText(stu.getName());
			// An empty url, either because nothing was recorded or after deleteWork, hides both
			// the play and praise layouts.
			if (stu.getUrl().equals("")) {
				ly_play_layout.setVisibility(View.GONE);
				up_layout.setVisibility(View.GONE);
				
			} else {
			    ly_play_layout.setVisibility(View.VISIBLE);
			    up_layout.setVisibility(View.VISIBLE);
			    // A flag of "0" shows good2 and disables taps; any other flag shows good1 and
			    // enables them. After a praise response, notifyDataSetChanged reapplies this rule
			    // from the updated flag.
			    if (stu.getFlag().equals("0")) {
					upIv.setBackgroundResource(R.mipmap.good2);
					upIv.setClickable(false);
				} else {
					upIv.setBackgroundResource(R.mipmap.good1);
					upIv.setClickable(true);
				}
			    up_tv.setText(stu.getUp());
			    // fileLength is in seconds and shown as m:ss. For example, "125" gives 125/60 = 2
			    // and 125%60 = 5, so "2:05". The values "" and "0" are shown as they are.
			    if (!"".equals(stu.getFileLength()) && !"0".equals(stu.getFileLength())) {
					int length = Integer.parseInt(stu.getFileLength());
					int fen = length/60;
					int miao = length%60;
					lengthTv.setText(fen +":"+(miao<10?("0"+miao):miao+""));
				} else {
					lengthTv.setText(stu.getFileLength());
				}
			}
			
	        
			// Same popup setup as the reply button, but it plays the row's own recording from
			// stu.getUrl().
			lyIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//播放录音
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.play_online_popup, null);
					
					music_progress = (SeekBar)popupView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) popupView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) popupView.findViewById(R.id.play_time_left);
					play_time_right = (TextView) popupView.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) popupView.findViewById(R.id.loading);
					//加载动画
					indicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.refresh_button_rotation); 
					indicatorAnimation.setDuration(500);
					indicatorAnimation.setInterpolator(new Interpolator(){
						private final int frameCount = 10;
						@Override
						public float getInterpolation(float input) {
							return (float)Math.floor(input*frameCount)/frameCount;
						}
					});
					indicatorImageView.startAnimation(indicatorAnimation);
					play_popup_playing.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							}else{
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					
					//设置拖动监听器
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(popupView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							playerSeebar.stop();
						}
					});
					Dialog.setBackgroundDrawable(getResources().getDrawable(R.mipmap.poup_back));
					Dialog.setOutsideTouchable(true);
					Dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					Dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					float mDisplayDensity = getDisplayDensity();
					Dialog.setWidth((int)(300*mDisplayDensity));
					Dialog.setHeight((int)(170*mDisplayDensity));
					Dialog.showAtLocation(title2, Gravity.CENTER, 0, 0);
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) +stu.getUrl();
					playerSeebar = new Player(music_progress,Dialog,indicatorImageView,play_time_left,play_time_right,indicatorAnimation);
					new Thread(new Runnable() {
						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});
			
			// The tapped view is disabled until the request answers, so repeated taps can't send
			// more requests; both callbacks enable it again.
			upIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点赞
					v.setClickable(false);
					doPraise(v);
					
				}
				
				// Posts the user id and the row id as disposeid. On "01" the count goes up by one
				// (for example, "5" becomes "6") and the flag becomes "1". On "34" the count drops
				// by one and the flag becomes "0".
				private void doPraise(final View v) {
					String disposeId = stu.getId();
					String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?doPraise";
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
					params.addQueryStringParameter("disposeid", disposeId);
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							v.setClickable(true);
							Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Enabled again before the code is checked; notifyDataSetChanged below
							// then rebinds the row, and getView resets clickability from the new
							// flag.
							v.setClickable(true);
							try {
								JSONObject object = new JSONObject(responseInfo.result);
								String code = object.getString("code");
								if ("01".equals(code)) {
									 up_tv.setText(Integer.parseInt(stu.getUp())+1+"");
									 stu.setUp((Integer.parseInt(stu.getUp())+1)+"");
									 v.setBackgroundResource(R.mipmap.good1);
									 stu.setFlag("1");
									 notifyDataSetChanged();
								} else if ("34".equals(code)) {
									up_tv.setText((Integer.parseInt(stu.getUp())-1)+"");
									stu.setUp((Integer.parseInt(stu.getUp())-1)+"");
									 v.setBackgroundResource(R.mipmap.good2);
									 stu.setFlag("0");
									 notifyDataSetChanged();
								} else {
									// Codes other than "01" and "34" use the same "c" plus code
									// resource lookup as deleteWork, falling back to a generic
									// failure toast.
									int id = getResources().getIdentifier("c" + code, "string", getPackageName());
									if (id != 0) {
										Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			
			return view;
		}
		
	}
	/**
	 * Created on the main thread, so messages run there: 0 starts mediaPlayer, and 1 stops it,
	 * releases it, nulls it and shows an error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mediaPlayer.start();  //开始播放
				break;
			case 1:
				if(mediaPlayer!=null){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
	            }
				Toast.makeText(getApplicationContext(), "播放错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Pixels per dp unit, for example 1.5 on a 240 dpi screen; used to size the player popup.
	 */
	public float getDisplayDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）(120/160/240/320)
        return density;
    }
	
	//拖动条监听
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Seek target in milliseconds, kept between progress updates and applied when the drag
		 * ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales the bar position to a time: position 50 on a bar of max 100 with a 200000 ms
			// duration gives 50*200000/100 = 100000 ms. fromUser is ignored, so updates not made
			// by the user also overwrite the value.
			this.progress = progress * playerSeebar.mediaPlayer.getDuration()/ seekBar.getMax();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only once, when the finger lifts, to the last position computed above, instead
			// of on every intermediate move.
			playerSeebar.mediaPlayer.seekTo(progress);  //拖动选择显示（移动滚动条）
		}
	}
	
}
