/*
 * Shows a teacher's points leaderboard for one class and one ranking type, with the type taken
 * from the "type" intent extra. onCreate binds the views, loads class names and ids from JSON
 * cached in shared preferences, and then sets the title. Choosing a class in the dialog posts the
 * class id and the type to the ranking endpoint through xUtils, and a successful reply fills or
 * refreshes the RecyclerView. Tapping a row opens a details screen with URLs built from that
 * person's id and the type.
 */
package com.briverix.reading.activity.integration;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.integration.adapter.IntegrationOfClassRankingAdapter;
import com.briverix.reading.activity.integration.bean.IntegrationRankingBean;
import com.briverix.reading.activity.integration.bean.RankingBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @category 老师的积分排名
 */
public class TeaIntegrationOfClassRankingActivity extends AppCompatActivity implements View.OnClickListener,OnItemClickListener{

    /**
     * Sent to the server with every ranking request and put into both the detail URL and the rule
     * URL.
     */
    private String type;
    private ImageView rankingBack;
    private TextView titleRanking;
    private FrameLayout titleRelativelayout;//标题栏
    private TextView rankingClassTxt;//班级选择
    private RecyclerView integrationList;//积分列表
    private IntegrationOfClassRankingAdapter classRankingAdapter;
    /**
     * Stays null until the first non-empty result arrives; after that this same list object is
     * reused because the adapter keeps a reference to it.
     */
    private List<RankingBean> rankingBeanList;//排行榜信息
    /**
     * Runs parallel to classNameChar, so index i in both refers to the same entry of the cached
     * "classes" array.
     */
    private List<String> classIdList;//班级编号列表
    private AlertDialog alertDialog;//班级选择
    private CharSequence[] classNameChar;
    /**
     * Set only when a class is picked in the dialog, and that pick is what sends each ranking
     * request.
     */
    private String classId;//班级编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_integration_of_class_ranking);
        type=getIntent().getStringExtra("type");
        initView();
        initClass();//班级信息初始化
        // Runs after initView because it writes into titleRanking; no ranking is requested here,
        // so the list stays empty until a class is chosen.
        initViewData();
    }

    private void initView(){
        rankingBack=(ImageView)findViewById(R.id.ranking_back);
        rankingBack.setOnClickListener(this);
        titleRanking=(TextView)findViewById(R.id.title_ranking);
        titleRelativelayout=(FrameLayout)findViewById(R.id.title_relativelayout);
        rankingClassTxt=(TextView)findViewById(R.id.ranking_class_txt);
        rankingClassTxt.setOnClickListener(this);
        integrationList=(RecyclerView) findViewById(R.id.integration_list);
    }

    private void initViewData(){
        // A type outside these three cases leaves the title as the layout defines it.
        switch (type){//排行类型：2000：听写；1000：朗读;3000：口算
            case "2000":
                titleRanking.setText("听写积分排行榜");
                break;
            case "1000":
                titleRanking.setText("朗读积分排行榜");
                break;
            case "3000":
                titleRanking.setText("口算积分排行榜");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ranking_back:
                finish();
                break;
            case R.id.ranking_class_txt:
                showChooseClassDialog();
                break;
        }
    }

    //班级信息初始化
    private void initClass() {
        // Any parse failure, such as a missing key or an unparsable stored string, is caught below
        // and leaves the class arrays unfilled.
        try {
            SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
            String jsonString = sp.getString(getResources().getString(R.string.shared_key_json), "");
            JSONObject jsonObj = new JSONObject(jsonString);
            // The stored JSON is expected to look like
            // {"content":{"classes":[{"cname":...,"cid":...}]}}.
            JSONObject content = jsonObj.getJSONObject("content");
            JSONArray classes = content.getJSONArray("classes");
            int classesNum = classes.length();
            classNameChar = new CharSequence[classesNum];
            classIdList=new ArrayList<>();
            // Example: two classes give classNameChar = [name0, name1] and classIdList = [id0,
            // id1], so dialog item 1 maps to id1.
            for (int i = 0; i < classesNum; i++) {
                classNameChar[i] = classes.getJSONObject(i).getString("cname");
                classIdList.add(classes.getJSONObject(i).getString("cid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChooseClassDialog() {
        // The dialog is built once with the class names held at that moment; later taps only show
        // it again.
        if(alertDialog==null){
            alertDialog = new AlertDialog.Builder(this).setTitle("选择班级")
                    .setItems(classNameChar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item and is used to read both
                            // parallel arrays.
                            classId=classIdList.get(which);
                            rankingClassTxt.setText(classNameChar[which]);
                            getRankingByClassId();
                        }
                    }).show();
        }else{
            alertDialog.show();
        }
    }

    private void getRankingByClassId() {
        String url= APIUtils.getRankingByClassId(getApplicationContext());
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("classId",classId);
        params.addBodyParameter("type",type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegrationRankingBean rankingBean= JsonUtils.jsonToJavaBean(result,IntegrationRankingBean.class);
                // Only code "01" updates the screen. Other codes and cancellations leave the
                // current list as it is; errors hide it.
                if(TextUtils.equals("01",rankingBean.code)){
                    // This local shadows the field; the field is reached through the qualified
                    // this below.
                    List<RankingBean> rankingBeanList= rankingBean.rankList;
                    if(rankingBeanList!=null&&rankingBeanList.size()!=0) {
                        integrationList.setVisibility(View.VISIBLE);
                        // On the first non-empty result the server's list becomes the adapter's
                        // data, and the activity registers itself to receive row clicks.
                        if (TeaIntegrationOfClassRankingActivity.this.rankingBeanList == null) {
                            TeaIntegrationOfClassRankingActivity.this.rankingBeanList = rankingBeanList;
                            classRankingAdapter = new IntegrationOfClassRankingAdapter(TeaIntegrationOfClassRankingActivity.this.rankingBeanList, TeaIntegrationOfClassRankingActivity.this);
                            classRankingAdapter.setOnItemListener(TeaIntegrationOfClassRankingActivity.this);
                            integrationList.setAdapter(classRankingAdapter);
                        } else {
                            // Later results are copied into the existing list instead of replacing
                            // it, because the adapter still points at that object;
                            // notifyDataSetChanged then redraws the rows.
                            TeaIntegrationOfClassRankingActivity.this.rankingBeanList.clear();
                            TeaIntegrationOfClassRankingActivity.this.rankingBeanList.addAll(rankingBean.rankList);
                            classRankingAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // An empty or missing rankList hides the view but does not clear the
                        // previously held rows.
                        integrationList.setVisibility(View.INVISIBLE);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                integrationList.setVisibility(View.INVISIBLE);
                Toast.makeText(TeaIntegrationOfClassRankingActivity.this, "排行榜加载失败", Toast.LENGTH_SHORT).show();
            }
            // Cancellation and completion need no handling on this screen.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(View v, int position, long id) {
        // The adapter reports clicks on the row frame, and position indexes rankingBeanList, which
        // is the same list the adapter shows.
        switch (v.getId()){
            case R.id.ranking_framelayout:
                RankingBean rankingBean=rankingBeanList.get(position);
                // Values are appended as they are; for example, personId p7 and type 1000 give
                // base + "/IntegralRankingAction.a?studentIntegralDetail&personId=p7&type=1000".
                String detailUrl= CommonUrl.getStudyBaseUrl(getApplicationContext())+"/IntegralRankingAction.a?studentIntegralDetail&personId=" + rankingBean.personId + "&type=" + type;
                // The rule URL depends only on the ranking type, not on the tapped student.
                String ruleUrl= CommonUrl.getStudyBaseUrl(getApplicationContext())+"/IntegralRuleInstructionAction.a?personType=1001001&ruleType=" + type;
                Intent integrationDetail=new Intent(TeaIntegrationOfClassRankingActivity.this,IntegrationDetailsActivity.class);
                // The detail title is the person's name followed by a fixed suffix.
                integrationDetail.putExtra("titleDetail",rankingBean.personName+"积分详情");
                integrationDetail.putExtra("urlDetail",detailUrl);
                integrationDetail.putExtra("urlRule",ruleUrl);
                startActivity(integrationDetail);
                break;
        }
    }
}
