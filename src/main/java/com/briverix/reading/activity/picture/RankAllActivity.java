/*
 * Hosts the ranking as three swipeable tabs, one per school segment, each backed by its own
 * fragment class. initView runs first so the tab strip and pager exist. initFramentTab then builds
 * the page list, hands it to a pager adapter and binds the tab strip to the pager.
 */
package com.briverix.reading.activity.picture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.fragment.rank.HighSchoolSegmentFragment;
import com.briverix.reading.activity.picture.fragment.rank.LowSchoolSegmentFragment;
import com.briverix.reading.activity.picture.fragment.rank.MiddleSchoolSegmentFragment;

/**
 * Description: 按学段分页展示排行的Activity
 */
public class RankAllActivity extends BaseAppCompat {


    private FragmentPagerItemAdapter adapter;
    private SmartTabLayout viewpagerTab;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_all);
        initView();
        initFramentTab();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewpagerTab = (SmartTabLayout) findViewById(R.id.viewpager_tab);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    //Tab和Fragment的相应设置
    private void initFramentTab() {
        // Tab order follows the add order: low, middle, then high segment.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of("低学段", LowSchoolSegmentFragment.class));
        pages.add(FragmentPagerItem.of("中学段", MiddleSchoolSegmentFragment.class));
        pages.add(FragmentPagerItem.of("高学段", HighSchoolSegmentFragment.class));
        // The adapter creates each fragment from its class through the support fragment manager.
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewpager.setAdapter(adapter);
        // Bound after the adapter is set, because the tab strip builds its tabs from the pager's
        // adapter.
        viewpagerTab.setViewPager(viewpager);
    }


}
