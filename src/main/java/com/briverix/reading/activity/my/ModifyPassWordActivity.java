/*
 * Lets the user set a new password. The save button runs checkData, and only when both entries are
 * non-empty and identical does goSave post the encrypted password with the person id. A server
 * code of "01" stores the entered password in shared preferences and closes the screen. Any other
 * code shows a message looked up from string resources by that code. Tapping the left text view
 * simply closes the screen.
 */
package com.briverix.reading.activity.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.briverix.reading.R;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.EncryptUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyPassWordActivity extends Activity {
    private EditText modifyPwEdit;
    private EditText modifyPw2Edit;
    private TextView modifyLeftTxt;
    private Button modifySaveBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pass_word);
        initView();
    }
    private void initView(){
          modifyPwEdit=(EditText)findViewById(R.id.modify_pw_edit);
          modifyPw2Edit=(EditText)findViewById(R.id.modify_pw2_edit);
        modifyLeftTxt=(TextView)findViewById(R.id.modify_left_txt);
        modifyLeftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modifySaveBtn=(Button)findViewById(R.id.modify_save_btn);
        modifySaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }
    private void savePassword(){
       if(checkData()){
           goSave();
       }
    }
    /**
     * Returns false, after a centered toast, when either field is empty or the two differ;
     * TextUtils.equals compares the characters of the two editables, so "abc" against "abc" passes
     * while "abc" against "abd" is rejected.
     */
    private boolean checkData(){
       boolean result=false;
       if(TextUtils.isEmpty(modifyPwEdit.getText())||TextUtils.isEmpty(modifyPw2Edit.getText())){
           Toast toast = Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0, 0);
           toast.show();
           return result;
       }
       if(!TextUtils.equals(modifyPwEdit.getText(),modifyPw2Edit.getText())){
           Toast toast = Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0, 0);
           toast.show();
           return result;
       }
       result=true;
       return  result;
    }
    private void goSave(){
        // The progress dialog can be dismissed with back but not by touching outside it; onSuccess
        // and onError both dismiss it.
        final ProgressDialog programDialog=new ProgressDialog(this);
        programDialog.setMessage("正在修改密码......");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url= CommonUrl.getIceBaseUrl(getApplicationContext())+"/xkcc/compelEditPassWord";
        System.out.println("--修改密码-----"+url);
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // Only the encrypted form is sent; the preference write on success keeps the text as
        // typed.
        params.addBodyParameter("passWord", EncryptUtil.encryptPassword(modifyPwEdit.getText().toString()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                System.out.println("result----"+result);
                Gson gson=new Gson();
                CommonBean bean=gson.fromJson(result,CommonBean.class);
                if(TextUtils.equals("01",bean.code)){
                    //成功
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(getApplicationContext()).edit();
                    editor.putString(getResources().getString(R.string.shared_key_password), modifyPwEdit.getText().toString());
                    // commit writes synchronously, so the stored password is updated before
                    // finish() runs.
                    editor.commit();
                    Toast.makeText(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    //失败信息
                    int resId=getResources().getIdentifier("c"+bean.code, "string",getPackageName());
                    if(resId!=0){
                        Toast.makeText(getApplicationContext(),resId,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(),"修改失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                programDialog.dismiss();
                // Request failures land here; the dialog is closed and a server-error toast shown,
                // leaving the screen open so the user can retry.
                Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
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
