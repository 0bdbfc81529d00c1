package com.briverix.reading;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ArithStartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arith_start);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_arith_start, menu);
		// Returning true makes the inflated menu show; false would keep it hidden.
		return true;
	}

}
