/*
 * Shows the free-dictation words of one completed assignment. onCreate reads the "workId" extra,
 * loads the matching FreeDictationWork rows through DictationManager and hands them to a
 * MyFreeWordAdapter on the list. The back image only closes the screen. initView must run before
 * ChangeView, because the adapter is set on the list view that initView looks up.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.adapter.MyFreeWordAdapter;
import com.briverix.reading.bean.FreeDictationWork;
import com.briverix.reading.db.DictationManager;

import java.util.List;

public class CompletedFreeDetail extends Activity {
	private String workId;
	private List<FreeDictationWork> data;
	private ImageView stu_mywork_back;
	private ListView stu_mywork_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.completed_detail_layout);
		initView();
		//取得workId
		Intent intent = this.getIntent();
		// A missing extra leaves workId null, and it is passed to the query unchanged.
		workId = intent.getStringExtra("workId");
		data = DictationManager.getInstance(getApplicationContext())
				.getFreeDictationListByWorkId(workId);
		ChangeView();
		
		//返回
		stu_mywork_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		stu_mywork_back = (ImageView) this.findViewById(R.id.stu_mywork_back);
		stu_mywork_list = (ListView) this.findViewById(R.id.stu_mywork_list);
	}
	
	/**
	 * 适配数据
	 */
	private void ChangeView() {
	
		try {
			// Any exception while building or setting the adapter is only logged, and the list
			// stays without rows.
			stu_mywork_list.setAdapter(new MyFreeWordAdapter(this.getApplicationContext(),data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a row's views so they can be kept with the row and reused.
	 */
	public static class ViewHolder {
		public TextView play_tv;
		public ImageView play_iv;
		public LinearLayout word_group_layout;
	}

}
