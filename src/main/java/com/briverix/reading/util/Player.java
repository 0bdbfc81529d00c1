/*
 * Wraps one MediaPlayer and keeps a seek bar, two time labels and a loading spinner in step with
 * it. Every 900 ms a Timer thread, while audio plays and the bar is not held, posts to a Handler
 * on the constructing thread, which reads position and duration and updates the views. The
 * MediaPlayer callbacks start playback once prepared, show the spinner while playback outruns
 * buffering, and dismiss the popup near the end. After stop() the object cannot play again.
 */
package com.briverix.reading.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener {
    public MediaPlayer mediaPlayer; // 媒体播放器
    private SeekBar seekBar; // 拖动条
    private Timer mTimer = new Timer(); // 计时器
    private PopupWindow popWin;

    private ImageView indicatorImageView;
    private Animation indicatorAnimation;
    private String currentTime = "";
    private TextView play_time_left, play_time_right;

    public Player(SeekBar seekBar, PopupWindow popWin, ImageView indicatorImageView, TextView play_time_left, TextView play_time_right, Animation indicatorAnimation) {
        this.seekBar = seekBar;
        this.popWin = popWin;
        this.indicatorImageView = indicatorImageView;
        this.play_time_left = play_time_left;
        this.play_time_right = play_time_right;
        this.indicatorAnimation = indicatorAnimation;
        // 注册缓冲、准备完成和播放完成的监听
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fires at once, then every 900 ms; timerTask and handler are field initializers, so they
        // exist before this body runs.
        mTimer.schedule(timerTask, 0, 900);
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Copied once so the null check and the calls below see one object even if stop()
            // clears the field.
            MediaPlayer player = mediaPlayer;
            if (player == null)
                return;
            try {
                // Skipping ticks while the bar is pressed keeps the thumb from moving under the
                // user's finger.
                if (player.isPlaying() && seekBar.isPressed() == false) {
                    handler.sendEmptyMessage(0); // 发送消息
                }
            } catch (IllegalStateException e) {
                // Player was released by stop() meanwhile; skip this tick.
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread building the Player, so view
     * updates run there, not on the timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            // mediaPlayer.getCurrentPosition() 获取当前的毫秒。
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Scales milliseconds to bar units, e.g. max 100, position 45000 and duration
                // 180000 give 25.
                long pos = seekBar.getMax() * position / duration;
                // 设置拖动条滚动的位置
                seekBar.setProgress((int) pos);
                // 获取音乐总时长
                currentTime = getTimeFromInt(duration/1000);
                // 获取已经播放的时间:
                play_time_left.setText(getTimeFromInt(position/1000));
                // 获取总时长
                play_time_right.setText(currentTime);
            }
        }
    };

    public void play() {
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Blocks in prepare(), so callers run it off the UI thread; failures are only printed, leaving
     * the spinner running.
     */
    public void playUrl(String videoUrl) {
        System.out.println("playUrl-------" + videoUrl);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);// 设置数据源
            mediaPlayer.prepare(); // 准备播放（同步）
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats whole seconds as m:ss, e.g. 185 gives 3:05 and 600 gives 10:00.
     */
    public String getTimeFromInt(int time) {
          int minute = time / 60;    
          time = time % 60;    
          int second = time; 
        return  minute + ":"
                + (second < 10 ? "0" + second : "" + second);
    }

    // 暂停
    public void pause() {
        mediaPlayer.pause();
    }

    // 停止
    public void stop() {
        // Nulling the field after release makes timer ticks and handler messages return early;
        // play, pause and isPlaying then throw NullPointerException.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mTimer.cancel(); // 完全取消
            mediaPlayer.release();// 释放资源，之后不能再使用这个播放器，只有在重新new一次才可以
            mediaPlayer = null;
        }

    }

    // 重写接口的方法 setOnPreparedListener
    @Override
    public void onPrepared(MediaPlayer player) {
        indicatorImageView.setVisibility(View.INVISIBLE);
        indicatorImageView.clearAnimation();
        player.start();
    }

    // 重写接口的方法 setOnCompletionListener
    @Override
    public void onCompletion(MediaPlayer player) {
        int durationTime = player.getDuration();
        if (durationTime > 0) {
            int mCurrentPosition = player.getCurrentPosition();
            long pos = seekBar.getMax() * mCurrentPosition / durationTime;
            // With a bar max of 100 this treats completion at 98 percent or later as the end;
            // dismissing the popup runs the dismiss listener in PlayMp3Utils, which calls stop().
            if (pos >= 98) {
                mTimer.cancel(); // 完全取消
                popWin.dismiss();
            }
        }
    }

    // 重写接口的方法 setOnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(percent);
        int currentProgress = seekBar.getProgress();

        // 播放进度超过缓冲进度时显示加载动画
        if (currentProgress > percent && currentProgress < 100) {
            indicatorImageView.setVisibility(View.VISIBLE);
            indicatorImageView.startAnimation(indicatorAnimation);
        } else {
            indicatorImageView.setVisibility(View.INVISIBLE);
            indicatorImageView.clearAnimation();
        }
    }
}
