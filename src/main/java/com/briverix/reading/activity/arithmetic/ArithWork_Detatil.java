/*
 * Shows the results of one arithmetic assignment under two tabs: per-student scores and
 * per-equation accuracy. onCreate calls init, which creates both lists and binds the views.
 * getData then posts the work id taken from the Intent and fills dataList, which the inner
 * StudentAdapter reads directly. After that response, initData writes the header labels and
 * installs the click handlers. The equation tab's handler calls changeView, which fetches
 * per-equation rows into dataArray for a CorrectAdapter and reuses the workid stored by getData.
 * Row taps open OneStuWork or OneArithmetic with the chosen row's id.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.adapter.CorrectAdapter;
import com.briverix.reading.bean.Person;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArithWork_Detatil extends AppCompatActivity {

    /**
     * Set to this when the activity is constructed. The callbacks use it for toasts and for
     * CorrectAdapter, since this inside an anonymous callback refers to the callback.
     */
    private Context context = this;

    private ImageView back;
    private TextView arithwork_workdetatil,arithwork_stuwork,zysm_left_title,zysm_right_title,
            level_left_title,level_right_title,bzsj_left_title,bzsj_right_title;

    private String workid;//作业id
    private String workDesc;//作业描述

    private String teacherName;//老师名字
    private String timeLimit;//限时
    private String deploytime;//布置时间
    private String classname;
    /**
     * Taken from the Intent and shown as text after the student-work label; it is never parsed.
     */
    private String workConNum;

    /**
     * Both requests store into this field, and each callback reads it only right after setting it.
     */
    private JSONArray jsonArr;//班级数据
    private LinearLayout stu_arith_layout,math_arith_layout;
    private TextView stu_title,arith_title;
    private ListView stuwork_detail_list,list;
    private StudentAdapter adapter;
    private TextView arithdetatil,arithmetic,right,option,limit,teacher;

    private String works;
    private String time,clname;
    /**
     * dataList holds per-student rows with score and used time. dataArray holds per-equation rows:
     * it reuses Person, with name holding the equation text and corPercent holding the accuracy.
     */
    private List<Person> dataList,dataArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.arithwork_detatil_layout);

        init();
        getData();

    }
//获取按学生统计数据
    private void getData(){

        // 加载进度条
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        // workid is kept in a field because changeView reads the field, not the Intent.
        Intent intent=getIntent();
        workid=intent.getStringExtra("workid");
        workConNum=intent.getStringExtra("workConNum");

        // 请求加载地址
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/ArithmeticAction.a?workDetail";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", workid);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                programDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before the status check, so it also closes on a non-200
                // reply.
                programDialog.dismiss();
                if (200 == responseInfo.statusCode) {
                    try {
                        JSONObject jObject = new JSONObject(
                                responseInfo.result);
                        System.out.println("口算---------》》》》"+responseInfo.result);
                        if ("01".equals(jObject.getString("code"))) {
                            workDesc = jObject.getJSONObject("content").getString("workdesc");// 作业描述
                            teacherName = jObject.getJSONObject("content").getString("teacherName");// 老师名字
                            timeLimit=jObject.getJSONObject("content").getString("timeLimit");//限时
                            deploytime=jObject.getJSONObject("content").getString("deploytime");//布置时间
                            classname=jObject.getJSONObject("content").getString("classname");//班级
                            jsonArr = jObject.getJSONObject("content").getJSONArray("cmates");
                            // Rows are appended without clearing. getData is called only from
                            // onCreate, so the list is filled once per screen instance.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObject = jsonArr.getJSONObject(i);
                                Person per= new Person();
                                per.setName(jsonObject.getString("name"));
                                per.setId(jsonObject.getString("id"));
                                per.setScore(jsonObject.getString("score"));
                                per.setUsedtime(jsonObject.getString("usedtime"));
                                dataList.add(per);
                            }
                            // The adapter is created only after the rows are parsed. On a code
                            // other than "01" the student list never gets an adapter.
                            adapter=new StudentAdapter();
                            stuwork_detail_list.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    // initData runs after any 200 response, even one that failed to parse, and it
                    // is what installs the tab, row and back handlers.
                    initData();
                }
            }
        });
    }
