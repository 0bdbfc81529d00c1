package com.briverix.reading.activity.checkOnWork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;

/**
 * Sign-in screen opened from the portal pages. Extras: "requestType" ("90010" face sign-in for a
 * subject, "90011" sign-in by scanning a code), and for face sign-in "subjectId" and "type".
 * Confirming hands back RESULT_OK, upon which the page reloads; leaving hands back
 * RESULT_CANCELED.
 */
public class CheckOnWorkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_on_work);
		String requestType = getIntent().getStringExtra("requestType");
		TextView title = (TextView) findViewById(R.id.check_on_work_title);
		TextView info = (TextView) findViewById(R.id.check_on_work_info);
		if ("90010".equals(requestType)) {
			title.setText("面部识别签到");
			info.setText("签到项目：" + getIntent().getStringExtra("subjectId") + "  类型："
					+ getIntent().getStringExtra("type"));
		} else {
			title.setText("扫码签到");
			info.setText("");
		}
		findViewById(R.id.check_on_work_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.check_on_work_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
