/*
 * Shows a centered popup that streams one audio path and lets the user pause, resume and seek it.
 * playMP3 builds the popup, shows it, creates the shared Player that the click, seek and dismiss
 * listeners all use, then runs the blocking prepare on a new thread. init must come first, since
 * the inflater and the display metrics come from the stored activity.
 */
package com.briverix.reading.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briverix.reading.R;

public class PlayMp3Utils {
    private Activity activity;
    private View parent;
    private static PlayMp3Utils mp3Utils;
    private Player playerSeebar;

    /**
     * Makes a new object on each call and stores it statically; init returns that stored object,
     * not its receiver.
     */
    public static PlayMp3Utils getInstance() {
        mp3Utils = new PlayMp3Utils();
        return mp3Utils;
    }

    public PlayMp3Utils() {
        super();
    }

    public PlayMp3Utils init(Activity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
        return mp3Utils;
    }

    /**
     * Must run on the UI thread, since it shows the popup and the Player built here binds its
     * Handler to the calling thread.
     */
    public void playMP3(final String path) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.play_online_popup, null);

        SeekBar skbProgress = (SeekBar) view.findViewById(R.id.music_progress);
        final Button play_popup_playing = (Button) view.findViewById(R.id.play_popup_playing);
        final TextView play_time_left = (TextView) view.findViewById(R.id.play_time_left);
        final TextView play_time_right = (TextView) view.findViewById(R.id.play_time_right);
        ImageView indicatorImageView = (ImageView) view.findViewById(R.id.loading);
        // ----------加载图片--------------
        // 要使用帧动画
        Animation indicatorAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.refresh_button_rotation);
        indicatorAnimation.setDuration(500);

        indicatorAnimation.setInterpolator(new Interpolator() {
            private final int frameCount = 10;
            @Override
            public float getInterpolation(float input) {
                // Snaps progress to tenths, e.g. input 0.37 gives 0.3, so the 500 ms spin moves in
                // ten 50 ms jumps.
                return (float)Math.floor(input*frameCount)/frameCount;
            }
        });
        indicatorImageView.startAnimation(indicatorAnimation);
        play_popup_playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current state; the button background changes along with it.
                if (playerSeebar.isPlaying()) {
                    playerSeebar.pause();
                    play_popup_playing.setBackgroundResource(R.mipmap.poup_play);
                } else {
                    playerSeebar.play();
                    play_popup_playing.setBackgroundResource(R.mipmap.poup_paues);
                }
            }
        });
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow获取焦点，这样可以响应back按键
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stopping releases the MediaPlayer and cancels its timer; clearing the field
                // makes this run once per player.
                if (playerSeebar != null) {
                    playerSeebar.stop();
                    playerSeebar = null;
                }
            }
        });
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.poup_back));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        float displayDensity = getDisplayDensity() ;
        // Converts 300 by 170 density-independent units to pixels, e.g. density 2.0 gives 600 by
        // 340.
        int popViewWidth = (int) (displayDensity * 300);
        int popViewHeight = (int) (displayDensity *170);
        
        popupWindow.setWidth(popViewWidth);
        popupWindow.setHeight(popViewHeight);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        playerSeebar = new Player(skbProgress, popupWindow, indicatorImageView, play_time_left, play_time_right, indicatorAnimation);
        // prepare() in playUrl blocks until the stream is ready, so it runs off the UI thread;
        // onPrepared then starts playback.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                playerSeebar.playUrl(path);
            }
        }).start();
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar mseekBar, int progress, boolean fromUser) {
            // Converts bar units to milliseconds, e.g. progress 50 of max 100 on a 200000 ms track
            // gives 100000. It also fires on the Player's own setProgress calls, so the value
            // follows playback between drags.
            this.progress = progress * playerSeebar.mediaPlayer.getDuration() / mseekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Seeks only when the finger lifts, to the last value from onProgressChanged.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            playerSeebar.mediaPlayer.seekTo(progress);
        }

    }
    /* 获取屏幕分辨率比率 */
    public float getDisplayDensity() {
        // density is the pixel scale of one density-independent unit on the default display.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        return density;
    }
}