//获取按算式统计数据
    protected void changeView(){
        // 加载进度条
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        // 请求加载地址
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/ArithmeticAction.a?workDetailByEquation";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", workid);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                programDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                programDialog.dismiss();
                if (200 == responseInfo.statusCode) {
                    System.out.println("-------按算式统计------"
                            + responseInfo.result);
                    try {
                        JSONObject jObject = new JSONObject(
                                responseInfo.result);
                        if ("01".equals(jObject.getString("code"))) {
                            works = jObject.getJSONObject("content").getString("workdesc");// 作业
                            time=jObject.getJSONObject("content").getString("deploytime");//布置时间
                            clname=jObject.getJSONObject("content").getString("classname");
                            jsonArr = jObject.getJSONObject("content").getJSONArray("cmates");
                            dataArray.clear();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObject = jsonArr.getJSONObject(i);
                                Person per= new Person();
                                // Equation text is converted for display: "5*3" becomes "5×3", and
                                // the backslash-div token becomes "÷".
                                String s=jsonObject.getString("name").replace("*", "×")
                                        .replace("\\div", "÷");
                                per.setName(s);
                                per.setId(jsonObject.getString("id"));
                                // The accuracy text is stored as received and forwarded unchanged
                                // when the row is tapped.
                                per.setCorPercent(jsonObject.getString("accuracy"));
                                dataArray.add(per);
                            }
                            // Each response sets a new CorrectAdapter built over the same
                            // dataArray instance, which the row click handler indexes.
                            list.setAdapter(new CorrectAdapter(context,dataArray));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    // Only the equation tab's column headings are rewritten here; the shared
                    // header labels were set by initData.
                    initData1();
                }
            }
        });
    }

    protected void initData1() {
        arithdetatil.setText("算式详情");
        arithmetic.setText("算式");
        right.setText("正确率");
        option.setText("操作");
    }
    /**
     * Must run before getData: it creates both lists that the callbacks append to and binds every
     * view they write. The student tab starts marked as selected.
     */
    private void init() {
        dataList = new ArrayList<Person>();
        dataArray= new ArrayList<Person>();
        stu_arith_layout=(LinearLayout)findViewById(R.id.stu_arith_layout);
        math_arith_layout=(LinearLayout)findViewById(R.id.math_arith_layout);
        back=(ImageView) findViewById(R.id.arithwork_back_bt);
        stu_title=(TextView)findViewById(R.id.stu_title_text);
        stu_title.setSelected(true);
        arith_title=(TextView)findViewById(R.id.arith_title_txt);
        arithwork_workdetatil=(TextView) findViewById(R.id.arithwork_workdetatil_tv);
        arithwork_stuwork=(TextView) findViewById(R.id.arithwork_stuwork_tv);
        zysm_left_title=(TextView) findViewById(R.id.zysm_left_title_tv);
        zysm_right_title=(TextView) findViewById(R.id.zysm_right_title_tv);
        level_left_title=(TextView) findViewById(R.id.level_left_title_tv);
        level_right_title=(TextView) findViewById(R.id.level_right_title_tv);
        bzsj_left_title=(TextView) findViewById(R.id.bzsj_left_title_tv);
        bzsj_right_title=(TextView) findViewById(R.id.zbsj_right_title_tv);
        stuwork_detail_list=(ListView) findViewById(R.id.stuwork_detail_list);
        arithdetatil=(TextView)findViewById(R.id.arithwork_stuwork_txt);
        arithmetic=(TextView)findViewById(R.id.one_stuwork_arithmetic_txt);
        right=(TextView)findViewById(R.id.one_stuwork_right_tv);
        option=(TextView)findViewById(R.id.option_tv);
        list=(ListView)findViewById(R.id.arithmetic_detail_list);
        limit=(TextView)findViewById(R.id.zbsj_right_limit);
        teacher=(TextView)findViewById(R.id.zbsj_right_teacher);
    }
