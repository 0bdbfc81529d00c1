/*
 * Changes the phone number bound to the logged-in account in three server steps. On creation it
 * fetches the current number to show in the old-phone field. The get-code button requests a
 * verification code for the newly entered number, and the submit button sends the new number with
 * that code. A 60-second CountDownTimer, created before the views, disables and relabels the
 * get-code button while a code is pending, and getPhoneCode ends it early when the request fails.
 * Every response is judged by a code of "200"; other codes show the server's msg through
 * AlerterUtils.
 */
package com.briverix.reading.activity.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.bean.PhoneInfoBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView modifyOldPhoneTxt;
    private EditText modifyOldPhoneEdit;
    private TextView modifyLoginPhoneTxt;
    private EditText modifyLoginPhoneEdit;
    private TextView modifyGetPhoneCodeTxt;
    private TextView modifyPhoneCodeTxt;
    private EditText modifyPhoneCodeEdit;
    private TextView modifyPhoneTxt;
    /**
     * Built once in onCreate by setCountDownTimer and reused for each code request; cancel plus a
     * manual onFinish resets the button.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        // The timer only touches modifyGetPhoneCodeTxt when it ticks or finishes, which cannot
        // happen before a click, by which time initView has assigned that view.
        setCountDownTimer(60000);
        // The request is sent before initView, but its callback, which writes to the old-phone
        // views, arrives asynchronously after onCreate has assigned them.
        getPhoneByLoginName();
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        modifyOldPhoneTxt = (TextView) findViewById(R.id.modify_old_phone_txt);
        modifyOldPhoneEdit = (EditText) findViewById(R.id.modify_old_phone_edit);
        modifyLoginPhoneTxt = (TextView) findViewById(R.id.modify_login_phone_txt);
        modifyLoginPhoneEdit = (EditText) findViewById(R.id.modify_login_phone_edit);
        modifyGetPhoneCodeTxt = (TextView) findViewById(R.id.modify_get_phone_code_txt);
        modifyGetPhoneCodeTxt.setOnClickListener(this);
        modifyPhoneCodeTxt = (TextView) findViewById(R.id.modify_phone_code_txt);
        modifyPhoneCodeEdit = (EditText) findViewById(R.id.modify_phone_code_edit);
        modifyPhoneTxt = (TextView) findViewById(R.id.modify_phone_txt);
        modifyPhoneTxt.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_get_phone_code_txt:
                // An empty phone field leaves the timer and button untouched; otherwise the button
                // is disabled and greyed before the request goes out, so repeated taps during the
                // countdown do nothing.
                if(TextUtils.isEmpty(modifyLoginPhoneEdit.getText())){
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, "请输入手机号码", "" , R.color.red);
                }else {
                    //开始倒计时
                    countDownTimer.start();
                    modifyGetPhoneCodeTxt.setClickable(false);
                    modifyGetPhoneCodeTxt.setTextColor(getResources().getColor(R.color.content_light_light));
                    getPhoneCode();
                }
                break;
            case R.id.modify_phone_txt:
                // Both the new phone and the code must be non-empty before resetPhone runs; the
                // phone is checked first, so with both empty only the phone prompt shows.
                if(TextUtils.isEmpty(modifyLoginPhoneEdit.getText())){
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, "请输入手机号码", "" , R.color.red);
                }else if(TextUtils.isEmpty(modifyPhoneCodeEdit.getText())){
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, "请输入验证码", "" , R.color.red);
                }else {
                    //再次改变手机号码
                    resetPhone();
                }
                break;
        }
    }

    //得到手机号
    private void getPhoneByLoginName() {
        String url = APIUtils.getPhoneByLoginName(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userName", CommonUtil.getLoginName(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取手机号-------" + result);
                PhoneInfoBean bean = JsonUtils.jsonToJavaBean(result, PhoneInfoBean.class);
                // With code "200", an empty phone hides the old-phone label and field using
                // INVISIBLE, which keeps their space in the layout; a non-empty one is shown in
                // the field.
                if (TextUtils.equals("200", bean.code)) {
                    if (TextUtils.isEmpty(bean.getPhone())) {
                        modifyOldPhoneEdit.setVisibility(View.INVISIBLE);
                        modifyOldPhoneTxt.setVisibility(View.INVISIBLE);
                    } else {
                        modifyOldPhoneEdit.setText(bean.getPhone());
                    }
                } else {
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ModifyPhoneActivity.this, "服务器错误", "" , R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //重新设置手机号码
    private void resetPhone() {
        String url = APIUtils.setNewPhone(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userName", CommonUtil.getLoginName(getApplicationContext()));
        // "" + getText() turns the editable into its current String, so the body sends exactly
        // what is typed.
        params.addBodyParameter("telephone", "" + modifyLoginPhoneEdit.getText());
        params.addBodyParameter("code", "" + modifyPhoneCodeEdit.getText());
        // personType comes from the stored user type and is also sent with the code request in
        // getPhoneCode.
        params.addBodyParameter("personType", CommonUtil.getUserType(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("修改手机号-------" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    // 页面已关闭时不能再显示对话框
                    if (isFinishing()) {
                        return;
                    }
                    // The dialog cannot be cancelled, so the only way out is the 关闭 button, which
                    // dismisses it and finishes this activity.
                    new AlertDialog.Builder(ModifyPhoneActivity.this).setCancelable(false).setMessage("修改成功").setTitle("提示")
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                } else {
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, bean.msg, "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ModifyPhoneActivity.this, "服务器错误", "" , R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设置验证码倒计时
    private void setCountDownTimer(long millisInFuture) {
        //参数1为总时长，参数2为间隔时间
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            // With 60000 ms and a 1000 ms interval the label updates about once a second; onTick
            // shows whole seconds by integer division, so 45800 ms left reads 重新获取(45).
            @Override
            public void onTick(long millisUntilFinished) {
                //计时开始
                modifyGetPhoneCodeTxt.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
            }
            // onFinish restores the label, clickability and white text, undoing what the get-code
            // click changed; getPhoneCode also calls it directly.
            @Override
            public void onFinish() {
                //计时结束
                modifyGetPhoneCodeTxt.setText("获取验证码");
                modifyGetPhoneCodeTxt.setClickable(true);
                modifyGetPhoneCodeTxt.setTextColor(getResources().getColor(R.color.white));
            }
        };
    }

    //获取手机验证码
    private void getPhoneCode() {
        String url = APIUtils.getPhoneCodeForModify(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userName", CommonUtil.getLoginName(getApplicationContext()));
        params.addBodyParameter("telephone", "" + modifyLoginPhoneEdit.getText());
        params.addBodyParameter("personType", CommonUtil.getUserType(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取验证码---修改手机----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // Only a non-"200" reply needs handling here: on success the countdown keeps
                // running, and on failure the timer is stopped.
                if (!TextUtils.equals("200", bean.code)) {
                    // cancel does not invoke onFinish, so it is called by hand to re-enable the
                    // button at once instead of after the remaining seconds.
                    countDownTimer.cancel();//本次倒计时结束
                    countDownTimer.onFinish();
                    AlerterUtils.showAlerter(ModifyPhoneActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same reset as a rejected code: stop the timer, restore the button, then report
                // the server error.
                countDownTimer.cancel();//本次倒计时结束
                countDownTimer.onFinish();
                AlerterUtils.showAlerter(ModifyPhoneActivity.this, "服务器错误", "" , R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
