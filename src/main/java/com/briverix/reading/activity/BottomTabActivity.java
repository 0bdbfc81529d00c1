/*
 * Shows four fragments under a bottom tab bar, each tab built from the same index in three
 * parallel arrays: fragment class, icon and label. Every fragment gets the same arguments:
 * tab_type plus the "funcData" and "url" extras of the launching intent. Pressing back asks for
 * confirmation, then sends the user to the home screen and ends the process.
 */
package com.briverix.reading.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.menu.HomeFragment;
import com.briverix.reading.activity.menu.InformationFragment;
import com.briverix.reading.activity.menu.MyFragment;
import com.briverix.reading.activity.menu.OfficeFragment;

import java.util.List;

public class BottomTabActivity extends FragmentActivity
{
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	// 定义数组来存放Fragment界面
	private Class fragmentArray[] = { HomeFragment.class,
			InformationFragment.class,
			OfficeFragment.class, MyFragment.class };

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_information_btn, R.drawable.tab_office_btn,
			R.drawable.tab_my_btn };

	// Tab选项卡的文字
	private String mTextviewArray[] = { "首页", "校内资讯", "综合","我的"};
	/**
	 * Passed to every fragment as "tab_type"; nothing here assigns it.
	 */
	private String tab_type;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bottom_menu);
		initView();
	}


	public void onBackPressed() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("是否退出程序");
		dialog.setCancelable(false);
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Shows the launcher first and then kills the process, so no activity of the app
				// stays on screen.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				System.exit(0);
			}
		});
		dialog.show();
	}

	/**
	 * 初始化组件
	 */
	private void initView()
	{
		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);

		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab content is placed into the container R.id.fram_tab, and the tab host must be set up
		// before any tab is added.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fram_tab);

		mTabHost.getTabWidget().setDividerDrawable(null);
		// 得到fragment的个数
		int count = fragmentArray.length;

		// The loop runs over fragmentArray's length, so the icon and label arrays need at least as
		// many entries.
		for (int i = 0; i < count; i++){
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			// A new Bundle is made for each tab, so no fragment shares its arguments object with
			// another.
			Bundle bundle = new Bundle();
			bundle.putString("tab_type",tab_type);
			bundle.putString("funcData",getIntent().getStringExtra("funcData"));
			bundle.putString("url",getIntent().getStringExtra("url"));

			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], bundle);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index)
	{
		// Each tab gets its own inflated indicator view, so the icon and text of one tab never
		// affect another.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}


	/**
	 * 递归处理fragment中的onActivityResult
	 * @param fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
     */
	private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data)
	{
		// Keeps only the low 16 bits of the request code, e.g. 0x10005 becomes 5, so the fragment
		// sees the code it asked for.
		fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
		// Repeats for each child fragment, so nested fragments at any depth receive the same
		// result.
		List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
		if (fragments != null)
		{
			for (Fragment f : fragments)
			{
				if (null != f)
				{
					handleResult(f,requestCode,resultCode,data);
				}
			}
		}
	}



}