//按学生作业详情
    private void initData() {
        stu_title.setText("按学生统计");
        arith_title.setText("按算式统计");
        arithwork_workdetatil.setText("作业详情");
        arithwork_stuwork.setText("学生作业     "+workConNum);

        zysm_left_title.setText("作业说明:");
        level_left_title.setText("班       级:");
        bzsj_left_title.setText("布置时间:");

        zysm_right_title.setText(workDesc);
        level_right_title.setText(classname);
        bzsj_right_title.setText(deploytime);
        // Only the exact text "0" means no limit; any other value gets a minutes suffix, e.g. "15"
        // shows as "15分钟".
        limit.setText("0".equals(timeLimit)?"不限时":timeLimit+"分钟");
        teacher.setText(teacherName);
       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
               Intent intent = new Intent(ArithWork_Detatil.this,
                       OneArithmetic.class);
               // position indexes dataArray directly, which lines up with the rows because
               // CorrectAdapter was built from this same list.
               intent.putExtra("Sid", dataArray.get(position).getId());
               intent.putExtra("accuracy", dataArray.get(position).getCorPercent());
               startActivity(intent);
           }
       });
        stuwork_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Person persons = dataList.get(position);
                // Rows whose score is null or empty do nothing when tapped; only students with a
                // score open OneStuWork with their id and name.
                if (persons.getScore() == null|| "".equals(persons.getScore())) {

                } else {
                    Intent intent = new Intent(ArithWork_Detatil.this,
                            OneStuWork.class);
                    intent.putExtra("StuId", persons.getId());
                    intent.putExtra("stuName", persons.getName());
                    startActivity(intent);
                }
            }
        });
        // Selecting the equation tab refetches on every tap. The student tab handler below only
        // swaps selection and visibility, because its rows were loaded once by getData.
        arith_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataArray is cleared before each reload and again when each response arrives, so
                // repeated taps on the equation tab do not append duplicate rows. It is never null
                // after init().
                if (dataArray != null ) {
                    dataArray.clear();
                    list.setAdapter(new CorrectAdapter(context,dataArray));
                }
                arith_title.setSelected(true);
                stu_title.setSelected(false);
                math_arith_layout.setVisibility(View.VISIBLE);
                stu_arith_layout.setVisibility(View.GONE);
                changeView();
            }
        });
        stu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arith_title.setSelected(false);
                stu_title.setSelected(true);
                math_arith_layout.setVisibility(View.GONE);
                stu_arith_layout.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Reads the outer dataList on every call, so its rows follow whatever getData appended before
     * the adapter was set.
     */
    private class StudentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View cView, ViewGroup parent) {
            ViewHolder holder = null;
            Person temp =  dataList.get((pos));
            // A recycled row already carries its ViewHolder as its tag, so findViewById runs only
            // when a row is first inflated.
            if (cView != null) {
                holder = (ViewHolder) cView.getTag();
            } else {
                holder = new ViewHolder();
                cView = View.inflate(ArithWork_Detatil.this,R.layout.stu_tj_list_item, null);
                holder.name_tv = (TextView) cView.findViewById(R.id.name_tv);
                holder.right_tv = (TextView) cView
                        .findViewById(R.id.right_tv);
                holder.detatil_tv = (TextView) cView
                        .findViewById(R.id.error_tv);
                holder.image_item = (ImageView) cView
                        .findViewById(R.id.image_item);
                holder.right_usetime = (TextView) cView.findViewById(R.id.right_usetime);
                cView.setTag(holder);
            }
            holder.name_tv.setText(temp.getName());

            holder.right_usetime.setText(temp.getUsedtime());

            // A null or empty score leaves the cell blank; otherwise a suffix is added, e.g. "95"
            // shows as "95分".
            if (temp.getScore() == null || "".equals(temp.getScore())) {
                holder.right_tv.setText("");
            } else {
                holder.right_tv.setText(temp.getScore() + "分");
            }
            holder.detatil_tv.setText("详情");
            return cView;
        }

    }

    /**
     * Holds the child views of one stu_tj_list_item row and is stored as that row's tag for reuse.
     */
    static class ViewHolder {
        public TextView right_usetime;
        public TextView detatil_tv; // 详情
        public TextView name_tv; // 名字
        public TextView right_tv; // 分数
        public ImageView image_item;
    }

        }
