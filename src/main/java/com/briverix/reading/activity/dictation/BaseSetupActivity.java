/*
 * Base for paged screens: a subclass supplies showPre and showNext, and this activity calls them
 * from a horizontal swipe or from the next/pre click handlers, then plays the matching slide
 * animation. onCreate builds the GestureDetector and onTouchEvent feeds it, so touches rely on
 * onCreate having run first. onCreate also loads the shared preferences once into sp for
 * subclasses to read.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.config.CommonUtil;

/**
 * 该类使用说明：
 * 1、定义此类为父类;
 * 2、用Intent和startActivity进行跳转;
 */
public abstract class BaseSetupActivity extends Activity {
    private GestureDetector mGestureDetector;
    private Context context = this;
    /**
     * Set in onCreate, so it is null until a subclass's call to super.onCreate has run.
     */
    protected SharedPreferences sp;
 
    /**
     * 当子类继承父类的时候,必须重写此方法实现手势滑动的时候，把上一个页面的内容界面换进来
     */
    public abstract void showPre();
 
    /**
     * 当子类继承父类的时候,必须重写此方法实现手势滑动的时候，把下一个页面的内容界面换进来
     */
    public abstract void showNext();
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp= CommonUtil.getSharedPreferences(context.getApplicationContext());
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 监听手势滑动的具体情况
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
            		float velocityY) {
            	//判断手势的移动距离取决于偏移量
                if (Math.abs(e1.getRawY() - e2.getRawY()) > 100) {
                    // A fling that drifts more than 100 px vertically is rejected with a message
                    // and consumed, even if it also moved far sideways.
                    Toast.makeText(getApplicationContext(), "you con't be fling it for this method!", 
                    		Toast.LENGTH_SHORT).show();
                    return true;
                }
               
                // Start X minus end X above 200 px is a leftward swipe: going from 600 to 300
                // gives 300, so the next page is shown.
                if (e1.getRawX() - e2.getRawX() > 200) {
                    //显示下个界面
                	showNext();
                    //重写切换效果,向右滑进出
                    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                    return true;
                }
 
                // The mirror case: a rightward swipe of more than 200 px goes back a page.
                if (e2.getRawX() - e1.getRawX() > 200) {
                    //显示上个界面
                	showPre();
                   //重写切换效果，向左滑进出
                    overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                    return true;
                }
                // Shorter flings fall to the default handling, which does not consume the event.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
 
        });
    }
 
    /**
     * 触摸屏幕事件，XY坐标轴获取位置来执行手势结果
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer is ignored and the event still goes to the default handler; only
        // touches that no child view consumed arrive here.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    /**
     * 下一页
     */
    public void next(View view){
    	//显示下个界面
    	this.showNext();
        //重写切换效果,向右滑进出
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }
    
    /**
     * 上一页
     */
    public void pre(View view){
    	//显示上个界面
    	this.showPre();
        //重写切换效果,向左滑进出
        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
    }
    
    /**
     * 打开页面
     */
    public void openActivity(Class<?> clss){
    	// Calling finish() after starting the target keeps this page off the back stack, so Back
    	// does not return to it.
    	startActivity(new Intent(this,clss));
    	finish();
    }
}
