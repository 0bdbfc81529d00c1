/*
 * Lets the user search students with a query string and returns the tapped result to the caller.
 * Submitting the search box stores the query in search and calls requestData, which posts it to
 * the student choose-list endpoint. The first successful reply creates the adapter around the
 * reply's own list; later replies clear and refill that same list, so chooseBeans and the adapter
 * share it. Tapping a row returns that ChooseBean under "info" with RESULT_OK and closes the
 * screen.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.ChooseAdapter;
import com.briverix.reading.activity.picture.bean.ChooseBean;
import com.briverix.reading.activity.picture.bean.ChooseJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseStuActivity extends BaseAppCompat implements OnItemClickListener, SearchView.OnQueryTextListener{
    // 工具栏
    private Toolbar toolBar;
    /**
     * 搜索框
     */
    private SearchView searchSearchView;
    /**
     * 搜索列表
     */
    private RecyclerView searchRecycler;
    // 搜索的学生列表
    private List<ChooseBean> chooseBeans;
    // 搜索的内容
    private String search;
    // 搜索适配器
    private ChooseAdapter chooseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_stu);
        initView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a submit starts a search. Returning false leaves the SearchView's own submit
        // handling in place.
        search = query;
        requestData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone sends no request.
        return false;
    }

    // ChooseAdapter点击事件
    @Override
    public void onItemClick(View view, int position, long id) {
        // Rows exist only after the adapter was built from chooseBeans, so chooseBeans is set here
        // and position indexes it directly.
        Intent intent = new Intent();
        intent.putExtra("info", chooseBeans.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    // 请求数据
    private void requestData() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/picturegallery/getStuChooseList";
        RequestParams params = new RequestParams(url);
        // The query is the only form field sent.
        params.addBodyParameter("search", search);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChooseJsonBeans jsonBeans = JsonUtils.jsonToJavaBean(result, ChooseJsonBeans.class);
                if (CommonAPI.isOK(jsonBeans.code)) {
                    // The first success adopts the reply's list as chooseBeans. Every later
                    // success mutates that list in place, so the adapter keeps showing current
                    // data after notifyDataSetChanged.
                    if (chooseAdapter == null) {
                        chooseBeans = jsonBeans.data;
                        chooseAdapter = new ChooseAdapter(chooseBeans);
                        chooseAdapter.setItemClickListener(ChooseStuActivity.this);
                        searchRecycler.setAdapter(chooseAdapter);
                    } else {
                        chooseBeans.clear();
                        chooseBeans.addAll(jsonBeans.data);
                        chooseAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-OK reply shows its code and leaves the previous results on screen.
                    AlerterUtils.showAlerter(ChooseStuActivity.this, "请求错误码" + jsonBeans.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server failure also leaves the current list unchanged.
                AlerterUtils.showAlerter(ChooseStuActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 初始化控件
    private void initView() {
        searchSearchView = findViewById(R.id.search_searchView);
        searchSearchView.setOnQueryTextListener(this);
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchRecycler = findViewById(R.id.search_recycler);
    }
}
