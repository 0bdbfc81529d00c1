/*
 * Screen for listening work that closes when the toolbar's navigation icon is tapped. From here it
 * opens either TeaMakeWorkActivity or OtherWebViewActivity showing the listen/tea/list page.
 * makeWork and checkWork have the public method signature with a single View parameter that
 * android:onClick attributes in a layout require.
 */
package com.briverix.reading.activity.hearing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.webView.OtherWebViewActivity;

public class HearingHelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearing_helper);
        initView();
    }

    private void initView() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void makeWork(View view) {
        startActivity(new Intent(HearingHelperActivity.this, TeaMakeWorkActivity.class));
    }

    public void checkWork(View view) {
        Intent intent = new Intent(HearingHelperActivity.this, OtherWebViewActivity.class);
        // The address is the study-practice base URL, then "/listen/tea/list?cId=0&personId=",
        // then the current person id; it is passed under the "url" extra.
        intent.putExtra("url", CommonUrl.getStudyPracticeUrl(getApplicationContext()) + "/"
                + "listen/tea/list?cId=0&personId=" + CommonUtil.getPersonId(getApplicationContext()));

        startActivity(intent);
    }
}
