/*
 * Runs a dictation built from two comma-separated extras, spell and url, paired by position into
 * Words objects that carry only a phonetic text and an audio path. Navigation matches
 * SetUpDictation. index is the 1-based counter shown as "n/total" and dataIndex is the 0-based
 * list position. next() and previous() move both, reset the buttons and redraw through setData(),
 * and then play() loads or resumes the clip through PlayerManage. There is no timed advance. The
 * finish button passes the result and title extras on to JudgeFreeDictation and closes this
 * screen.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class SetUpFreeDictation extends Activity implements OnClickListener {

	/** 听写成绩内容 ***/
	private String result;
	/** 返回按钮 **/
	private ImageView dictation_fh_img;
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

	private PlayerManage playManager;

	private Intent intent;
	/**
	 * Set once the current clip is prepared and started or resumed; the completion listener only
	 * resets the play/pause buttons while it is set.
	 */
	private boolean isPlay = false;

	private String url;
	private String spell;
	private String freeTitle;

	private List<Words> data;
	/**
	 * Full audio address last given to playUrl, compared in play() to resume instead of reload.
	 */
	private String preUrl = "";

	/** 下标 **/
	private Integer index = 1;
	/** 下标最大值 **/
	private Integer dataCount;
	/** 下标 0-最大值-1 **/
	private Integer dataIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_dictation_layout);

		// With spell "a,b" and url "x.mp3,y.mp3", two words are built, the first pairing phonetic
		// a with audio x.mp3; the entry count comes from spell. Any exception is printed, and if
		// it happens before the list is created, data stays null, which play and setData check.
		spell = getIntent().getExtras().getString("spell");
		url = getIntent().getExtras().getString("url");
		result = getIntent().getExtras().getString("result");
		freeTitle = getIntent().getExtras().getString("title");

		try {
			String[] arraySpell = spell.split(",");
			String[] arrayUrl = url.split(",");
			int arrayLength = arraySpell.length;

			if (arrayLength > 0) {
				data = new ArrayList<Words>();
				dataCount = arrayLength;
				for (int i = 0; i < arrayLength; i++) {
					Words vo = new Words();
					vo.setUrl(arrayUrl[i]);
					vo.setWordPhonetic(arraySpell[i]);
					data.add(vo);
				}

			}

		} catch (Exception e) {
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
		dictation_fh_img.setOnClickListener(this);

	}

	private void init() {
		playManager = PlayerManage.getInstance(null);
		dictation_fh_img = (ImageView) findViewById(R.id.dictation_fh_img);
		title = (TextView) findViewById(R.id.dictation_title_tv);
		play_tv = (TextView) findViewById(R.id.dictation_play_tv);
		play = (ImageView) findViewById(R.id.dictation_play_iv);
		prev_play = (Button) findViewById(R.id.prev_play);
		prev_pause = (Button) findViewById(R.id.prev_pause);
		preBtn = (Button) findViewById(R.id.prev_btn);
		nextBtn = (Button) findViewById(R.id.next_btn);
		compBtn = (Button) findViewById(R.id.comp_btn);
		words_group_layout = (LinearLayout) findViewById(R.id.words_group_layout);
	}

	/**
	 * With a single entry the finish button shows at once; otherwise only next is visible. The
	 * first clip starts playing immediately.
	 */
	public void ChangeView() {
		setData();
		if (index == dataCount) {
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
		play_tv.setText(index + "/" + dataCount);
		play();
	}

	@Override
	protected void onDestroy() {
		if (playManager.isPlaying()) {
			playManager.stop();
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
		// Each press steps one word and plays it.
		case R.id.prev_btn:
			previous();
			play();
			break;
		case R.id.next_btn:
			next();
			play();

			break;
		case R.id.comp_btn:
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
		// data is null when parsing failed early, and then nothing plays.
		if (data == null) {
			return;
		}
		prev_play.setVisibility(View.GONE);
		prev_pause.setVisibility(View.VISIBLE);

		String realurl = CommonUrl.getStudyFileUrl(getApplicationContext())
				+ data.get(dataIndex).getUrl();

		// Same clip as before, so it resumes without loading; a new address is loaded and gets
		// fresh listeners.
		if (preUrl.equals(realurl)) { // 是一样的
			isPlay = true;
			playManager.play();
		} else {
			preUrl = realurl;
			isPlay = false;
			playManager.playUrl(realurl);
			playManager.play();

			playManager.setOnCompletion(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isPlay) {
						prev_play.setVisibility(View.VISIBLE);
						prev_pause.setVisibility(View.GONE);
						isPlay = false;
					}
				}
			});

			playManager.setOnPrepared(new OnPreparedListener() {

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
		if (playManager.isPlaying()) {
			playManager.stop();
		}
		intent = new Intent(this, JudgeFreeDictation.class);
		intent.putExtra("result", result);
		intent.putExtra("freeTitle", freeTitle);
		startActivity(intent);
		finish();
	}

	/**
	 * 下一个单词
	 */
	private void next() {
		if (playManager.isPlaying()) {
			playManager.stop();
		}
		// Stepping from 2 to 3 of 3 shows finish and hides next; otherwise the play button is
		// reset for the new word.
		index = index + 1;
		if (index.equals(dataCount)) {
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
		// Keeps dataIndex equal to index - 1 so data.get(dataIndex) is the shown word.
		dataIndex = dataIndex + 1;
		play_tv.setText(index + "/" + dataCount);
		setData();
	}

	/**
	 * 上一个
	 */
	private void previous() {

		if (playManager.isPlaying()) {
			playManager.stop();
		}
		// Back on the first word, previous is hidden; finish is hidden after any backward step.
		index = index - 1;
		if (index == 1) {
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
		dataIndex = dataIndex - 1;
		play_tv.setText(index + "/" + dataCount);
		setData();
	}

	/**
	 * 填充当前单词的音标视图 每段音标占一个子视图，横向排列
	 */
	private void setData() {

		// A phonetic such as "ab cd" gives two pieces, each in its own word_group_item placed side
		// by side; old children are cleared first.
		if (data != null) {
			String[] phonticSubString = data.get(dataIndex).getWordPhonetic()
					.split(" ");

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			words_group_layout.removeAllViews();
			if (phonticSubString == null) {
				return;
			}
			int len = phonticSubString.length;

			if (len == 0) {
				return;
			}
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < len; i++) {
				View rowView = mInflater.inflate(R.layout.word_group_item, null);
				rowView.setPadding(0, 0, 0, 0);
				TextView play_word_txt = (TextView) rowView
						.findViewById(R.id.play_word_txt);
				play_word_txt.setText(phonticSubString[i]);
				linear.addView(rowView);
			}
			words_group_layout.addView(linear);
		}

	}

}
