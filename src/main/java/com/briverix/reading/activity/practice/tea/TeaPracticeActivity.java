/*
 * Serves as the teacher's practice home screen: it shows a badge with the number of reported works
 * and opens the make-work, check-work, group-management and report-list screens. The layout and
 * the toolbar's back action are set up once in onCreate. The badge count is requested again on
 * every onResume, so it reflects changes made in screens opened from here. The four launcher
 * methods are public and take a View, the signature Android uses for click handlers named in a
 * layout's onClick attribute, and each starts its screen with no extras.
 */
package com.briverix.reading.activity.practice.tea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.check.CheckWorkActivity;
import com.briverix.reading.activity.practice.tea.check.bean.WarningNumJBean;
import com.briverix.reading.activity.practice.tea.group.GroupManageActivity;
import com.briverix.reading.activity.practice.tea.make.MakeWorkActivity;
import com.briverix.reading.activity.practice.tea.report.CheckReportActivity;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 教师练习模块首页
 */

public class TeaPracticeActivity extends AppCompatActivity {

    /**
     * Badge for the reported-work count; it is hidden when the server reports "0" and otherwise
     * shows the count as text.
     */
    private TextView warningNumTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_practice);
        // initView must run after setContentView, because findViewById only finds views once the
        // layout is set.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the badge each time the user comes back
        // from another screen.
        getWarningNum();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        warningNumTxt = (TextView) findViewById(R.id.warning_num_txt);
    }

    /**
     * 获取举报作业数量
     */
    private void getWarningNum(){
        String url = APIUtils.getPracticeReportWorkNumTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // The count is requested for the signed-in person, identified by the person id that
        // CommonUtil stores.
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("举报作业数量-----"+result);
                WarningNumJBean warningNumJBean = JsonUtils.jsonToJavaBean(result, WarningNumJBean.class);
                // Only code "200" counts as success; any other code shows the server's msg in a
                // red alert and leaves the badge as it was.
                if(TextUtils.equals("200",warningNumJBean.code)){
                    // Data is compared as a string: exactly "0" hides the badge, and any other
                    // value, such as "3", is shown unchanged.
                    if(TextUtils.equals("0",warningNumJBean.getData())){
                        warningNumTxt.setVisibility(View.GONE);
                    }else{
                        warningNumTxt.setVisibility(View.VISIBLE);
                        warningNumTxt.setText(warningNumJBean.getData());
                    }
                }else{
                    AlerterUtils.showAlerter(TeaPracticeActivity.this,warningNumJBean.msg,"",R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures show a generic server-error alert, and the badge keeps
                // its previous state.
                AlerterUtils.showAlerter(TeaPracticeActivity.this,"服务器错误","",R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 制作作业
     * @param v
     */
    public void makeWork(View v){
        startActivity(new Intent(this,MakeWorkActivity.class));
    }

    /**
     * 检查作业
     * @param v
     */
    public void checkWork(View v){
        startActivity(new Intent(this,CheckWorkActivity.class));
    }

    /**
     * 小组管理
     * @param v
     */
    public void groupManage(View v){
        startActivity(new Intent(this,GroupManageActivity.class));
    }

    /**
     * 进入举报列表
     * @param v
     */
    public void warningList(View v){
        // Opens the report list whose size the badge shows.
        startActivity(new Intent(this,CheckReportActivity.class));
    }

}
