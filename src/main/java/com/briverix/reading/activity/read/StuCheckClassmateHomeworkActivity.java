/*
 * Shows a homework's classmate recordings as a list, where the student can play a recording in a
 * popup or toggle a praise on it. The list starts from the "data" intent extra; when "isKN" is
 * true, a server fetch later replaces it. The adapter reads the activity's dataList field on each
 * call. Tapping a recording creates a popup and a Player and stores them in fields shared with the
 * seek listener and onDestroy, so each new tap replaces the previous pair.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.bean.Student;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生查看同学录音
 */
public class StuCheckClassmateHomeworkActivity extends Activity {
	private TextView stu_title_tv;
	private ListView stu_listview;
	private MyAdapter adapter = new MyAdapter();
	private View v1 = null;
	/**
	 * Rows the adapter shows; getCount treats null as an empty list, and getStuWork swaps in a new
	 * list once the fetch succeeds.
	 */
	private ArrayList<Student> dataList;
	@SuppressWarnings("unused")
	private boolean isMath;
	/**
	 * True for this mode only: it triggers the server fetch and lets getView show a grade instead
	 * of a blank score.
	 */
	private boolean isKN;
	/** 音频播放动画 */
	private Animation indicatorAnimation;
	private MediaPlayer mediaPlayer;
	/** 拖动条 */
	private SeekBar music_progress;
	/** 弹出框显示 */
	private PopupWindow Dialog;
	private Button play_popup_playing;
	private TextView play_time_left, play_time_right;
	private ImageView indicatorImageView;
	/**
	 * Created anew on each play tap; the popup button, seek listener, dismiss listener and
	 * onDestroy all act on the latest one.
	 */
	private Player playerSeebar;
	/**
	 * Work id from the intent, sent as a query parameter by getStuWork.
	 */
	private String workid;
	private ImageView fh_img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stu_radio);
		// Must run before the back-button listener below, because init assigns fh_img_back.
		init();
		dataList = (ArrayList<Student>) getIntent().getSerializableExtra("data");
		workid = getIntent().getStringExtra("workid");
		isKN = getIntent().getBooleanExtra("isKN", false);
		// The adapter is first bound to the intent data; the asynchronous fetch rebinds it later
		// if it succeeds.
		if (isKN) {
			getStuWork();
		}
		stu_listview.setAdapter(adapter);
		stu_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String disposeid = ((Student) parent.getAdapter().getItem(position)).getId();
				// Ids that are null or "0" open nothing, so only rows with a real id lead to the
				// praise list.
				if (null != disposeid && !"0".equals(disposeid)) {
					Intent intent = new Intent(StuCheckClassmateHomeworkActivity.this, PraiseMembersListActivity.class);
					intent.putExtra("disposeid", disposeid);
					startActivity(intent);
				}
			}
		});
		fh_img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				StuCheckClassmateHomeworkActivity.this.finish();
			}
		});
	}

	private void init() {
		stu_title_tv = (TextView) findViewById(R.id.stu_title_tv);
		stu_listview = (ListView) findViewById(R.id.stu_listview);
		stu_title_tv.setText("同学录音");
		fh_img_back = (ImageView) findViewById(R.id.fh_img_back);
	}

	/**
	 * Posts the stored user id and workid to the server. The dialog can be cancelled with Back but
	 * not by touching outside it.
	 */
	private void getStuWork() {
		final ProgressDialog programDialog = new ProgressDialog(this);
		programDialog.setMessage("正在加载数据……");
		programDialog.setCanceledOnTouchOutside(false);
		programDialog.setCancelable(true);
		programDialog.show();
		String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?seekMatesWork";
		RequestParams params = new RequestParams();
		SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
		String id = share.getString(getResources().getString(R.string.shared_key_id), "");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("workid", workid);
		new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				programDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed only on a 200 status; JSON errors are caught and logged,
				// and the old list stays.
				if (200 == responseInfo.statusCode) {
					programDialog.dismiss();
					try {
						System.out.println("课内未完成---同学绿荫----" + responseInfo.result);
						JSONObject jobj = new JSONObject(responseInfo.result);
						String code = jobj.getString("code");
						if ("01".equals(code)) {
							JSONArray array = jobj.getJSONArray("content");
							// A fresh list replaces the intent data instead of being merged with
							// it; each score is set to "0", so getView leaves these rows without a
							// grade.
							dataList = new ArrayList<Student>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Student student = new Student();
								student.setId(obj.getString("id"));
								student.setName(obj.getString("name"));
								student.setUrl(obj.getString("url"));
								student.setUp(obj.getString("up"));
								student.setFileLength(obj.getString("fileLength"));
								student.setFlag(obj.getString("flag"));
								student.setScore("0");
								dataList.add(student);
							}
							// Setting the adapter again makes the ListView query the new dataList.
							stu_listview.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * These views are reassigned for every row getView binds, so they point at the row bound
		 * last; the click handlers below capture their own row's student and up_tv.
		 */
		private TextView up_iv;
		private ImageView ly_iv;
		private LinearLayout ly_play_layout;
		private LinearLayout up_layout;

		@Override
		public int getCount() {
			return null != dataList ? dataList.size() : 0;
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
			View v = convertView;
			// Recycled rows are reused, so every view state below is set on each call, never only
			// on first inflation.
			if (v == null) {
				v = View.inflate(getApplicationContext(), R.layout.work_details_item, null);
			}
			TextView name_tv = (TextView) v.findViewById(R.id.name_tv);
			TextView detail_score = (TextView) v.findViewById(R.id.detail_score);
			TextView ly_tv = (TextView) v.findViewById(R.id.ly_tv);
			final TextView up_tv = (TextView) v.findViewById(R.id.up_tv);
			ly_play_layout = (LinearLayout) v.findViewById(R.id.ly_play_layout);
			up_layout = (LinearLayout) v.findViewById(R.id.up_layout);
			up_iv = (TextView) v.findViewById(R.id.up_iv);

			ly_iv = (ImageView) v.findViewById(R.id.ly_iv);
			if (isKN) {
				try {
					int score = Integer.parseInt(stu.getScore());
					// A score of 0 means no grade, and unparsable text also leaves the field
					// blank; other values pass through CommonUtil.scoreToGrade.
					if (score == 0 ) {
						detail_score.setText("");
					}else {
						detail_score.setText(CommonUtil.scoreToGrade(score));
					}
				} catch (Exception e) {
					detail_score.setText("");
				}
			} else {
				detail_score.setText("");
			}

			name_tv.setText(stu.getName());
			// Rows without a recording URL hide both the play control and the praise control.
			if (stu.getUrl().equals("")) {
				ly_play_layout.setVisibility(View.GONE);
				up_layout.setVisibility(View.GONE);
			} else {
				ly_play_layout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);
				// Flag "0" shows the unpraised icon; any other value shows the praised one.
				if ("0".equals(stu.getFlag())) {
					up_iv.setBackgroundResource(R.mipmap.good2);
				} else {
					up_iv.setBackgroundResource(R.mipmap.good1);
				}
				// The length counts seconds; for example, 125 gives min 2 and sec 5, shown as
				// "2:05". Empty or "0" is shown as the raw text.
				if (!"".equals(stu.getFileLength()) && !"0".equals(stu.getFileLength())) {
					int len = Integer.parseInt(stu.getFileLength());
					int min = len / 60;
					int sec = len % 60;
					ly_tv.setText(min + ":" + (sec < 10 ? ("0" + sec) : ("" + sec)));
				} else {
					ly_tv.setText(stu.getFileLength());
				}
				up_tv.setText(stu.getUp());
			}

			ly_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's relative URL is appended to the study file base URL.
					final String path = CommonUrl.getStudyFileUrl(getApplicationContext()) + stu.getUrl();
					View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.play_online_popup, null);
					music_progress = (SeekBar) contentView.findViewById(R.id.music_progress);
					play_popup_playing = (Button) contentView.findViewById(R.id.play_popup_playing);
					play_time_left = (TextView) contentView.findViewById(R.id.play_time_left);
					play_time_right = (TextView) contentView.findViewById(R.id.play_time_right);
					indicatorImageView = (ImageView) contentView.findViewById(R.id.loading);
					indicatorAnimation = AnimationUtils.loadAnimation(StuCheckClassmateHomeworkActivity.this,
							R.anim.refresh_button_rotation);
					indicatorAnimation.setDuration(500);
					// Steps the spin into 10 discrete frames over 500 ms; for example, input 0.37
					// becomes floor(3.7)/10 = 0.3.
					indicatorAnimation.setInterpolator(new Interpolator() {

						private final int frameCount = 10;

						@Override
						public float getInterpolation(float input) {
							return (float) Math.floor(input * frameCount) / frameCount;
						}

					});
					indicatorImageView.startAnimation(indicatorAnimation);

					// This button is only tapped after the popup is shown, by which time
					// playerSeebar below holds the new Player.
					play_popup_playing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (playerSeebar.isPlaying()) {
								playerSeebar.pause();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
							} else {
								playerSeebar.play();
								play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
							}
						}
					});
					music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					Dialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					Dialog.setFocusable(true);
					// Closing the popup by an outside touch or Back stops playback of this
					// recording.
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
					// Converts a 300 by 170 dp size to pixels; at density 2.0 the popup is 600 by
					// 340 px.
					float scale = getDisplayDensity();
					Dialog.setWidth((int) (300 * scale));
					Dialog.setHeight((int) (170 * scale));
					Dialog.showAtLocation(stu_title_tv, Gravity.CENTER, 0, 0);

					playerSeebar = new Player(music_progress, Dialog, indicatorImageView, play_time_left, play_time_right,
							indicatorAnimation);
					// playUrl runs on a background thread so that loading the stream does not
					// block the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							playerSeebar.playUrl(path);
						}
					}).start();
				}
			});

			up_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Disabled until the request returns, so repeated taps cannot send duplicate
					// praise requests; both callbacks re-enable it.
					v.setClickable(false);
					doPraise(v);
				}

				private void doPraise(final View v) {
					String disposeid = stu.getId();
					String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?doPraise";
					RequestParams params = new RequestParams();
					SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
					String id = share.getString(getResources().getString(R.string.shared_key_id), "");
					params.addQueryStringParameter("id", id);
					params.addQueryStringParameter("disposeid", disposeid);
					new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							v.setClickable(true);
							Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							v.setClickable(true);
							try {
								System.out.println("arg0.result--------" + responseInfo.result);
								JSONObject obj = new JSONObject(responseInfo.result);
								String code = obj.getString("code");
								// Server code "01" is handled as praise added (count plus one,
								// flag "1") and "34" as praise removed (count minus one, flag
								// "0"). notifyDataSetChanged redraws the row from the student's
								// updated fields.
								if ("01".equals(code)) {
									// A count that is not a number throws here and falls to the
									// catch, which shows the failure toast.
									up_tv.setText("" + (Integer.parseInt(stu.getUp()) + 1));
									stu.setUp("" + (Integer.parseInt(stu.getUp()) + 1));
									v.setBackgroundResource(R.mipmap.good1);
									stu.setFlag("1");// flag=1 已经点过赞
									notifyDataSetChanged();
								} else if ("34".equals(obj.getString("code"))) {
									up_tv.setText("" + (Integer.parseInt(stu.getUp()) - 1));
									stu.setUp("" + (Integer.parseInt(stu.getUp()) - 1));
									v.setBackgroundResource(R.mipmap.good2);
									stu.setFlag("0");// flag=0 取消点赞
									notifyDataSetChanged();
								} else {
									// Any other code is shown through a string resource named "c"
									// plus the code, such as c05, and R.string.c00 is used when no
									// such resource exists.
									int strId = getResources().getIdentifier("c" + code, "string", getPackageName());
									Toast.makeText(getApplicationContext(), strId != 0 ? strId : R.string.c00, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			});
			return v;
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing the popup fires its dismiss listener, which already stops the player; the
		// explicit stop that follows also covers a player whose popup is already gone.
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}
		if (playerSeebar != null) {
			playerSeebar.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns the display's density scale factor, which getView uses to turn dp sizes into pixels.
	 */
	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * Turns seek bar positions into media positions and seeks only when the drag ends, so
	 * intermediate drag events do not each trigger a seek.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress_, boolean fromUser) {
			// Scales the bar position to milliseconds; for example, bar 50 of max 100 on a 200000
			// ms clip gives 100000.
			progress = progress_ * playerSeebar.mediaPlayer.getDuration() / seekBar.getMax();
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
