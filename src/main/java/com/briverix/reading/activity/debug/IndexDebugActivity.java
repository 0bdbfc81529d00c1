/*
 * Shows the debug entry screen: a switch bound to the stored master debug flag and a button that
 * opens the URL override screen. The switch takes its state from CommonDebugUtil on creation and
 * writes each change straight back to it.
 */
package com.briverix.reading.activity.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.briverix.reading.R;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;

public class IndexDebugActivity extends Activity implements View.OnClickListener {
    private Switch debugSwitch;
    private Button urlSettingBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
    }

    private void initView() {
        debugSwitch=(Switch)findViewById(R.id.debug_switch);
        //默认为关闭的，需要用户手动去切换
        debugSwitch.setChecked(CommonDebugUtil.getDebugOpen(getApplicationContext()));

        urlSettingBtn=(Button)findViewById(R.id.debug_url_setting_btn);
        urlSettingBtn.setOnClickListener(this);

        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("---debug_switch---"+isChecked);
                // Each toggle is persisted at once, so this screen has nothing else to save.
                CommonDebugUtil.setDebugOpen(isChecked,getApplicationContext());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.debug_url_setting_btn){
            startActivity(new Intent(this,UrlSettingDebugActivity.class));
        }
    }
}
