/*
 * Runs an assigned word dictation. The "Works" extra in the launching intent is a JSON string,
 * which is parsed into Words objects and stepped through one word at a time while each word's
 * audio plays through the shared PlayerManage instance. index is the 1-based counter shown as
 * "n/total" and dataIndex is the 0-based list position. Only next() and previous() change them,
 * always together, and both methods also reset the navigation buttons and redraw the phonetic row
 * through setData(). When isAuto is set, a Handler reposts a Runnable that advances and plays
 * every interval milliseconds until the last word. The finish button hands the list on to
 * StuJudgeDictationActivity and closes this screen.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUpDictation extends Activity implements OnClickListener {

	/** 听写词组的集合 **/
	private List<Words> data;
	
	/**
	 * Parsed form of the "Works" extra; it is only read while data is built in onCreate.
	 */
	private JSONArray jsonarr;
	
	/** 返回按钮 **/
	private ImageView dictation_fh;
	/** 听写标题 **/
	private TextView title;
	/** 播放 **/
	private TextView play_tv;
	/** 播放 **/
	private ImageView play;
	
	/** 前一个播放按钮 **/
	private Button prev_play;
	/** 前一个暂停按钮 **/
	private Button prev_pause;
	/** 上一个 **/
	private Button preBtn;
	/** 下一个 **/
	private Button nextBtn;
	/** 完成 **/
	private Button compBtn;
	/** 音标 **/
	private LinearLayout words_group_layout;
	
	/**
	 * Shared player fetched in init(); play, pause and stop all go through it, and onDestroy stops
	 * it so audio does not outlive the screen.
	 */
	private PlayerManage playManager;
	
	private Intent intent;
	
	
	/**
	 * Created only in auto mode by ChangeView and null otherwise, which the click and destroy code
	 * check before using it.
	 */
	private Handler handler;
	/**
	 * The pending auto-advance task; the prev/next handlers replace it, so it is removed from
	 * handler first or two tasks would advance side by side.
	 */
	private Runnable runnable;
	
	
	/**
	 * Set once the current clip is prepared and started, or resumed; the completion listener only
	 * resets the play/pause buttons while it is set.
	 */
	private boolean isPlay = false;
	
	private String work;
	/** 布置听写id **/
	private String disposeid;
	
	/**
	 * Full audio address last given to playUrl; play() compares against it to resume the same clip
	 * instead of reloading it.
	 */
	private String preUrl="";
	
	/** index 1-最大值 下标0-最大值-1 **/
	private int index = 1;
	/** 下标最大值 **/
	private int dataCount;
	/** 下标 0-最大值-1 **/
	private int dataIndex = 0;
	
	/** 是否是自动播放 **/
	private boolean isAuto;
	/** 间隔时间 **/
	private int interval;

	private boolean isFreeWork;
	
	private String subType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_dictation_layout);
		
		// Each array element must carry words, wordPhonetic, id, wordDetail and url; a missing key
		// throws JSONException, which is printed and ends parsing with data holding only the
		// entries read so far.
		work = getIntent().getExtras().getString("Works");
		disposeid = getIntent().getExtras().getString("disposeid");
		isAuto = getIntent().getBooleanExtra("isAuto", false);
		// The extra is in seconds and Handler delays are in milliseconds, so 3 becomes 3000.
		interval = getIntent().getIntExtra("interval", 0)*1000;
		isFreeWork = getIntent().getBooleanExtra("isFreeWork", false);
		subType = getIntent().getStringExtra("subType");

		try {
			jsonarr = new JSONArray(work);
			data = new ArrayList<Words>();
			dataCount = jsonarr.length();
			
			for (int i = 0,j=dataCount; i < j; i++) {
				JSONObject temp = jsonarr.getJSONObject(i);
				Words vo  = new Words();
				vo.setWords(temp.getString("words"));
				vo.setWordPhonetic(temp.getString("wordPhonetic"));
				vo.setId(temp.getString("id"));
				vo.setWordDetail(temp.getString("wordDetail"));
				// The regex matches single backslashes, so an escaped path such as a\/b.mp3
				// becomes a/b.mp3 before play() appends it to the study file base address.
				vo.setUrl(temp.getString("url").replaceAll("\\\\", ""));
				data.add(vo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// init must run before ChangeView, which writes to the views that init looks up.
		init();
		ChangeView();
		
		compBtn.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		prev_play.setOnClickListener(this);
		prev_pause.setOnClickListener(this);
		dictation_fh.setOnClickListener(this);
		
	}
	
	private void init() {
		playManager = PlayerManage.getInstance(null);
		dictation_fh = (ImageView)findViewById(R.id.dictation_fh_img);
		title = (TextView)findViewById(R.id.dictation_title_tv);
		play_tv = (TextView)findViewById(R.id.dictation_play_tv);
		play = (ImageView)findViewById(R.id.dictation_play_iv);
		prev_play = (Button)findViewById(R.id.prev_play);
		prev_pause = (Button)findViewById(R.id.prev_pause);
		preBtn = (Button)findViewById(R.id.prev_btn);
		nextBtn = (Button)findViewById(R.id.next_btn);
		compBtn = (Button)findViewById(R.id.comp_btn);
		words_group_layout = (LinearLayout)findViewById(R.id.words_group_layout);
		
		// For subType "33" the phonetic row is hidden but setData still fills it.
		if(TextUtils.equals("33", subType)){
			words_group_layout.setVisibility(LinearLayout.INVISIBLE);
		}
		
	}
	
	/**
	 * Sets up the first word: previous starts hidden, and with a single word the finish button
	 * replaces next at once. Playback starts immediately; in auto mode the first advance fires one
	 * interval later.
	 */
	public void ChangeView() {
		setData();
		if(index==dataCount){
			compBtn.setVisibility(View.VISIBLE);
			preBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.GONE);
			compBtn.setText("完成");
		} else {
			nextBtn.setVisibility(View.VISIBLE);
			compBtn.setVisibility(View.GONE);
			preBtn.setVisibility(View.INVISIBLE);
			
		}
		title.setText("听写助手");
		play_tv.setText(index+"/"+dataCount);
		play();
		
		if(isAuto){
			handler = new Handler();
			runnable = new Runnable() {
				
				@Override
				public void run() {
					// 已到最后一个单词时不再前进
					if(index>=dataCount){
						handler.removeCallbacks(this);
						return;
					}
					next();
					play();
					// The last word is now playing, so the task is not posted again.
					if(index==dataCount){
						handler.removeCallbacks(this);
					} else {
						handler.postDelayed(this, interval);
					}
				}
			};
			handler.postDelayed(runnable, interval);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(playManager.isPlaying()){
			playManager.stop();
		}
		
		// removeCallbacksAndMessages(null) also drops anything still queued under an earlier
		// runnable reference.
		if(handler!=null && runnable!=null){
			handler.removeCallbacks(runnable);
			handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_play:
			play();
			break;
		case R.id.prev_pause:
			pause();
			break;
		case R.id.prev_btn:
			System.out.println("prev_btn----------------------");
			// The pending advance is cancelled and a fresh task is posted, so the timer counts a
			// full interval from this manual step instead of firing early.
			if(isAuto){
				if(handler!=null){
					handler.removeCallbacks(runnable);
					
					previous();
					play();
					
					runnable = new Runnable() {
						
						@Override
						public void run() {
							// 已到最后一个单词时不再前进
							if(index>=dataCount){
								handler.removeCallbacks(this);
								return;
							}
							next();
							play();
							if(index==dataCount){
								// Unlike the task built in ChangeView, this one also clears isAuto
								// itself, though next() already does so on reaching the last word.
								isAuto = false;
								handler.removeCallbacks(this);
							} else {
								handler.postDelayed(this, interval);
							}
						}
					};
					handler.postDelayed(runnable, interval);
				}
			} else {
				previous();
				play();
			}
			break;
		case R.id.next_btn:
			if(isAuto){
				if(handler!=null){
					handler.removeCallbacks(runnable);
					
					next();
					play();
					
					runnable = new Runnable() {
						
						@Override
						public void run() {
							// 已到最后一个单词时不再前进
							if(index>=dataCount){
								handler.removeCallbacks(this);
								return;
							}
							next();
							play();
							if(index==dataCount){
								isAuto = false;
								handler.removeCallbacks(this);
							} else {
								handler.postDelayed(this, interval);
							}
						}
					};
					handler.postDelayed(runnable, interval);
				}
			} else {
				next();
				play();
			}
			
			break;
		case R.id.comp_btn:
			//防止重复点击
			v.setClickable(false);
			complete();
			break;
		case R.id.dictation_fh_img:
			finish();
			break;
		}
	}
	
	private void pause() {
		prev_play.setVisibility(View.VISIBLE);
		prev_pause.setVisibility(View.GONE);
		playManager.pause();
	}

	private void play() {
		prev_play.setVisibility(View.GONE);
		prev_pause.setVisibility(View.VISIBLE);
		
		String  realurl = CommonUrl.getStudyFileUrl(getApplicationContext()) + data.get(dataIndex).getUrl();
		
		
		// Same clip as before, e.g. after pause or a replay press, so playback resumes without
		// loading.
		if(preUrl.equals(realurl)){ // 是一样的
			isPlay = true;
			playManager.play();
		} else {
			// A new clip: listeners are attached after playUrl, onPrepared starts playback and
			// sets isPlay, and onCompletion then restores the play button.
			preUrl = realurl;
			isPlay = false;
			playManager.playUrl(realurl);
			playManager.play();
			
			playManager.setOnCompletion(new OnCompletionListener() {// 添加监听， 控制播放按钮
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(isPlay){
						prev_play.setVisibility(View.VISIBLE);
						prev_pause.setVisibility(View.GONE);
						isPlay = false;
					}
					
				}
			});
			
			
			playManager.setOnPrepared(new OnPreparedListener() {// 准备好后进行播放
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					isPlay = true;
				}
			});
		}
	}

	/**
	 * 作业完成，进入判断作业页面
	 */
	private void complete() {
		if(playManager.isPlaying()){
			playManager.stop();
		}
		intent=new Intent(this,StuJudgeDictationActivity.class);
		intent.putExtra("disposeid", disposeid);
		intent.putExtra("data", (Serializable) data);
		intent.putExtra("isFreeWork", isFreeWork);
		startActivity(intent);
		finish();
	}

	/**
	 * 下一个单词
	 */
	private void next() {
		if(playManager.isPlaying()){
			playManager.stop();
		}
		// Pre-increment: stepping from 4 to 5 of 5 shows finish, hides next and ends auto mode, so
		// a later previous press takes the manual path.
		if(++index==dataCount){
			isAuto = false;
			compBtn.setVisibility(View.VISIBLE);
			preBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.GONE);
			compBtn.setText("完成");
			
		} else {
			compBtn.setVisibility(View.GONE);
			preBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
			prev_play.setVisibility(View.VISIBLE);
			prev_pause.setVisibility(View.GONE);
		}
		// Keeps dataIndex equal to index - 1, so data.get(dataIndex) is the word shown as index.
		dataIndex++;
		play_tv.setText(index+"/"+dataCount);
		setData();
	}

	/**
	 * 上一个
	 */
	private void previous() {

		if(playManager.isPlaying()){
			playManager.stop();
		}
		
		// Back on the first word, previous is hidden with INVISIBLE, which keeps its space in the
		// layout; finish is hidden after any backward step.
		if(--index==1){
			compBtn.setVisibility(View.GONE);
			preBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
			
		} else {
			compBtn.setVisibility(View.GONE);
			preBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
		}
		prev_play.setVisibility(View.VISIBLE);
		prev_pause.setVisibility(View.GONE);
		dataIndex--;
		play_tv.setText(index+"/"+dataCount);
		setData();
	}
	
	

	/**
	 * 填充当前单词的音标视图
	 * 每段音标占一个子视图，横向排列
	 */
	private void setData() {

		// A phonetic such as "ab cd" splits into two pieces, each inflated into its own
		// word_group_item; old children are removed first so rows do not pile up between words.
		String[] phonticSubString = data.get(dataIndex).getWordPhonetic().split(" ");
		
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		words_group_layout.removeAllViews();
		if(phonticSubString==null) {
			return;
		}
		int len = phonticSubString.length;
		
		if(len==0){
			return;
		}
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < len; i++) {
			View rowView = mInflater.inflate(R.layout.word_group_item, null);
			rowView.setPadding(0, 0, 0, 0);
			TextView play_word_txt = (TextView)rowView.findViewById(R.id.play_word_txt);
			play_word_txt.setText(phonticSubString[i]);
			
			linear.addView(rowView);
		}
		words_group_layout.addView(linear);
	}
	
}
