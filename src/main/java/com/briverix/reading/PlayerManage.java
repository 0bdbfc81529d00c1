/*
 * Wraps one shared MediaPlayer that streams audio from a URL and keeps a SeekBar in step with it.
 * The first getInstance call builds the player and starts a one-second timer. The timer thread
 * posts to a Handler, which moves the bar on the thread that created the instance. Callers
 * register the prepared and completion listeners, then call playUrl. Because preparation runs
 * asynchronously, playback starts only when play is called after preparation finishes.
 */
package com.briverix.reading;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerManage implements MediaPlayer.OnBufferingUpdateListener {
	public static MediaPlayer mediaPlayer;
	private static PlayerManage playManager = null;
	private SeekBar skbProgress;

	private PlayerManage(SeekBar obj) {
		skbProgress = obj;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		// Polls at once and then every 1000 ms for the life of the object; the task does nothing
		// while the player is idle.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Later calls return the first instance and ignore their SeekBar argument.
	 */
	public static PlayerManage getInstance(SeekBar obj) {
		if (playManager == null) {
			playManager = new PlayerManage(obj);
		}
		return playManager;
	}

	public void play() {
		mediaPlayer.start();
	}

	public void playUrl(String videoUrl) {
		try {
			// reset puts the player back in the idle state that setDataSource requires, so one
			// instance can switch between URLs.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl); // 设置数据源
			mediaPlayer.prepareAsync();// 异步准备，不阻塞主线程
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	private Timer mTimer = new Timer();
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (skbProgress != null && mediaPlayer.isPlaying()
					&& !skbProgress.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = mediaPlayer.getCurrentPosition();// 当前播放进度
			int duration = mediaPlayer.getDuration();// 总进度

			if (duration > 0 && skbProgress != null) {
				// Scales the position to the bar's range. For example, max 100, position 30000 ms
				// and duration 120000 ms give 25. A zero or unknown duration is skipped by the
				// guard above.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};

	public void setOnCompletion(
			MediaPlayer.OnCompletionListener onCompletionListener) {
		mediaPlayer.setOnCompletionListener(onCompletionListener);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (skbProgress != null) {
			// percent is the buffered share and is set as secondary progress without scaling to
			// getMax.
			skbProgress.setSecondaryProgress(percent);
			int duration = mediaPlayer.getDuration();
			int currentProgress = duration > 0 ? skbProgress.getMax()
					* mediaPlayer.getCurrentPosition()
					/ duration : 0;
			Log.e(currentProgress + "% play", percent + "% buffer");
		}

	}

	public void setOnPrepared(MediaPlayer.OnPreparedListener onPreparedListener) {
		mediaPlayer.setOnPreparedListener(onPreparedListener);
	}

}
