/*
 * Shows arithmetic homework assignments loaded page by page from the server, with pull-to-refresh,
 * load-more, a local text filter, tap to open details and long-press to delete. datacache holds
 * every row loaded so far across pages. data is the subset that MyAdapter shows; it is rebuilt
 * from datacache when the search text changes and appended to as pages arrive. pageNo and lastPage
 * are shared by the refresh-layout callbacks and getDate: a refresh resets pageNo to 1 so the next
 * successful load clears both lists, and load-more raises pageNo before requesting. delWork
 * removes a row from both lists only after the server reports code "01".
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

public class TeaCheckHomeWork extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ImageView back_view, search,ivDelete;
    private TextView title;
    private ListView listview;
    private EditText search_co;

    /**
     * Created on the first successful page and null before that. delWork calls it without a null
     * check, which works because a long-press needs rows the adapter is already showing.
     */
    private MyAdapter adapter;
    private BGARefreshLayout mRefreshLayout;
    private Context context;
    /**
     * data is what the ListView shows, so list positions index data. datacache is the unfiltered
     * source that every filter pass starts from.
     */
    private List<WorkBean> data,datacache;
    /**
     * 已经到最后了
     */
    private boolean lastPage = false;
    /**
     * Pages are counted from 1, with pageSize rows requested per page.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_arithmetic_work_layout);
        context = this;

        // Must run before getDate, because both of its callbacks call endLoadingMore and
        // endRefreshing on mRefreshLayout.
        initRefreshLayout();
        data = new ArrayList<WorkBean>();
        datacache = new ArrayList<WorkBean>();

        search = (ImageView) findViewById(R.id.search);
        back_view = (ImageView) findViewById(R.id.back_image_view);
        title = (TextView) findViewById(R.id.search_arithmetic_title_tv);
        title.setText("口算作业列表");
        search_co = (EditText) findViewById(R.id.arith_search_co_tv);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        search_co.setHint("搜索作业");

        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this icon and restores
                // every cached row.
                search_co.setText("");
            }
        });

        search_co.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The icon follows the raw length, while the filter uses trimmed text. Typing only
                // spaces therefore shows the icon but still lists all rows.
                int length = s.length();
                if (length==0){
                    ivDelete.setVisibility(View.GONE);
                }else {
                    ivDelete.setVisibility(View.VISIBLE);
                }

                String serachContent = s.toString().trim();
                // Rebuilds data in cache order, using a case-sensitive substring match on title or
                // class name. Typing "2" keeps every row whose title or class name contains "2".
                data.clear();
                if ("".equals(serachContent) || serachContent==null){
                    data.addAll(datacache);
                }else {
                    for (int i = 0; i <datacache.size(); i++) {
                        WorkBean workBean = datacache.get(i);
                        if (workBean.getWorktitle().contains(serachContent)
                                || workBean.getClassname().contains(serachContent)){
                            data.add(workBean);
                        }
                    }
                }

                // Before the first page arrives the adapter is null. data is still filled, and the
                // first successful load attaches an adapter that reads it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });



        listview = (ListView) findViewById(R.id.selectwork_listview);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeaCheckHomeWork.this,
                        SearchActivity.class);
                intent.putExtra("seacherType", "3000");
                startActivity(intent);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeaCheckHomeWork.this, ArithWork_Detatil.class);
                // The position indexes the filtered list. The count extra reads completed over
                // total, so 12 of 30 gives "12/30".
                intent.putExtra("workid", data.get(position).getId());
                intent.putExtra("workConNum", data.get(position).getComplete() + "/" + data.get(position).getTotal());
                startActivity(intent);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The adapter's getItem returns data.get(position), so this is the same filtered
                // row the user pressed. It is made final so the dialog callback can use it.
                final WorkBean wb = (WorkBean) parent.getAdapter().getItem(
                        position);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        TeaCheckHomeWork.this);
                builder.setTitle("操作");
                String sts[] = new String[] { "删除作业" };
                builder.setItems(sts, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has a single item, so any choice deletes immediately with no
                        // second confirmation.
                        delWork(wb.getId());
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the short-click listener does not
                // also open the detail screen.
                return true;
            }
        });

        // The first load uses pageNo 1, which also clears the empty lists.
        getDate();
    }

    /**
     * 获取数据
     */
    private void getDate() {

        // A new dialog is made for each request and dismissed in both callbacks.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载数据……");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/ArithmeticAction.a?doSearchListToPage";
        RequestParams params = new RequestParams();
        // Reads the stored teacher id, or an empty string if none is stored.
        String id = CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), "");
        params.addQueryStringParameter("id", id);
        System.out.println("id-------"+id);
        params.addQueryStringParameter("pageNo", pageNo + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        // A failed load-more steps pageNo back so the next attempt asks for the
                        // same page again; a failure on page 1 leaves it at 1. Both spinners are
                        // ended because this method does not track which gesture started the
                        // request.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                        Toast.makeText(getApplicationContext(), "加载失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rs) {
                        dialog.dismiss();
                        // The spinners stop before parsing, so a response that fails to parse
                        // still ends them. A status other than 200 leaves the lists as they were
                        // and shows no message.
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                        if (200 == rs.statusCode) {
                            System.out.println("口算作业列表-----" + rs.result);

                            try {
                                JSONObject jo = new JSONObject(rs.result);
                                // lastPage is read before the code check, so even a response
                                // without code "01" updates it. A missing key throws and lands in
                                // the catch.
                                lastPage = jo.getBoolean("lastPage");
                                if ("01".equals(jo.getString("code"))) {
                                    JSONObject jo2 = jo
                                            .getJSONObject("content");
                                    JSONArray ja = jo2
                                            .getJSONArray("Resources");
                                    // Only page 1 clears the lists, so a refresh replaces them and
                                    // later pages append. With pageSize 20, page 2 adds rows 21 to
                                    // 40 to datacache.
                                    if (data != null && datacache != null && pageNo == 1) {
                                        data.clear();
                                        datacache.clear();
                                    }
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject job = ja.getJSONObject(i);
                                        WorkBean work = new WorkBean();
                                        work.setClassname(job.getString("classname"));
                                        work.setId(job.getString("id"));
                                        work.setWorktitle(job
                                                .getString("workdesc"));
                                        work.setComplete(job
                                                .getString("completed"));
                                        work.setTotal(job.getString("total"));
                                        work.setPersonId(job
                                                .getString("personId"));
                                        // Each new row is checked against the current search text.
                                        // A non-matching row goes only to datacache and appears
                                        // once the filter is cleared.
                                        String filter = search_co.getText().toString().trim();
                                        if ("".equals(filter) || work.getWorktitle().contains(filter)
                                                || work.getClassname().contains(filter)) {
                                            data.add(work);
                                        }
                                        datacache.add(work);
                                    }
                                    // The first successful page attaches the adapter; later pages
                                    // only notify it.
                                    if (adapter == null) {
                                        adapter = new MyAdapter();
                                        listview.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure is only logged. The list keeps what it showed
                                // before, and no message is shown; a load-more page steps back.
                                if (pageNo > 1) {
                                    pageNo--;
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void initRefreshLayout() {

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // Builds the holder for the refresh and load-more views, whose load-more text and
        // background are set just below.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多……");// 设置正在加载更多时显示的文本
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.button_selected);

        mRefreshLayout.setCustomHeaderView(null, false);
    }

    /**
     * list item数据类
     */
    static class ViewHolder {
        /**
         * Caches the row's child views in the row's tag so that recycled rows skip the
         * findViewById calls.
         */
        public ImageView image;
        TextView zy_tv, rq_tv, nj_tv;
    }

    /**
     * Reads the outer data list directly, so every change to data must be followed by
     * notifyDataSetChanged, as each mutation site here does.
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
            // The row id is the position, not the work id; clicks look the work up in data
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            WorkBean item = data.get(position);
            // A recycled row already carries the holder set by setTag in the else branch.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(TeaCheckHomeWork.this,
                        R.layout.search_listkn_item, null);
                holder.zy_tv = (TextView) convertView.findViewById(R.id.zy_tv);
                holder.rq_tv = (TextView) convertView.findViewById(R.id.rq_tv);
                holder.nj_tv = (TextView) convertView.findViewById(R.id.nj_tv);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            holder.zy_tv.setText(item.getWorktitle());
            holder.rq_tv.setText(item.getComplete() + "/"
                    + item.getTotal());
            // The stored teacher id is read again for each bound row. Rows whose personId matches
            // it get one color and all others the second color. Both branches set a color because
            // a recycled row keeps its previous color otherwise.
            String id = CommonUtil.getSharedPreferences(
                    getApplicationContext()).getString(
                    getResources().getString(R.string.shared_key_id), "");
            String personId = item.getPersonId();
            if (id.equals(personId)) {
                holder.zy_tv.setTextColor(0xFFFF8C00);
                holder.rq_tv.setTextColor(0xFFFF8C00);
            } else {
                holder.zy_tv.setTextColor(0xFF000000);
                holder.rq_tv.setTextColor(0xFF000000);
            }
            holder.nj_tv.setText("(" + item.getClassname() + ")");
            return convertView;
        }
    }

    /**
     * Deletes one assignment on the server. On code "01" it removes the row of workId from data and datacache
     * and refreshes the list; every other outcome leaves the list untouched and shows a toast.
     */
    private void delWork(final String workId) {
        // An outside touch cannot close this dialog. Each outcome below dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在删除……");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = CommonUrl.getStudyBaseUrl(
                getApplicationContext())
                + "/WorkAction.a?delHomeWork";
        // The parameters use the UTF-8 charset. The request identifies the work by workid and
        // sends the stored teacher id with workType "3".
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("workType", "3");
        params.addQueryStringParameter("teacherId", CommonUtil
                .getSharedPreferences(getApplicationContext()).getString(
                        getResources()
                                .getString(R.string.shared_key_id),
                        ""));
        params.addQueryStringParameter("workid", workId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(15000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        pd.dismiss();
                        Toast.makeText(
                                TeaCheckHomeWork.this,
                                "删除失败",
                                Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rs) {
                        // Status 0 is treated like 200.
                        if (200 == rs.statusCode || 0 == rs.statusCode) {
                            // 成功
                            try {
                                JSONObject result = new JSONObject(
                                        rs.result);
                                String code = result
                                        .getString("code");
                                if ("01".equals(code)) {
                                    pd.dismiss();
                                    // 移除
                                    for (int i = 0; i < datacache.size(); i++) {
                                        if (workId.equals(datacache.get(i).getId())) {
                                            data.remove(datacache.remove(i));
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Every code other than "01" is reported with the same
                                    // message, which says students have already completed the
                                    // work.
                                    pd.dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "已有学生完成作业,无法删除",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        "json解析异常",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                        } else {
                            // The status number is appended to the message, so a 500 shows
                            // "删除失败code:500".
                            pd.dismiss();
                            Toast.makeText(
                                    getApplicationContext(),
                                    "删除失败code:"
                                            + rs.statusCode,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

    }

    /**
     * The old rows stay visible until the page-1 response arrives and clears both lists.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 刷新时
        pageNo = 1;
        getDate();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Once the server has reported lastPage, returning false ends load-more without sending
        // any request.
        System.out.println("LoadingMore--------------");
        // 上拉加载更多
        if (lastPage) {
            return false;
        }
        // pageNo advances before the request. A failed request steps it back.
        pageNo++;
        getDate();

        // Returning true keeps the load-more state active until getDate's callbacks call
        // endLoadingMore.
        return true;
    }
}
