/*
 * Shows the signed-in user's out-of-class homework as a paged list fetched from the study server,
 * with local text filtering, pull-to-refresh, load-more, and long-press deletion. onCreate runs
 * init to bind views and create the two lists, then initRefreshLayout, then requestData for page
 * 1, and only then attaches the listeners. The refresh callbacks at the bottom set pageNo and call
 * requestData again. Two shared lists drive the screen: datacache holds every loaded row and data
 * holds the filtered subset that MyAdapter renders. The search watcher, requestData and delWork
 * all change these lists and then notify the adapter.
 */
package com.briverix.reading.activity.read;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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
 * 查看课外作业
 */
public class CheckHomeworkOutClassActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Set up in initRefreshLayout. Both callbacks of requestData end its refreshing and
     * loading-more states, so the spinner stops whether the request succeeds or fails.
     */
    private BGARefreshLayout mRefreshLayout;
    /********************************
     * 控件
     ********************************************/
    private ImageView arrow_image;
    private TextView ckzy_title_txt;
    private EditText search_txt;
    private ListView select_kw_listview;
    private ImageView iv_delete;
    private ImageView search;

    /********************************
     * 数据
     ********************************************/
    private List<WorkBean> data;
    private List<WorkBean> datacache;
    private MyAdapter adapter;
    /**
     * Copied from the server's "lastPage" flag on each successful list response.
     * onBGARefreshLayoutBeginLoadingMore sends no further request while it is true.
     */
    private boolean lastPage = false;
    /**
     * 1-based page sent to the server. A refresh resets it to 1, load-more adds one, and a failed
     * load-more subtracts one again.
     */
    private int pageNo = 1;//页索引
    private int pageSize = 20;//页大小


    /**
     * init must run first, because every listener below reads views that init looks up.
     * requestData comes after initRefreshLayout because its callbacks call mRefreshLayout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ckkwzy);

        init();
        initRefreshLayout();
        requestData();

        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CheckHomeworkOutClassActivity.this,
                        SearchActivity.class);
                // The search button opens the separate search screen and passes the "1001" type
                // string under the key as spelled here.
                i.putExtra("seacherType", "1001");
                startActivity(i);

            }
        });
        select_kw_listview
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(
                                CheckHomeworkOutClassActivity.this,
                                TeaCheckHomeworkOutClassDetail.class);
                        // position indexes the filtered data list, so the id belongs to the row
                        // actually shown, even while a search is active.
                        intent.putExtra("workid", data.get(position).getId());
                        startActivity(intent);
                    }
                });

        select_kw_listview
                .setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(
                            final AdapterView<?> parent, View view,
                            final int position, long id) {
                        // The bean comes from the adapter, which reads data, so it is the visible
                        // row. delWork finds the rows to remove by this id.
                        final WorkBean wb = (WorkBean) parent.getAdapter().getItem(position);
                        Builder builder = new Builder(CheckHomeworkOutClassActivity.this);
                        builder.setTitle("操作");
                        //指定下拉列表的显示数据
                        final String[] cars = {"删除作业"};
                        //设置一个下拉的列表选择项
                        builder.setItems(cars, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delWork(wb.getId(), position);
                            }
                        });
                        builder.show();
                        // Returning true consumes the long press, so the item click above does not
                        // also open the detail screen.
                        return true;
                    }

                });
        /********************************
         * 搜索筛选条件
         ********************************************/
        iv_delete = (ImageView)findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and refills
                // data with every row in datacache.
                search_txt.setText("");
            }
        });
        search_txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button's visibility follows the raw length, but filtering uses the trimmed
                // text. For example, "  " shows the button yet still lists every row.
                int len = s.length();
                if (len==0) {
                    iv_delete.setVisibility(View.GONE);
                }else{
                    iv_delete.setVisibility(View.VISIBLE);
                }
                String str = s.toString().trim();
                // data is rebuilt from datacache on every edit, so no earlier filter result
                // carries over. A row is kept when its title or class name contains the trimmed
                // text as a case-sensitive substring.
                data.clear();
                if (!"".equals(str) && str != null) {

                    for (int i = 0; i < datacache.size(); i++) {
                        WorkBean wb = datacache.get(i);
                        if (wb.getWorktitle().contains(str)
                                ||wb.getClassname().contains(str)) {

                            data.add(wb);
                        }
                    }

                } else {
                    data.addAll(datacache);
                }
                // 列表尚未加载完成时还没有adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        /********************************
         * 返回键
         ********************************************/
        arrow_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckHomeworkOutClassActivity.this.finish();
            }
        });

    }

    /**
     * Registers this activity as the delegate, so pulling down and scrolling to the end call the
     * two callbacks at the bottom of the class. The true argument enables the load-more footer.
     */
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);

        // 设置正在加载更多时的文本
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        mRefreshLayout.setCustomHeaderView(null, false);
    }

    /******************************************
     * 网络数据
     **************************************************/
    private void requestData() {
        // The back key can dismiss the dialog, but touching outside cannot. Dismissing it does not
        // stop the request, whose callbacks still update the lists.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载列表……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/WorkAction.a?searchWorkListToPage";
        RequestParams rp = new RequestParams();
        SharedPreferences sps = CommonUtil.getSharedPreferences(getApplicationContext());
        // The user id comes from shared preferences; it is an empty string when none is stored. It
        // is sent with pageNo, pageSize and type "2" as query parameters on a POST.
        String userid = sps.getString(getResources().getString(R.string.shared_key_id), "");
        rp.addQueryStringParameter("id", userid);
        rp.addQueryStringParameter("pageNo", pageNo + "");
        rp.addQueryStringParameter("pageSize", pageSize + "");
        rp.addQueryStringParameter("type", "2");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String str) {
                programDialog.dismiss();
                // 加载更多失败时回退页索引,下次重新请求该页
                if (pageNo > 1) {
                    pageNo--;
                }
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                Toast.makeText(getApplicationContext(), "请求失败" + str,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                programDialog.dismiss();
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // Only status 200 or 0 is parsed. Any other status just closes the dialog and
                // indicators, with no message.
                if (200 == result.statusCode
                        || result.statusCode == 0) {// 服务器推送成功,返回数据

                    try {
                        JSONObject o = new JSONObject(result.result);
                        // lastPage is read before the code check, so even a response without "01"
                        // updates it. A missing key throws here; the catch below handles it and
                        // leaves both lists untouched.
                        lastPage = o.getBoolean("lastPage");
                        String code = o.getString("code");
                        if ("01".equals(code)) {
                            JSONArray a = o.getJSONArray("content");
                            // Page 1, whether the first load or a pull refresh, clears both lists
                            // so the response replaces them. Later pages append.
                            if (data != null && datacache != null && pageNo == 1) {
                                data.clear();
                                datacache.clear();
                            }
                            for (int i = 0; i < a.length(); i++) {
                                JSONObject item = a.getJSONObject(i);
                                WorkBean wk = new WorkBean();
                                wk.setId(item.getString("id"));
                                wk.setClassname(item.getString("classname"));
                                wk.setWorktitle(item.getString("worktitle"));
                                wk.setComplete(item.getString("completed"));
                                wk.setTotal(item.getString("total"));
                                wk.setPersonId(item.getString("personId"));
                                // The key is read from the search box for each row, with the same
                                // rule as afterTextChanged. Rows that arrive by load-more while a
                                // search is active are therefore filtered too.
                                String key = search_txt.getText().toString().trim();
                                if ("".equals(key) || wk.getWorktitle().contains(key)
                                        || wk.getClassname().contains(key)) {
                                    data.add(wk);
                                }
                                // Each row goes into datacache, and into data only when it matches
                                // the current search text. datacache keeps every loaded row,
                                // while data is what the list shows and is rebuilt by the search
                                // filter.
                                datacache.add(wk);
                            }
                            // The adapter is created and attached on the first successful load, so
                            // until then the list has no adapter.
                            if (adapter == null) {
                                adapter = new MyAdapter();
                                select_kw_listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Sends a GET with workType "1", the stored user id as teacherId, and the work id, using a
     * 15-second socket timeout. Both lists are changed only when the server answers code "01".
     */
    private void delWork(final String workid, final int position) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在删除……");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/WorkAction.a?delHomeWork";
        RequestParams rp = new RequestParams("UTF-8");
        rp.addQueryStringParameter("workType", "1");

        SharedPreferences sps = CommonUtil.getSharedPreferences(getApplicationContext());
        String id = sps.getString(getResources().getString(R.string.shared_key_id), "");
        rp.addQueryStringParameter("teacherId", id);
        rp.addQueryStringParameter("workid", workid);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(15000);//超时15S
        httpUtils.send(HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "删除失败",
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                // Any code other than "01" shows the message that a student has already completed
                // the homework. Unparsable JSON and a status other than 200 or 0 each show their
                // own failure message.
                if (200 == result.statusCode
                        || result.statusCode == 0) {// 服务器推送成功,返回数据
                    try {

                        JSONObject o = new JSONObject(result.result);
                        String code = o.getString("code");
                        if ("01".equals(code)) {
                            pd.dismiss();
                            // The deleted row is found by its id in both lists.
                            for (WorkBean w : new ArrayList<WorkBean>(datacache)) {
                                if (workid.equals(w.getId())) {
                                    datacache.remove(w);
                                    data.remove(w);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "已有学生完成作业,无法删除", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "json解析异常",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "删除失败code:" + result.statusCode, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
    }

    /**********************************
     * 初始化
     *******************************************************************/
    private void init() {

        // The lists are created before any listener or request can read them. The filter and
        // requestData use them without null checks.
        data = new ArrayList<WorkBean>();
        datacache = new ArrayList<WorkBean>();
        arrow_image = (ImageView) findViewById(R.id.back_arrow_image);
        ckzy_title_txt = (TextView) findViewById(R.id.ckzy_title_txt);
        ckzy_title_txt.setText("查看课外作业");

        search_txt=(EditText)findViewById(R.id.search_txt);
        search_txt.setHint("搜索作业");

        select_kw_listview = (ListView) findViewById(R.id.select_kw_listview);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        search = (ImageView) findViewById(R.id.search);

    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public ImageView image;
        TextView zy_txt;
        TextView rq_txt;
        TextView nj_txt;
    }

    /**
     * Reads data directly, so every change to data must be followed by notifyDataSetChanged for
     * the list to match.
     */
    public class MyAdapter extends BaseAdapter {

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
            // The row id is just the position, not the homework id. Callers get the homework id
            // from the WorkBean instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkBean b = data.get(position);
            ViewHolder holder;
            // A recycled row already carries its holder in its tag from the branch below.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.search_listkw_item, null);

                holder.zy_txt = ((TextView) convertView.findViewById(R.id.zy_txt));
                holder.rq_txt = ((TextView) convertView.findViewById(R.id.rq_txt));
                holder.nj_txt = ((TextView) convertView.findViewById(R.id.nj_txt));
                holder.image = ((ImageView) convertView
                        .findViewById(R.id.imageview));
                convertView.setTag(holder);
            }

            holder.zy_txt.setText(b.getWorktitle());

            // Shows completed over total, for example "3/20".
            holder.rq_txt.setText(b.getComplete() + "/" + b.getTotal());

            SharedPreferences sps = CommonUtil.getSharedPreferences(getApplicationContext());
            String color = "#000000";
            // Rows whose personId equals the signed-in user's id are drawn orange, and all others
            // black. Both branches set the colour because a recycled row would otherwise keep the
            // colour of the row it last showed.
            if (sps.getString(getResources().getString(R.string.shared_key_id), "").equals(b.getPersonId())) {
                color = "#FF8C00";
                holder.zy_txt.setTextColor(Color.parseColor(color));
                holder.rq_txt.setTextColor(Color.parseColor(color));
            } else {
                holder.zy_txt.setTextColor(Color.parseColor("#000000"));
                holder.rq_txt.setTextColor(Color.parseColor("#000000"));
            }


            String nj =b.getClassname();

            // The class name is shown in parentheses after the title and progress.
            holder.nj_txt.setText("("+nj+")");

            return convertView;
        }

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh restarts from the first page. On success, requestData clears both lists before
        // adding the new rows.
        pageNo = 1;
        requestData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Once the server reports the last page, no request is sent, and pageNo stays where it is.
        if (lastPage) {
            return false;
        }
        // pageNo advances before the request. If the request fails, onFailure in requestData moves
        // it back.
        pageNo++;

        requestData();
        return false;
    }

}
