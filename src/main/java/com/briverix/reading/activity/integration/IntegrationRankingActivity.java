/*
 * Shows a points ranking list fetched once in onCreate from a URL passed in the launching Intent.
 * The response is parsed with Gson into IntegrationRankingBean, and its rankList backs the
 * adapter. The detail link opens IntegrationDetailsActivity, forwarding the detail title, detail
 * URL and rule URL it received.
 */
package com.briverix.reading.activity.integration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.adapter.IntegrationRankingAdapter;
import com.briverix.reading.activity.integration.bean.IntegrationRankingBean;
import com.briverix.reading.activity.integration.bean.RankingBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

/**
 * Explain :排行榜页面
 */
public class IntegrationRankingActivity extends AppCompatActivity {

    private ImageView ranking_back;
    private TextView title_ranking,integration_detail;
    private ListView integration_list;
    private IntegrationRankingAdapter adapter;
    private String titleRanking,urlRanking,titleDetail,urlDetail,urlRule;
    private List<RankingBean> beanList;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_ranking);
        titleDetail=getIntent().getExtras().getString("titleDetail","");
        titleRanking=getIntent().getExtras().getString("titleRanking","");
        // Appends "&time=" with the current milliseconds. This assumes the passed URL already has
        // a query string, and it makes each launch's URL differ.
        urlRanking=getIntent().getExtras().getString("urlRanking","")+"&time="+ System.currentTimeMillis();
        // The timestamp is added once here, so every page the detail screen requests reuses this
        // same value.
        urlDetail=getIntent().getExtras().getString("urlDetail","")+"&time="+ System.currentTimeMillis();
        urlRule=getIntent().getExtras().getString("urlRule","");
        init();
        getDataRanking();
    }

    private void init(){
        context=IntegrationRankingActivity.this;
        ranking_back=(ImageView)findViewById(R.id.ranking_back);
        integration_list=(ListView)findViewById(R.id.integration_list);
        title_ranking=(TextView)findViewById(R.id.title_ranking);
        title_ranking.setText(titleRanking);
        integration_detail=(TextView)findViewById(R.id.integration_detail);

        ranking_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra keys must match the ones IntegrationDetailsActivity reads in its onCreate.
        integration_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(IntegrationRankingActivity.this, IntegrationDetailsActivity.class);
                intent.putExtra("titleDetail",titleDetail);
                intent.putExtra("urlDetail",urlDetail);
                intent.putExtra("urlRule",urlRule);
                startActivity(intent);
            }
        });
    }

    //------------------------------加载数据---------------------------------//
    private void getDataRanking() {
        // A new dialog is made on each call. It stays cancelable by the back key but not by
        // touches outside it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        HttpUtils hu = new HttpUtils();
        // No query parameters are sent; everything needed is already in urlRanking.
        hu.send(HttpRequest.HttpMethod.GET, urlRanking, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> o) {
                programDialog.dismiss();
                // A status of 0 is accepted alongside 200. Any other status only closes the
                // dialog, with no toast shown.
                if (200 == o.statusCode||o.statusCode==0) {
                    System.out.println("--积分排行榜---json-----"+o.result);
                    Gson gson = new Gson();
                    IntegrationRankingBean bean = gson.fromJson(o.result, IntegrationRankingBean.class);
                    // A new adapter replaces any earlier one on each success, and it is bound to
                    // the server's own list.
                    if ("01".equals(bean.code)) {
                        beanList = bean.rankList;
                        adapter = new IntegrationRankingAdapter(context, beanList);
                        integration_list.setAdapter(adapter);
                    }else{
                        // Looks up a string resource named "c" plus the code, so code "02" reads
                        // R.string.c02. If no such resource exists, getIdentifier returns 0 and
                        // a general message is shown.
                        int errid = getResources().getIdentifier("c" + bean.code,"string", getPackageName());
                        CommonUtil.ToastShow(getApplicationContext(), errid != 0 ? getResources().getString(errid) : "服务器异常");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The dialog closes before the toast, so a failed request never leaves the spinner
                // showing.
                programDialog.dismiss();
                CommonUtil.ToastShow(getApplicationContext(), "数据加载失败，请检查网络");
            }
        });
    }
}
