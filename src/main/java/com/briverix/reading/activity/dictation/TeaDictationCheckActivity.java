/*
 * Shows a teacher's dictation assignments, fetched from the server page by page, in a searchable
 * list with pull-to-refresh and load-more. Two lists share state: datacache holds every row loaded
 * so far, and data holds the filtered subset that MyAdapter shows. Each search edit rebuilds data
 * from datacache, and each new page is filtered as it arrives. Refresh resets pageNo to 1 so
 * getData replaces both lists, and load-more increments pageNo until the server reports the last
 * page. Tapping a row opens its detail screen, and a long press offers deletion through delWork,
 * which drops the row from both lists once the server confirms.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.briverix.reading.R;
import com.briverix.reading.activity.search.SearchActivity;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own refresh delegate, so the two BGARefreshLayout callbacks at the end drive paging
 * through pageNo and getData.
 */
public class TeaDictationCheckActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private MyAdapter adapter;
    private ArrayList<WorkBean> data;
    private TextView title;
    private EditText search;
    /**
     * Every loaded row, whatever the search text; data is always rebuilt from this list or
     * appended alongside it.
     */
    private List<WorkBean> datacache;
    private ImageView ivDeleteText,searchView,back;
    private Context context;
    private ListView ck_listview;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Set from each server reply; once true, load-more requests stop.
     */
    private boolean lastPage = false;
    /**
     * One-based page index sent to the server; it is rolled back on a failed load so the same page
     * is requested again.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictation_ckzy);
        // init must run before initRefreshLayout and the listeners below, because it creates the
        // lists and looks up the views they use.
        init();
        initRefreshLayout();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeaDictationCheckActivity.this,SearchActivity.class);
                // Opens the separate search screen with the type code "2000"; this is distinct
                // from the inline filter box.
                intent.putExtra("seacherType","2000");
                startActivity(intent);
            }
        });
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and restores the
                // full list.
                search.setText("");
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box holds text.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
                String filterStr = s.toString().trim();
                // data is emptied and refilled from datacache on every edit, so narrowing and then
                // widening the filter never loses rows.
                data.clear();
                boolean noData = "".equals(filterStr) || filterStr == null;
                if (noData) {
                    data.addAll(datacache);
                } else {
                    for (int i=0;i<datacache.size();i++){
                        WorkBean wb = datacache.get(i);
                        // Case-sensitive substring match on title or class name; for example, the
                        // filter "Unit" keeps a row titled "Unit 3 words" in any class.
                        if (wb.getWorktitle().contains(filterStr) || wb.getClassname().contains(filterStr)) {
                            data.add(wb);
                        }
                    }
                }
                // the adapter only exists once the first page has loaded
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ck_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(getApplicationContext(),TeaDictationDetailActivity.class);
                // Positions index data, which is the list the adapter shows, so a filtered list
                // still opens the row that was tapped.
                String workid = data.get(position).getId();
                String cscope = data.get(position).getClassname();
                String subType =  data.get(position).getSubType();
                in.putExtra("cscope",cscope);
                in.putExtra("workid",workid);
                in.putExtra("subType",subType);
                startActivity(in);
            }
        });

        ck_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row's work id is captured now; after the server confirms the delete, the row
                // with that id is removed, wherever the list has moved it meanwhile.
                final WorkBean wb = (WorkBean) parent.getAdapter().getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(TeaDictationCheckActivity.this);
                builder.setTitle("操作");
                String[] arr = {"删除作业"};
                builder.setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delWork(wb.getId());
                    }
                });
                builder.show();
                return true;
            }
        });
        getData();
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout)findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, which calls
        // onBGARefreshLayoutBeginLoadingMore.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this,true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        mRefreshLayout.setCustomHeaderView(null,false);
    }



    /**
     * Caches one row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView image;
        TextView zy_tv;
        TextView rq_tv;
        TextView nj_tv;
    }
    /**
     * Reads the outer data list directly; callers change data and then call notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data==null? 0:data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list recycles a row, otherwise inflates a new row and stores
         * a fresh ViewHolder on it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            WorkBean wb = data.get(position);
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                vh = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.search_listkn_item, null);
                vh.zy_tv = (TextView) convertView.findViewById(R.id.zy_tv);
                vh.rq_tv = (TextView) convertView.findViewById(R.id.rq_tv);
                vh.nj_tv = (TextView) convertView.findViewById(R.id.nj_tv);
                vh.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(vh);
            }
            vh.zy_tv.setText(wb.getWorktitle());
            // Progress appears as completed over total, e.g. "12/30".
            vh.rq_tv.setText(wb.getComplete()+"/"+wb.getTotal());
            // Compares the logged-in id in shared preferences (empty when none is stored) with the
            // row's personId; matching rows are drawn in orange.
            boolean self = CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id),"").equals(wb.getPersonId());
            // Both branches set a colour, which a recycled row needs so it does not keep the
            // previous row's colour.
            if (self) {
                vh.zy_tv.setTextColor(Color.rgb(255, 140, 0));
                vh.rq_tv.setTextColor(Color.rgb(255, 140, 0));
            } else {
                vh.zy_tv.setTextColor(Color.BLACK);
                vh.rq_tv.setTextColor(Color.BLACK);
            }
            vh.nj_tv.setText("(" + wb.getClassname() + ")");
            return convertView;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据列表……");
        programDialog.setCanceledOnTouchOutside(false);
        // Back can close the dialog, but that only hides it; the request keeps running and its
        // callbacks still fire.
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())+"/ListeningAction.a?searchListToPage";
        RequestParams params = new RequestParams(url);
        SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
        // The logged-in user's id, or an empty string if none is stored, is what the server
        // receives as "id".
        String id = sp.getString(getResources().getString(R.string.shared_key_id), "");
        params.addBodyParameter("id",id);
        params.addBodyParameter("pageNo",""+pageNo);
        params.addBodyParameter("pageSize",""+pageSize);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                programDialog.dismiss();
                // Both end calls run whichever gesture started the load, so neither indicator
                // stays spinning.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                LogUtils.systemPrint("听写作业列表-----" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Read before the code check; if the key is missing, getBoolean throws and the
                    // catch below rolls back the page.
                    lastPage = jsonObject.getBoolean("lastPage");
                    if ("01".equals(jsonObject.getString("code"))) {
                        // Clearing only for page 1 makes a refresh replace the list and a later
                        // page append to it; because this happens inside success, a failed refresh
                        // leaves the old rows in place.
                        if (data!= null && datacache!=null && pageNo == 1) {
                            data.clear();
                            datacache.clear();
                        }
                        JSONArray listInfo = jsonObject.getJSONArray("content");
                        for (int i = 0,count = listInfo.length(); i < count; i++) {
                            JSONObject object = listInfo.getJSONObject(i);
                            WorkBean wb = new WorkBean();
                            wb.setId(object.getString("id"));
                            wb.setClassname(object.getString("classname"));
                            wb.setWorktitle(object.getString("worktitle"));
                            wb.setComplete(object.getString("completed"));
                            wb.setTotal(object.getString("total"));
                            wb.setTimestamp(object.getString("timestamp"));
                            wb.setSubType(object.getString("subType"));
                            wb.setPersonId(object.getString("personId"));
                            // New rows are filtered against the current search text, but every row
                            // still goes into datacache, so clearing the search later reveals
                            // them.
                            String filterStr = search.getText().toString().trim();
                            if ("".equals(filterStr) || wb.getWorktitle().contains(filterStr) || wb.getClassname().contains(filterStr)) {
                                data.add(wb);
                            }
                            datacache.add(wb);
                        }
                        // The adapter is created on the first successful load; later loads only
                        // notify it.
                        if (adapter == null) {
                            adapter = new MyAdapter();
                            ck_listview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }


                    }
                } catch (Exception e) {
                    // Undoes the increment from load-more so the next attempt asks for the same
                    // page; e.g. a failed page 3 sets pageNo back to 2, and the next load-more
                    // requests 3 again. Page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Toast.makeText(getApplicationContext(),"json解析失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                programDialog.dismiss();
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // Same rollback as the parse failure, for network or server errors.
                if (pageNo > 1) {
                    pageNo--;
                }
                Toast.makeText(getApplicationContext(),"加载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 删除作业
     * @param workId
     */
    private void delWork(final String workId) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在删除……");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url =CommonUrl.getStudyBaseUrl(getApplicationContext())+"/WorkAction.a?delHomeWork";
        RequestParams params = new RequestParams(url);
        // Allows up to 60 seconds to connect before onError runs.
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("workType", "2");//2是听写
        SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
        String id = sp.getString(getResources().getString(R.string.shared_key_id), "");
        // The logged-in id is sent as the teacher, with the work id captured from the long-pressed
        // row.
        params.addBodyParameter("teacherId", id);
        params.addBodyParameter("workid", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("01".equals(jsonObject.getString("code"))) {
                        pd.dismiss();
                        // Walks backwards so removing at index i does not shift entries that have
                        // not yet been checked. Each match is also removed from data by object,
                        // since the same WorkBean was added to both lists.
                        for (int i = datacache.size() - 1; i >= 0; i--) {
                            if (workId.equals(datacache.get(i).getId())) {
                                data.remove(datacache.get(i));
                                datacache.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any reply code other than "01" shows this refusal message and leaves
                        // both lists unchanged.
                        Toast.makeText(getApplicationContext(), "已有学生完成作业,无法删除", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"json解析异常",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Creates both lists before any listener or load can touch them, and binds the header, search
     * box and list views.
     */
    private void init() {
        context=this;
        data =new ArrayList<WorkBean>();
        datacache = new ArrayList<WorkBean>();
        searchView = (ImageView) findViewById(R.id.search);
        back = (ImageView) findViewById(R.id.back_left_image);
        title = (TextView) findViewById(R.id.dictation_ck_title_tv);
        title.setText("听写作业");
        search = (EditText) findViewById(R.id.search_text);
        search.setHint("搜索作业");
        ivDeleteText = (ImageView) findViewById(R.id.image_view_delete);
        ck_listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageNo = 1;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout that nothing more will load, so no loading footer
        // appears; returning true keeps the footer until getData calls endLoadingMore.
        if (lastPage) {
            return false;
        } else {
            pageNo++;
            getData();
            return true;
        }
    }
}
