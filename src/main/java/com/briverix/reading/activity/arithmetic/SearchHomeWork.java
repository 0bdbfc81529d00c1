/*
 * Shows a paged list of arithmetic homework fetched from the server, lets the user filter it
 * locally by text, open an item's detail, or delete an item with a long press. getDate posts the
 * user id, pageNo and pageSize, parses the JSON reply into WorkBean objects, and stores every row
 * in datacache and the rows matching the current search text in data. The adapter renders data.
 * The text watcher rebuilds data from datacache on each edit. Pull-to-refresh resets pageNo to 1
 * and load-more advances it unless lastPage is set; delWork removes a deleted entry from both
 * lists.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.search.SearchActivity;
import com.briverix.reading.bean.WorkBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口算作业 搜索
 */
public class SearchHomeWork extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView title;
    private ImageView search, back_view;
    private MyAdapter adapter;
    private ListView listview;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Set from the "lastPage" field of each HTTP 200 reply; while true, load-more sends no
     * request.
     */
    private boolean lastPage =false;
    /**
     * pageNo is the 1-based page requested next and pageSize is fixed at 20. Load-more raises
     * pageNo before the request and a failure lowers it again, so a failed page 3 leaves pageNo at
     * 2 and the next load-more asks for page 3 again.
     */
    private int pageNo=1,pageSize=20;
    private EditText search_co;// 输入框
    private ImageView ivDelete; // 删除按钮
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(R.layout.search_arithmetic_work_layout);
        context=this;
        // Must run before getDate, because both request callbacks call
        // mRefreshLayout.endLoadingMore and endRefreshing.
        initRefreshLayout();

        // Both lists exist before the text watcher or a response can touch them; they hold the
        // same WorkBean instances, with data being a subset of datacache.
        data = new ArrayList<WorkBean>();
        datacache = new ArrayList<WorkBean>();
        search = (ImageView) this.findViewById(R.id.search);
        back_view = (ImageView) this.findViewById(R.id.back_image_view);
        title = (TextView) this.findViewById(R.id.search_arithmetic_title_tv);
        title.setText("口算作业列表");
        search_co = (EditText) this
                .findViewById(R.id.arith_search_co_tv);
        ivDelete = (ImageView) this
                .findViewById(R.id.ivDelete);
        search_co.setHint("搜索作业");
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SearchHomeWork.this.finish();
            }
        });

        // 删除文字
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_co.setText("");
            }
        });


        // 输入框监听
        search_co.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1,
                                      int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                if (s.length() == 0) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }

                // A trimmed empty query restores the full cached list; otherwise an entry stays
                // when its title or class name contains the query as a case-sensitive substring,
                // e.g. "二" keeps every entry whose class name contains "二".
                String co = s.toString().trim();
                data.clear();
                if ("".equals(co) || co == null) {
                    data.addAll(datacache);
                } else {
                    for (int i = 0; i < datacache.size(); i++) {
                        WorkBean title = datacache.get(i);
                        if (title.getWorktitle().contains(co) || title.getClassname().contains(co)) {
                            data.add(title);
                        }
                    }
                }
                // 数据尚未加载时还没有适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listview = (ListView) this.findViewById(R.id.selectwork_listview);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchHomeWork.this, SearchActivity.class);
                intent.putExtra("seacherType", "3000");//口算作业
                startActivity(intent);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchHomeWork.this, ArithWork_Detatil.class);
                // position indexes data, the filtered list the adapter shows, so it matches the
                // tapped row even while a filter is active.
                intent.putExtra("workid", data.get(position).getId());
                //当前作业已完成数量
                intent.putExtra("workConNum", data.get(position).getComplete() + "/" + data.get(position).getTotal());
                startActivity(intent);
            }
        });


        //长按删除
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Read through the adapter, which also returns data.get(position), so the entry
                // matches the visible row.
                final WorkBean wb = (WorkBean) parent.getAdapter().getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchHomeWork.this);
                builder.setTitle("操作");
                final String[] items = {"删除作业"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delWork finds the entry to remove by its id, not by this position.
                        delWork(wb.getId(), position);
                    }
                });
                builder.show();
                return true;
            }
        });

        // Loads page 1 at start-up.
        getDate();
    }

    /**
     * Shows a cancellable progress dialog, then posts the stored user id with pageNo and pageSize.
     * On a "01" reply, page 1 replaces both lists and later pages append to them. Every path
     * dismisses the dialog and ends both refresh indicators.
     */
    private void getDate() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String baseurl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticAction.a?doSearchListToPage";
        RequestParams params = new RequestParams();
        // Falls back to an empty id when nothing is stored under the key.
        String id = CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
        params.addQueryStringParameter("id", id);
        System.out.println("id-------" + id);
        params.addQueryStringParameter("pageNo",  pageNo + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, baseurl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        programDialog.dismiss();
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                        // Undoes the load-more increment so the same page is retried; page 1 is
                        // never lowered.
                        if (pageNo > 1) pageNo--;
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        programDialog.dismiss();
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                        // Other status codes only dismiss the indicators and leave the lists as
                        // they are.
                        if (200 == arg0.statusCode) {
                            System.out.println("口算作业列表-----" + arg0.result);
                            try {
                                JSONObject j = new JSONObject(arg0.result);
                                // Read before the code check, so a reply that is not "01" still
                                // updates lastPage; a missing key throws into the catch below.
                                lastPage = j.getBoolean("lastPage");
                                if ("01".equals(j.getString("code"))) {
                                    JSONObject con = j.getJSONObject("content");
                                    JSONArray array = con.getJSONArray("Resources");
                                    // Only a page-1 reply clears the lists, so a refresh replaces
                                    // everything while load-more appends.
                                    if (data != null && datacache != null && pageNo==1) {
                                        data.clear();
                                        datacache.clear();
                                    }
                                    // New rows are filtered by the current search text so that
                                    // data stays consistent with the box, while datacache gets
                                    // every row.
                                    String co = search_co.getText().toString().trim();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject j1 = array.getJSONObject(i);
                                        WorkBean workBean = new WorkBean();
                                        workBean.setClassname(j1.getString("classname"));
                                        workBean.setId(j1.getString("id"));
                                        workBean.setWorktitle(j1.getString("workdesc"));
                                        workBean.setComplete(j1.getString("completed"));// 已完成作业数量
                                        workBean.setTotal(j1.getString("total"));
                                        workBean.setPersonId(j1.getString("personId"));
                                        // Uses the same case-sensitive title or class-name match
                                        // as the text watcher.
                                        if ("".equals(co) || workBean.getWorktitle().contains(co) || workBean.getClassname().contains(co)) {
                                            data.add(workBean);
                                        }
                                        datacache.add(workBean);// 保存未过滤的完整数据
                                    }
                                    // The adapter is created on the first successful load; later
                                    // loads only notify it.
                                    if (adapter == null) {
                                        adapter = new MyAdapter();
                                        listview.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error rolls the page back as a network failure does.
                                // Rows added before the exception stay in both lists.
                                if (pageNo > 1) pageNo--;
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Registers this activity as the refresh delegate, so pull-down and load-more reach the two
     * callbacks at the end of the class.
     */
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        // 设置头部视图
        mRefreshLayout.setCustomHeaderView(null, false);

    }


    /**
     * data is what the list shows; datacache holds every row loaded since the last page-1 reply
     * and is the source each filter pass reads from.
     */
    private List<WorkBean> data;
    private List<WorkBean> datacache;

    /**
     * Row views are looked up once per inflated row and kept as the row's tag.
     */
    static class ViewHolder {
        TextView zy_tv, rq_tv, nj_tv;
        public ImageView image;
    }

    /**
     * Reads data directly, so every change to data must be followed by notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The id is just the row position in the filtered list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final WorkBean workBean = data.get(position);
            // A recycled row already carries its ViewHolder tag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(SearchHomeWork.this, R.layout.search_listkn_item, null);
                holder.zy_tv = (TextView) convertView.findViewById(R.id.zy_tv);
                holder.rq_tv = (TextView) convertView.findViewById(R.id.rq_tv);
                holder.nj_tv = (TextView) convertView.findViewById(R.id.nj_tv);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            holder.zy_tv.setText(workBean.getWorktitle());
            holder.rq_tv.setText(workBean.getComplete() + "/" + workBean.getTotal());// 已完成该作业人数

            // 当前用户布置的作业高亮显示
            if (CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "").equals(workBean.getPersonId())) {
                holder.zy_tv.setTextColor(0xFFFF8C00);
                holder.rq_tv.setTextColor(0xFFFF8C00);
            } else {
                holder.zy_tv.setTextColor(0xFF000000);
                holder.rq_tv.setTextColor(0xFF000000);
            }
            holder.nj_tv.setText("(" + workBean.getClassname() + ")");
            return convertView;
        }
    }

    /**
     * 长按删除
     *
     * @param workId
     */
    private void delWork(String workId, final int position) {
        // Final copy of the id, read by the callback below to find the entry to remove.
        final String delId = workId;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在删除……");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String baseurl = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?delHomeWork";
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("workType", "3");
        params.addQueryStringParameter("teacherId", CommonUtil.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));// 老师id
        params.addQueryStringParameter("workid", workId);// 作业id
        HttpUtils httpUtils = new HttpUtils();
        // The socket timeout is 15000 ms, i.e. 15 seconds.
        httpUtils.configSoTimeout(15000);
        httpUtils.send(HttpRequest.HttpMethod.GET, baseurl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        pd.dismiss();
                        Toast.makeText(SearchHomeWork.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // A status of 0 is accepted the same way as 200; any other status reports
                        // the code in a toast.
                        if (200 == arg0.statusCode || 0 == arg0.statusCode) {
                            try {
                                JSONObject job = new JSONObject(arg0.result);
                                String code = job.getString("code");
                                // Any code other than "01" is shown as the message that a student
                                // has already completed the work, and the lists stay unchanged.
                                if ("01".equals(code)) {
                                    pd.dismiss();
                                    // The entry with the deleted work id is removed from both
                                    // lists, so it does not reappear when the filter changes.
                                    for (int i = 0; i < datacache.size(); i++) {
                                        if (delId.equals(datacache.get(i).getId())) {
                                            data.remove(datacache.get(i));
                                            // The loop stops after the first match, so only one
                                            // entry with this id is removed from each list.
                                            datacache.remove(i);
                                            break;
                                        }
                                    }
                                    // The adapter exists here, because a row can be long-pressed
                                    // only after the first load has set it.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), "已有学生完成作业,无法删除", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "删除失败code:" + arg0.statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Going back to page 1 makes the next successful reply clear and reload both lists.
        pageNo=1;
        getDate();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        System.out.println("LoadingMore--------------");
       // Both paths return false; when a request is sent, its callbacks end the loading indicator.
       if(lastPage) {
            return false;
        }
        // Raised before the request; getDate's failure and parse-error paths lower it again.
        pageNo++;
        getDate();
        return false;
    }
}
