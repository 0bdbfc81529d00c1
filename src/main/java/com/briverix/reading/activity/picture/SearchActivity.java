/*
 * Searches artworks by free text and three dropdown filters, showing results in a paged
 * pull-to-refresh list. Changing a filter or submitting a query calls searchRecycler.refresh().
 * That reaches onRefresh, which resets pageNo to 1 and calls requestData. Scrolling to the end
 * reaches onLoadMore, which fetches the next page until the server reports the last one. Each
 * page-1 request starts a new generation, so a late reply from an earlier search cannot overwrite
 * newer results. Tapping a result opens its detail, praise list or comments, or toggles its praise
 * locally and tells the server.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.ArtWorkAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.ArtWorksBeans;
import com.briverix.reading.activity.picture.bean.InitDataBean;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能描述：查询页面
 */
public class SearchActivity extends BaseAppCompat implements AdapterView.OnItemSelectedListener, OnItemClickListener, SearchView.OnQueryTextListener {
    private Toolbar toolBar;
    private Spinner searchCampusSpinner;
    private Spinner searchSchoolSpinner;
    private Spinner searchTypeSpinner;
    private SearchView searchSearchView;
    private XRecyclerView searchRecycler;
    private List<ArtWorkBean> artWorkBeans;
    private ArtWorkAdapter artWorkAdapter;
    /**
     * Each of these three lists starts with a default entry whose dId is empty, followed by the
     * shared InitDataValues entries. Spinner positions index straight into them.
     */
    private List<InitDataBean> campus;
    private List<InitDataBean> schoolSegment;
    private List<InitDataBean> artWorkType;
    /**
     * Set from the server's last flag; while true, onLoadMore asks for nothing more.
     */
    private boolean isLast;
    /**
     * The current filters, sent as body parameters on every page request. They stay null until the
     * user sets them.
     */
    private String search;
    private String campusId;
    private String schoolSegmentId;
    private String pictureType;
    //分页的参数
    private int pageNo = 1;
    /**
     * Increased on each page-1 request. Replies carry the value they started with, and a mismatch
     * marks them as stale.
     */
    private int requestGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        initView();
        initrecyclerView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.search_campus_spinner:
                // The spinner's strings were built from campus in the same order, so position maps
                // directly to an entry. Position 0 gives the empty default id.
                campusId = campus.get(position).dId;
                searchRecycler.refresh();
                break;
            case R.id.search_school_spinner:
                schoolSegmentId = schoolSegment.get(position).dId;
                searchRecycler.refresh();
                break;
            case R.id.search_type_spinner:
                pictureType = artWorkType.get(position).dId;
                searchRecycler.refresh();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.search = query;
        searchRecycler.refresh();
        // Returning false lets SearchView carry on with its default handling after the refresh
        // starts.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only records the text; nothing is fetched until submit or another refresh.
        this.search = newText;
        return false;
    }

    @Override
    public void onItemClick(View view, int position, long rowId) {
        ArtWorkBean bean = artWorkBeans.get(position);
        switch (view.getId()) {
            case R.id.art_work_pic_img:
                CommonAPI.goToArtDetail(this, view, bean);
                break;
            case R.id.art_work_heart_btn:
                // An empty count is read as 0. For example, "5" with ispraise "1" becomes "4" with
                // ispraise "0", and praiseCancel is sent. The screen updates at once, without
                // waiting for the server.
                int praiseCount = Integer.parseInt(TextUtils.isEmpty(bean.praiseCount) ? "0" : bean.praiseCount);
                if (TextUtils.equals("1", bean.ispraise)) {
                    praiseCount--;
                    bean.praiseCount = praiseCount + "";
                    bean.ispraise = "0";
                    CommonAPI.praiseCancel(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), bean.id);
                } else {
                    praiseCount++;
                    bean.praiseCount = praiseCount + "";
                    bean.ispraise = "1";
                    CommonAPI.praised(getApplicationContext(), CommonUtil.getPersonId(getApplicationContext()), bean.id);
                }
                artWorkAdapter.notifyDataSetChanged();
                break;
            case R.id.art_work_praise_person_txt:
                Intent intent = new Intent(this, PraiseListActivity.class);
                intent.putExtra("picId", bean.id);
                startActivity(intent);
                break;
            case R.id.art_work_comment_count_txt:
                Intent intent1 = new Intent(this, CommentActivity.class);
                intent1.putExtra("artBean", bean);
                startActivity(intent1);
                break;
        }
    }

    private void initView() {
        searchSearchView = (SearchView) findViewById(R.id.search_searchView);
        searchSearchView.setOnQueryTextListener(this);

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchCampusSpinner = (Spinner) findViewById(R.id.search_campus_spinner);
        searchSchoolSpinner = (Spinner) findViewById(R.id.search_school_spinner);
        searchTypeSpinner = (Spinner) findViewById(R.id.search_type_spinner);
        searchRecycler = (XRecyclerView) findViewById(R.id.search_recycler);

        initCampusSpinner();
        initSchoolSpinner();
        initTypeSpinner();
    }

    private void initCampusSpinner() {
        campus = new ArrayList<>();
        // The default entry carries the spinner's label text and an empty id.
        InitDataBean beanDefault = new InitDataBean();
        beanDefault.dId = "";
        beanDefault.dName = "校区";
        campus.add(beanDefault);
        campus.addAll(InitDataValues.campus);
        // The array holds the display names in list order, which keeps spinner positions matched
        // to list indexes.
        String[] campusStr = new String[campus.size()];
        for (int i = 0; i < campus.size(); i++) {
            campusStr[i] = campus.get(i).dName;
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, campusStr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchCampusSpinner.setAdapter(arrayAdapter);
        searchCampusSpinner.setOnItemSelectedListener(this);
    }

    private void initSchoolSpinner() {
        schoolSegment = new ArrayList<>();
        InitDataBean beanDefault = new InitDataBean();
        beanDefault.dId = "";
        beanDefault.dName = "学段";
        schoolSegment.add(beanDefault);
        schoolSegment.addAll(InitDataValues.schoolSegment);
        String[] schoolSegmentStr = new String[schoolSegment.size()];
        for (int i = 0; i < schoolSegment.size(); i++) {
            schoolSegmentStr[i] = schoolSegment.get(i).dName;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, schoolSegmentStr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSchoolSpinner.setAdapter(arrayAdapter);
        searchSchoolSpinner.setOnItemSelectedListener(this);
    }

    private void initTypeSpinner() {
        artWorkType = new ArrayList<>();
        InitDataBean beanDefault = new InitDataBean();
        beanDefault.dId = "";
        beanDefault.dName = "分类";
        artWorkType.add(beanDefault);
        artWorkType.addAll(InitDataValues.artWorkType);
        String[] artWorkTypeStr = new String[artWorkType.size()];
        for (int i = 0; i < artWorkType.size(); i++) {
            artWorkTypeStr[i] = artWorkType.get(i).dName;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, artWorkTypeStr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchTypeSpinner.setAdapter(arrayAdapter);
        searchTypeSpinner.setOnItemSelectedListener(this);
    }

    private void initrecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecycler.setLayoutManager(layoutManager);

        searchRecycler.setFootViewText("正在加载", "没有数据了");
        //设置刷新样式
        searchRecycler.setRefreshProgressStyle(22);
        searchRecycler.setLoadingMoreProgressStyle(7);
        searchRecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        searchRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, which also clears the old results once
                // the reply arrives.
                pageNo = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // pageNo moves forward before the request. The failure paths step it back, so the
                // next load asks for the same page again.
                if (!isLast) {
                    pageNo++;
                    requestData();
                }
            }
        });

        artWorkBeans = new ArrayList<>();

        artWorkAdapter = new ArtWorkAdapter(artWorkBeans);
        artWorkAdapter.setItemClickListener(this);
        searchRecycler.setAdapter(artWorkAdapter);
    }

    private void requestData() {
        // Only page-1 requests start a new generation. Load-more requests share the generation of
        // the search they extend.
        if (pageNo == 1) {
            requestGeneration++;
        }
        // The page is captured now because pageNo may change before the reply arrives.
        final int page = pageNo;
        final int generation = requestGeneration;
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/artWorks/searchArtWorks";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNo", pageNo + "");
        params.addBodyParameter("campusId", campusId);
        params.addBodyParameter("pictureType", pictureType);
        params.addBodyParameter("schoolSegmentId", schoolSegmentId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("search", search);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply from an older generation is dropped, so a slow earlier search does not
                // mix into the current results.
                if (generation != requestGeneration) {
                    return;
                }
                ArtWorksBeans artWorksBeans = JsonUtils.jsonToJavaBean(result, ArtWorksBeans.class);
                if (CommonAPI.isOK(artWorksBeans.code)) {
                    isLast = artWorksBeans.last;
                    // The first page replaces the list; later pages are appended to it.
                    if (page == 1) {
                        //第一页清空集合
                        artWorkBeans.clear();
                    }
                    artWorkBeans.addAll(artWorksBeans.data);
                    artWorkAdapter.notifyDataSetChanged();
                } else if (pageNo > 1) {
                    pageNo--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                searchRecycler.loadMoreComplete();
                searchRecycler.refreshComplete();
                // pageNo is only stepped back for the current generation, because a stale error
                // must not shift the newer search's paging.
                if (generation == requestGeneration && pageNo > 1) {
                    pageNo--;
                }
                AlerterUtils.showAlerter(SearchActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every reply, stale ones included. It ends both the refresh and
                // load-more indicators, and shows the no-more footer once the last page has
                // arrived.
                searchRecycler.refreshComplete();
                if (isLast) {
                    searchRecycler.setNoMore(true);
                } else {
                    searchRecycler.loadMoreComplete();
                }
            }
        });
    }
}
