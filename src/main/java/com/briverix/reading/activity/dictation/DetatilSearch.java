/*
 * Shows a detail screen whose list rows come entirely from a DetatilAdapter built with nothing but
 * this activity's context. onCreate looks up the views and then sets fixed labels, leaving the
 * search title and the percentage blank. This order matters because initData writes to fields that
 * initView assigns. BackClick closes the screen, and its public signature with a View parameter is
 * the one a layout onClick attribute needs.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.adapter.DetatilAdapter;

public class DetatilSearch extends Activity {
	private Context context = this;
	private Button back;
	private ListView free_detatil_list;
	private TextView detatil_title, right, percent, search_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detatil_search_layout);
		//初始化控件
		initView();
		//初始化数据
		initData();
		//绑定adapter
		DetatilAdapter adapter = new DetatilAdapter(context);
		free_detatil_list.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		back.setText("back");
		search_title.setText("");
		detatil_title.setText("详细");
		right.setText("本次答题正确率:");
		// Left empty; nothing in this class fills in the percentage later.
		percent.setText("");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (Button) findViewById(R.id.detatil_search_back_button);
		search_title = (TextView) findViewById(R.id.search_title_textview);
		detatil_title = (TextView) findViewById(R.id.detatil_title_textview);
		percent = (TextView) findViewById(R.id.percent_right_txt);
		right = (TextView) findViewById(R.id.percent_left_txt);
		free_detatil_list = (ListView) findViewById(R.id.free_detatil_list);
	}

	/** 返回事件 */
	public void BackClick(View v) {
		finish();
	}
}
