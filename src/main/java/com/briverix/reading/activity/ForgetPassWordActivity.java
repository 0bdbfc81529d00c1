/*
 * Lets a user reset a forgotten password in three server steps. It looks up the phone number and
 * person type stored for the login name, sends a verification code to that phone, and posts the
 * code with the other fields to reset the password. Saved login and user names are filled in at
 * start, and a saved login name starts the lookup at once. personType is filled only by a
 * successful lookup and is then sent with both later requests, so the lookup must succeed first
 * for them to carry a person type. One 60-second CountDownTimer, built in onCreate, locks the
 * get-code button while a code is pending and is ended early when the code request fails.
 */
package com.briverix.reading.activity;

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

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPassWordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText resetLoginNameEdit;
    private EditText resetLoginPhoneEdit;
    private TextView resetGetPhoneCodeTxt;
    private EditText resetPhoneCodeEdit;
    private EditText resetStudentNameEdit;
    private TextView resetPasswordTxt;
    /**
     * Built once in onCreate and started on each accepted get-code tap; onFinish is also called
     * directly to restore the button.
     */
    private CountDownTimer countDownTimer;
    /**
     * Assigned only by a successful phone lookup and stays null until then.
     */
    private String personType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        initView();
        // Built before any tap can reach onClick, which calls start() on it; 60000 ms with
        // one-second ticks locks the button for a minute.
        setCountDownTimer(60000);
        // Fills in the saved login name, which also starts a phone lookup, and then attaches the
        // focus listener.
        setLoginName();
        setUserName();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPassWordActivity.this.finish();
            }
        });
        resetLoginNameEdit = findViewById(R.id.reset_login_name_edit);
        resetLoginPhoneEdit = findViewById(R.id.reset_login_phone_edit);
        resetGetPhoneCodeTxt = findViewById(R.id.reset_get_phone_code_txt);
        // Both clickable views share this activity's onClick, which dispatches on the view id.
        resetGetPhoneCodeTxt.setOnClickListener(this);
        resetPhoneCodeEdit = findViewById(R.id.reset_phone_code_edit);
        resetStudentNameEdit = findViewById(R.id.reset_student_name_edit);
        resetPasswordTxt = findViewById(R.id.reset_password_txt);
        resetPasswordTxt.setOnClickListener(this);
    }

    /**
     * 登录名输入框失去焦点监听
     */
    private void setLoginNameFocusListener() {
        resetLoginNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus leaves the field, so every focus loss with text present
                // runs the phone lookup again.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(resetLoginNameEdit.getText())) {
                        AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入登录名", "", R.color.red);
                    } else {
                        getPhoneByLoginName();
                    }
                }
            }
        });
    }

    /**
     * 设置已保存的登录名
     */
    private void setLoginName() {
        String loginName = CommonUtil.getLoginName(getApplicationContext());
        // An empty or missing saved name skips the lookup, but the focus listener is still
        // attached below either way.
        if (!TextUtils.isEmpty(loginName)) {
            resetLoginNameEdit.setText(loginName);
            getPhoneByLoginName();
        }
        setLoginNameFocusListener();
    }

    /**
     * 设置登录用户的姓名
     */
    private void setUserName() {
        String userName = CommonUtil.getUserName(getApplicationContext());
        if (!TextUtils.isEmpty(userName)) {
            resetStudentNameEdit.setText(userName);
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        String phoneCode = APIUtils.getPhoneCode(getApplicationContext());
        RequestParams params = new RequestParams(phoneCode);
        // The empty-string prefix turns the field's text into a String; an empty field sends an
        // empty string.
        params.addBodyParameter("userName", "" + resetLoginNameEdit.getText());
        params.addBodyParameter("telephone", "" + resetLoginPhoneEdit.getText());
        // Taken from the last successful phone lookup.
        params.addBodyParameter("personType", personType);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取验证码-------" + result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // Any code other than "200" counts as failure. CountDownTimer.cancel does not run
                // onFinish, so onFinish is called by hand to make the button clickable again.
                if (!TextUtils.equals("200", commonBean.code)) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or parse error unlocks the button the same way before alerting.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                AlerterUtils.showAlerter(ForgetPassWordActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        String resetPassword = APIUtils.getResetPassword(getApplicationContext());
        RequestParams params = new RequestParams(resetPassword);
        params.addBodyParameter("userName", "" + resetLoginNameEdit.getText());
        params.addBodyParameter("telephone", "" + resetLoginPhoneEdit.getText());
        params.addBodyParameter("code", "" + resetPhoneCodeEdit.getText());
        params.addBodyParameter("personType", personType);
        // The name field is sent with the login name, phone and code; all four were checked
        // non-empty in onClick.
        params.addBodyParameter("name", "" + resetStudentNameEdit.getText());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("重置密码-------" + result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                // On success a dialog that cannot be dismissed by back or outside taps is shown;
                // only its button closes it, and that also finishes this screen.
                if (TextUtils.equals("200", commonBean.code)) {
                    new AlertDialog.Builder(ForgetPassWordActivity.this).setCancelable(false)
                            .setMessage("密码已被重置为123456").setTitle("提示").setPositiveButton("关闭", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForgetPassWordActivity.this.finish();
                        }
                    }).show();
                } else {
                    // On failure the server's message is shown and the entered fields stay as they
                    // are.
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ForgetPassWordActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 设置倒计时
     */
    private void setCountDownTimer(long millisInFuture) {
        // Ticks every 1000 ms so the label updates once a second.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 45600 ms left shows as 45.
                resetGetPhoneCodeTxt.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // Restores the label, clickability and white text that onClick changed when the
                // countdown began.
                resetGetPhoneCodeTxt.setText("获取验证码");
                resetGetPhoneCodeTxt.setClickable(true);
                resetGetPhoneCodeTxt.setTextColor(getResources().getColor(R.color.white));
            }
        };
    }

    /**
     * 根据登录名获取手机号
     */
    private void getPhoneByLoginName() {
        String phoneByLoginName = APIUtils.getPhoneByLoginName(getApplicationContext());
        RequestParams params = new RequestParams(phoneByLoginName);
        params.addBodyParameter("userName", "" + resetLoginNameEdit.getText());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("获取手机号-------" + result);
                PhoneInfoBean phoneInfoBean = JsonUtils.jsonToJavaBean(result, PhoneInfoBean.class);
                // On "200" the phone field is overwritten with the stored number and the person
                // type is kept for the next two requests.
                if (TextUtils.equals("200", phoneInfoBean.code)) {
                    resetLoginPhoneEdit.setText(phoneInfoBean.getPhone());
                    personType = phoneInfoBean.getPersonType();
                } else {
                    // On any other code only an alert is shown; the phone field and personType
                    // keep their earlier values.
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, phoneInfoBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ForgetPassWordActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not update views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_get_phone_code_txt:
                // Checks run in order: empty phone, then a length other than 11 characters (a
                // 10-character entry is rejected), then an empty login name.
                String s = "" + resetLoginPhoneEdit.getText();
                if (TextUtils.isEmpty(s)) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入手机号", "", R.color.red);
                } else if (s.length() != 11) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入11位手机号", "", R.color.red);
                } else if (TextUtils.isEmpty(resetLoginNameEdit.getText())) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入登录名", "", R.color.red);
                } else {
                    // The timer starts and the button is disabled before the request goes out, so
                    // further taps do nothing until onFinish runs.
                    countDownTimer.start();
                    resetGetPhoneCodeTxt.setClickable(false);
                    resetGetPhoneCodeTxt.setTextColor(getResources().getColor(R.color.content_light_light));
                    getPhoneCode();
                }
                break;
            case R.id.reset_password_txt:
                // The reset checks only that each field is non-empty; the phone length is not
                // checked again here.
                if (TextUtils.isEmpty(resetLoginPhoneEdit.getText())) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入手机号", "", R.color.red);
                } else if (TextUtils.isEmpty(resetLoginNameEdit.getText())) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输登录名", "", R.color.red);
                } else if (TextUtils.isEmpty(resetPhoneCodeEdit.getText())) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输验证码", "", R.color.red);
                } else if (TextUtils.isEmpty(resetStudentNameEdit.getText())) {
                    AlerterUtils.showAlerter(ForgetPassWordActivity.this, "请输入姓名", "", R.color.red);
                } else {
                    resetPassword();
                }
                break;
        }
    }
}
