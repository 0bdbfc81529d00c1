/*
 * Lets the user compose a news item with images and publish it to the news server. On creation, a
 * worker thread fetches the column and type lists along with a TID. MyHandler parses that reply on
 * the main thread, fills the three spinners and restores the last saved column and type. Images
 * are chosen through ShowImageActivity or PhotoActivity2, and onActivityResult copies the returned
 * paths into dataList and tDataList. Pressing send validates the form, then uploads each image on
 * a worker thread and collects the returned server paths in imgUpdatePath. A message back to
 * MyHandler then calls sendNews, which posts the text with up to eight image paths.
 */
package com.briverix.reading.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pgyersdk.crash.PgyCrashManager;
import com.briverix.reading.R;
import com.briverix.reading.adapter.SendNewsGridImgAdapter;
import com.briverix.reading.bean.NewsBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.http.HttpConnManager;
import com.briverix.reading.util.ImageCompress;
import com.briverix.reading.util.ImageManager2;
import com.briverix.reading.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_News extends AppCompatActivity {
    private EditText news_key1;
    private EditText news_key2;
    private EditText news_key3;
    private EditText news_title;
    private ProgressDialog programDialog;
    private Spinner news_spinner_title;
    private Spinner news_spinner_type;
    private Spinner news_spinner_team;
    private LinearLayout news_line1_team;
    private CheckBox news_chb_isNo;
    private CheckBox news_chb_isNo_team;
    private Button new_btn_send;
    /**
     * The column adapter and the team adapter are both built from the same name array, so a
     * position in either spinner indexes the same entry of columnList.
     */
    private ArrayAdapter newsConAdapter;
    private ArrayAdapter newsTypeAdapter;
    private ArrayAdapter newsConTeamAdapter;
    /**
     * Parallel to the items of the title and team spinners. When the server returns no columns, it
     * holds one entry with id "-1".
     */
    private List<NewsBean> columnList;
    /**
     * Parallel to the type spinner's items. When the server returns no types, it holds one entry
     * with id "-1".
     */
    private List<NewsBean> newsList;
    private EditText news_editcontent;
    /**
     * Id of the chosen column. The send button refuses to proceed while it is null, empty or "-1".
     */
    private String ColumnID;
    /**
     * Written only by the team spinner's selection listener, and sent as otherColumnID by
     * sendNews.
     */
    private String otherColumnID;
    private String typeId;
    /**
     * Kept as the string "1" or "0" because it is sent verbatim as the saveToOtherGroup query
     * parameter. The team checkbox toggles it.
     */
    private String saveToOtherGroup = "0";
    private MyHandler myHandler;
    /**
     * Image paths as last returned by either picker. A trailing "camera_default" entry is present
     * when fewer than 8 paths came back. Read by the send checks and by the upload thread.
     */
    private ArrayList<String> tDataList;
    private GridView news_imgGridView;
    /**
     * Backing list of the grid adapter, so it must be changed in place and followed by
     * notifyDataSetChanged. initData seeds it with the "camera_default" tile.
     */
    private ArrayList<String> dataList;
    private SendNewsGridImgAdapter gridImageAdapter;
    /**
     * Set only when the load reply (message 3) is parsed. It is passed with every image upload and
     * with the final submit.
     */
    private String TID;

    /**
     * Assigned in initData, which runs after init, so init must not use it.
     */
    private Context co;
    /**
     * Server-side paths of the uploaded images, in the same order as tDataList. Filled by the
     * upload thread and read by sendNews to build pic1Url to pic8Url.
     */
    private List<String> imgUpdatePath;

    private ImageView new_left_back;

    // 屏蔽掉ScrollView的滚动全局属性
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false below means the text field still gets the event, so it can scroll
            // its own text and place the cursor. Only the ancestor's interception is switched off,
            // from DOWN/MOVE until UP.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // 禁止Scrollview滑动
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // 允许ScrollView滑动
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initData, because initData attaches listeners to views and adds to
        // dataList, and both are created in init.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        init();

        // 初始化控件数据
        initData();


        // Decides whether a tap adds images or views one.
        news_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int size = dataList.size();
                // While fewer than 8 images are picked, the last cell is the "camera_default" tile.
                // Tapping it opens the picker instead of the viewer.
                if (position == size - 1 && dataList.get(position).contains("camera_default")) {
                    toPhotoChange();
                } else {
                    // Any other cell holding the tile also opens the picker. Otherwise the viewer
                    // opens at the tapped position.
                    if (dataList.get(position).contains("camera_default")) {
                        toPhotoChange();
                    } else {
                        toShowPhoto(position);
                    }
                }

            }
        });

        news_chb_isNo_team.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // INVISIBLE, not GONE, so the row keeps its space and the layout below does
                    // not jump when the box is toggled.
                    news_line1_team.setVisibility(View.VISIBLE);
                    saveToOtherGroup = "1";
                } else {
                    news_line1_team.setVisibility(View.INVISIBLE);
                    saveToOtherGroup = "0";
                }
            }
        });

        news_spinner_team.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The index i can be used on columnList because the team adapter shares the column
                // name array.
                NewsBean info = columnList.get(i);
                otherColumnID = info.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        news_spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Saves both the id and the name. On the next load, the saved name is matched
                // against the server's list to pick the initial position.
                NewsBean info = columnList.get(position);
                ColumnID = info.getId();
                // The "-1" placeholder shown when there are no columns is never saved, so it
                // cannot become the remembered choice.
                if (!"-1".equals(ColumnID)) {
                    SharedPreferences sp = CommonUtil.getSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("newsColumnId", ColumnID);
                    editor.putString("newsColumnName", columnList.get(position).getName());
                    // commit writes synchronously on the main thread, so the values are stored
                    // before this listener returns.
                    editor.commit();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        news_spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Same pattern as the column spinner, but the values go straight to the "config"
                // preferences file that the load handler reads.
                NewsBean info = newsList.get(position);
                typeId = info.getId();
                if (!"-1".equals(typeId)) {
                    SharedPreferences sp = getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("newsTypeId", typeId);
                    editor.putString("newsTypeName", newsList.get(position).getName());
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks below run in a fixed order: column, title, three keywords, type,
                // content present, content length, image count, in-group column. The first one
                // that fails shows its toast and stops the send.
                final String title = news_title.getText().toString().trim();
                String keyword1 = news_key1.getText().toString().trim();
                String keyword2 = news_key2.getText().toString().trim();
                String keyword3 = news_key3.getText().toString().trim();
                // Unlike the other fields, the content is not trimmed, so leading and trailing
                // spaces count toward the 100-character minimum.
                final String content = news_editcontent.getText().toString();
                if (!"".equals(ColumnID) && ColumnID != null && !"-1".equals(ColumnID)) {
                    if ("".equals(title)) {
                        Toast.makeText(co.getApplicationContext(), "必须填写新闻标题", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!"".equals(keyword1) && !"".equals(keyword2) && !"".equals(keyword3)) {
                            // 判断新闻类型是否为空
                            if (("".equals(typeId) || typeId == null)
                                    || "-1".equals(typeId)) {
                                Toast.makeText(co.getApplicationContext(),
                                        "请选择新闻类型", Toast.LENGTH_SHORT).show();
                            } else {

                                if ("".equals(content) || content == null) {
                                    Toast.makeText(co.getApplicationContext(),
                                            "请填写新闻内容", Toast.LENGTH_SHORT).show();
                                } else {
                                    // length() counts UTF-16 units, so 100 Chinese characters
                                    // count as 100. 99 characters plus a trailing space also pass.
                                    if (content.length() < 100) {
                                        Toast.makeText(co.getApplicationContext(),
                                                "新闻内容至少100字", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        // tDataList ends with a "camera_default" entry whenever
                                        // fewer than 8 paths came back, so its size minus one is
                                        // the number of picked images. A size of 1 means nothing
                                        // was picked. A size of 5 means 4 images and passes the
                                        // even-count check below, while a size of 4 means 3 images
                                        // and is rejected. A size of exactly 8 with no add tile
                                        // (8 images) is accepted without the even-count check.
                                        if (tDataList == null
                                                || tDataList.size() == 1) {
                                            Toast.makeText(co.getApplicationContext(),
                                                    "请选择图片", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if ((tDataList.size() == 8 && !tDataList.contains("camera_default")) || (tDataList.size() - 1) % 2 == 0) {

                                            // Proceeds only when otherColumnID is non-null and not
                                            // "-1", and it is not the case that the checkbox is on
                                            // with an empty id. For example, with the checkbox off
                                            // and otherColumnID "12" it proceeds. If the team
                                            // spinner holds the "-1" placeholder, the toast
                                            // appears even with the checkbox off.
                                            if (!("1".equals(saveToOtherGroup) && "".equals(otherColumnID)) && otherColumnID != null && !"-1".equals(otherColumnID)) {
                                                // This dialog is separate from programDialog. It
                                                // travels in msg.obj to sendNews, whose callbacks
                                                // dismiss it again.
                                                final ProgressDialog pd = new ProgressDialog(co);
                                                pd.setMessage("正在发布......");
                                                pd.setCanceledOnTouchOutside(false);
                                                pd.setCancelable(true);
                                                pd.show();

                                                // Uploads run on a worker thread because
                                                // uploadImgToServer does blocking file and network
                                                // I/O, which Android does not allow on the main
                                                // thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 0 means every upload returned code "01", and 2
                                                        // means one failed. The value is mapped to handler
                                                        // message 1 or 2 below.
                                                        int status = 0;
                                                        // Cleared first so that a retry after a failed send
                                                        // does not append new paths to those from the
                                                        // earlier attempt.
                                                        imgUpdatePath.clear();

                                                        // Images are uploaded one at a time in list order,
                                                        // skipping the tile, so the first picked image
                                                        // becomes pic1Url in sendNews.
                                                        for (String path : tDataList) {
                                                            if ("camera_default".equals(path)) {
                                                                continue;
                                                            }

                                                            String jsonStr = uploadImgToServer(path, TID,
                                                                    ColumnID);
                                                            try {
                                                                JSONObject obj = new JSONObject(
                                                                        jsonStr);
                                                                String code = obj
                                                                        .getString("code");
                                                                // The server reports success with code "01" and
                                                                // returns the stored file path in "headname".
                                                                if ("01".equals(code)) {
                                                                    // 如果返回code为01则保存返回文件路径
                                                                    String filePath = obj.getString("headname");
                                                                    imgUpdatePath.add(filePath);
                                                                } else {
                                                                    // The first failure stops the loop. Images uploaded
                                                                    // before it stay on the server, but their paths are
                                                                    // never submitted.
                                                                    status = 2;
                                                                    pd.dismiss();
                                                                    break;
                                                                }
                                                            } catch (Exception e) {
                                                                // This catch also covers an empty reply string,
                                                                // which fails to parse as JSON and is treated as an
                                                                // upload failure.
                                                                status = 2;
                                                                e.printStackTrace();
                                                                pd.dismiss();
                                                                break;
                                                            }
                                                        }

                                                        if (status == 2) {
                                                            pd.dismiss();
                                                            Message msg = new Message();
                                                            msg.what = 2;
                                                            myHandler
                                                                    .sendMessage(msg);
                                                        } else {
                                                            pd.dismiss();
                                                            // 文件处理完之后继续将新闻文字发送
                                                            Message msg = new Message();
                                                            msg.what = 1;
                                                            msg.obj = pd;
                                                            // myHandler was created on the main thread in init,
                                                            // so handleMessage and therefore sendNews run on the
                                                            // UI thread.
                                                            myHandler.sendMessage(msg);
                                                        }
                                                    }
                                                }).start();

                                            } else {
                                                Toast.makeText(co
                                                                .getApplicationContext(),
                                                        "请选择组内新闻栏目", Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        } else {
                                            Toast.makeText(co.getApplicationContext(),
                                                    "选择图片必须是偶数个", Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                    }
                                }
                            }


                        } else {
                            Toast.makeText(co.getApplicationContext(), "必须填写3个关键字",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(co, "请选择新闻栏目", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops messages still queued, such as a late load or upload result, so the handler does
        // not update views of a destroyed activity.
        if (myHandler != null) {
            // 移除所有消息和回调
            myHandler.removeCallbacksAndMessages(null);
        }

        // Asks ImageManager2 to stop for the application context before the activity is destroyed.
        ImageManager2.from(co.getApplicationContext()).stop();
        super.onDestroy();
    }

    /**
     * 加入MyHandler 进行线程间的通信
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 means all images uploaded and the text can be sent. 2 means an image upload
            // failed. 3 carries the load reply from requestData.
            switch (msg.what) {
                case 1:
                    ProgressDialog pd = (ProgressDialog) msg.obj;
                    sendNews(pd);
                    break;
                case 2:
                    Toast.makeText(co.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The map from HttpConnManager carries "status" ("1" on success) and the raw
                    // body under "result".
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    String status = resultMap.get("status");
                    if ("1".equals(status)) {
                        try {
                            // The expected body is an object with "content" holding TID,
                            // columnList and newsTypeList. A missing key throws, which is handled
                            // by the catch below.
                            JSONObject json = new JSONObject(resultMap.get("result")).getJSONObject("content");
                            SharedPreferences sp = getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
                            TID = json.getString("TID");
                            JSONArray columnListJSONArray = json.getJSONArray("columnList");
                            JSONArray newsTypeListJSONArray = json.getJSONArray("newsTypeList");
                            //将得到的返回结果进行解析添加到字符串数组中
                            String[] columnItemArr = null;
                            String[] typeItemArr = null;
                            int columnListSize = columnListJSONArray.length();
                            // Stays 0 when no saved name matches, so the first column is selected
                            // by default.
                            int columnCheckCount = 0;
                            int typeListSize = newsTypeListJSONArray.length();
                            int typeCheckCount = 0;
                            if (columnListSize > 0) {
                                columnItemArr = new String[columnListSize];
                                for (int i = 0; i < columnListSize; i++) {
                                    NewsBean mInfo = new NewsBean();
                                    mInfo.setId(columnListJSONArray.getJSONObject(i).getString("ColumnID"));
                                    mInfo.setName(columnListJSONArray.getJSONObject(i).getString("ColumnName"));
                                    columnList.add(mInfo);
                                    columnItemArr[i] = columnListJSONArray.getJSONObject(i).getString("ColumnName");
                                    // Restores the last used column by name. For example, with
                                    // saved name "B" and list ["A","B"], columnCheckCount becomes
                                    // 1. With duplicate names, the last match wins.
                                    if (sp.getString("newsColumnName", "").equals
                                            (columnListJSONArray.getJSONObject(i).getString("ColumnName"))) {
                                        columnCheckCount = i;
                                    }
                                }
                            } else {
                                // The "-1" placeholder gives the spinners one item and makes the
                                // send checks reject the column.
                                columnItemArr = new String[1];
                                NewsBean mInfo = new NewsBean();
                                mInfo.setId("-1");
                                mInfo.setName("--没有栏目--");
                                columnList.add(mInfo);
                                columnItemArr[0] = "--没有栏目--";
                            }


                            if (typeListSize > 0) {
                                typeItemArr = new String[typeListSize];
                                for (int i = 0; i < typeListSize; i++) {
                                    NewsBean mInfo = new NewsBean();
                                    mInfo.setId(newsTypeListJSONArray.getJSONObject(i).getString("typeId"));
                                    mInfo.setName(newsTypeListJSONArray.getJSONObject(i).getString("typeName"));
                                    newsList.add(mInfo);
                                    typeItemArr[i] = newsTypeListJSONArray.getJSONObject(i).getString("typeName");
                                    if (sp.getString("newsTypeName", "").equals
                                            (newsTypeListJSONArray.getJSONObject(i).getString("typeName"))) {
                                        typeCheckCount = i;
                                    }
                                }
                            } else {
                                // Same placeholder scheme for types: id "-1" makes the send button
                                // ask the user to choose a type.
                                typeItemArr = new String[1];
                                NewsBean mInfo = new NewsBean();
                                mInfo.setId("-1");
                                mInfo.setName("--没有类型--");
                                typeItemArr[0] = "--没有类型--";
                                newsList.add(mInfo);
                            }

                            newsConAdapter = new ArrayAdapter(co, android.R.layout
                                    .simple_spinner_item, columnItemArr);
                            // 设置下拉列表风格
                            newsConAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            newsTypeAdapter = new ArrayAdapter(co, android.R.layout
                                    .simple_spinner_item, typeItemArr);
                            // 设置下拉列表风格
                            newsTypeAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            newsConTeamAdapter = new ArrayAdapter(co, android.R.layout
                                    .simple_spinner_item, columnItemArr);
                            // 设置下拉列表风格
                            newsConTeamAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // 将adapter 添加到spinner中
                            news_spinner_title.setAdapter(newsConAdapter);
                            news_spinner_type.setAdapter(newsTypeAdapter);
                            news_spinner_team.setAdapter(newsConTeamAdapter);

                            // Preloads the saved id so ColumnID is set before any selection
                            // callback. When the spinner reports its selection, the listener
                            // overwrites it with the id at the selected position.
                            ColumnID = sp.getString("newsColumnId", "");
                            news_spinner_title.setSelection(columnCheckCount);

                            // Same preload for the type id, read from the "config" file that the
                            // type listener writes.
                            typeId = sp.getString("newsTypeId", "");
                            news_spinner_type.setSelection(typeCheckCount);

                            // Each path through message 3 dismisses the loading dialog, whether it
                            // succeeds, fails to parse or gets a failed status.
                            programDialog.dismiss();
                        } catch (Exception e) {
                            programDialog.dismiss();
                            Toast.makeText(co.getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        programDialog.dismiss();
                        Toast.makeText(co.getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    break;


            }
        }
    }

    /**
     * Creating the handler here, on the main thread, with the no-argument constructor binds it to
     * the main looper. The lists are created before any listener can use them.
     */
    private void init() {
        myHandler = new MyHandler();
        imgUpdatePath = new ArrayList<String>();
        news_chb_isNo_team = (CheckBox) findViewById(R.id.news_chb_isNo_team);
        news_line1_team = (LinearLayout) findViewById(R.id.news_line1_team);
        news_spinner_team = (Spinner) findViewById(R.id.news_spinner_team);
        news_imgGridView = (GridView) findViewById(R.id.news_imgGridView);
        dataList = new ArrayList<String>();
        new_left_back = (ImageView) findViewById(R.id.new_left_back);
        news_spinner_title = (Spinner) findViewById(R.id.news_spinner_title);
        news_title = (EditText) findViewById(R.id.news_title);
        news_key1 = (EditText) findViewById(R.id.news_key1);
        news_key2 = (EditText) findViewById(R.id.news_key2);
        news_key3 = (EditText) findViewById(R.id.news_key3);
        news_spinner_type = (Spinner) findViewById(R.id.news_spinner_type);
        news_editcontent = (EditText) findViewById(R.id.news_editcontent);
        news_chb_isNo = (CheckBox) findViewById(R.id.news_chb_isNo);
        new_btn_send = (Button) findViewById(R.id.new_btn_send);
        columnList = new ArrayList<NewsBean>();
        newsList = new ArrayList<NewsBean>();

    }

    private void initData() {
        //监听事件（防止滑动冲突）
        news_editcontent.setOnTouchListener(touchListener);
        news_title.setOnTouchListener(touchListener);
        co = this;
        // Seeds the grid with only the add tile, so its first tap opens the picker.
        dataList.add("camera_default");
        gridImageAdapter = new SendNewsGridImgAdapter(co, dataList);
        news_imgGridView.setAdapter(gridImageAdapter);

        programDialog = new ProgressDialog(co);
        programDialog.setMessage("正在加载数据......");
        programDialog.setCanceledOnTouchOutside(false);
        // 设置是否可以按返回键取消
        programDialog.setCancelable(true);
        programDialog.show();

        // requestData does a blocking HTTP GET, so it runs off the main thread. Its result returns
        // to the UI through message 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }).start();
    }

    private void requestData() {
        // The saved username is appended to the URL as-is, with no encoding. An empty string is
        // used if none is stored.
        String newsURL = CommonUrl.getNewsUrl(getApplicationContext()) +
                "/mobile_interface.jsp" + "?username=" + CommonUtil.getSharedPreferences(co
                .getApplicationContext()).getString(getResources().getString(R.string.shared_key_username), "");

        HttpConnManager httpConnManager = new HttpConnManager();
        Map<String, String> resultMap = httpConnManager.httpGetConn(newsURL);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = resultMap;
        myHandler.sendMessage(msg);

    }

    /**
     * 发送新闻
     */
    private void sendNews(final ProgressDialog pd) {
        // The form fields are read again here, on the UI thread, so edits made while images were
        // uploading are included in the submit.
        String title = news_title.getText().toString().trim();
        String keyword1 = news_key1.getText().toString().trim();
        String keyword2 = news_key2.getText().toString().trim();
        String keyword3 = news_key3.getText().toString().trim();
        String content = news_editcontent.getText().toString();

        String newsURL = CommonUrl.getNewsUrl(getApplicationContext()) + "/mobile_submit.jsp?";
        // Uses a GBK charset for the parameters. They are added as query-string parameters even
        // though the request is a POST.
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("TID", TID);
        params.addQueryStringParameter("AgentID", CommonUtil.getSharedPreferences(getApplicationContext())
                .getString(getResources().getString(R.string.shared_key_username), ""));
        params.addQueryStringParameter("ColumnID", ColumnID);
        params.addQueryStringParameter("otherColumnID", otherColumnID);
        params.addQueryStringParameter("saveToOtherGroup", saveToOtherGroup);
        params.addQueryStringParameter("deviceType", "Android");
        try {
            params.addQueryStringParameter("Title", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("KeyWord", keyword1 + "," + keyword2 + "," + keyword3);
        params.addQueryStringParameter("TypeId", typeId);
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("saveToSchoolNews", news_chb_isNo.isChecked() ? "1" : "");
        int imgupSize = imgUpdatePath.size();
        // Always sends exactly eight pic keys. For example, with 4 uploaded paths, pic1Url to
        // pic4Url hold them and pic5Url to pic8Url are empty strings.
        for (int i = 0; i < 8; i++) {
            if (i + 1 <= imgupSize) {
                params.addQueryStringParameter("pic" + (i + 1) + "Url", imgUpdatePath.get(i));
            } else {
                params.addQueryStringParameter("pic" + (i + 1) + "Url", "");
            }

        }

        HttpUtils fu = new HttpUtils();
        // Socket read timeout of 15 seconds. A slower server ends up in onFailure.
        fu.configSoTimeout(15 * 1000);
        fu.send(HttpRequest.HttpMethod.POST, newsURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                pd.dismiss();
                arg0.printStackTrace();
                Toast.makeText(getApplicationContext(), "请求失败！" + arg1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // A status of 0 is accepted as well as 200. Any other status shows the code in a
                // toast.
                if (200 == arg0.statusCode || 0 == arg0.statusCode) {
                    try {
                        JSONObject json = new JSONObject(arg0.result);

                        if ("01".equals(json.getString("code"))) {
                            pd.dismiss();

                            // Broadcasts the reload action so that registered receivers can
                            // refresh after a successful publish.
                            Intent itmsg = new Intent("com.briverix.reading.reload");
                            sendBroadcast(itmsg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(co);
                            builder.setIcon(R.mipmap.btn_check_buttonless_on);

                            // Both the OK button and cancelling the success dialog finish the
                            // activity.
                            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                            builder.setTitle("发布成功");
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            // On a non-"01" code, the failure dialog leaves the activity open with
                            // the form intact, so the user can press send again.
                            pd.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(co);
                            builder.setIcon(R.mipmap.ic_delete);
                            builder.setTitle("发布失败");
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface arg0) {
                                }
                            });
                            builder.show();
                        }

                    } catch (Exception e) {
                        pd.dismiss();
                        e.printStackTrace();
                        // Parse errors are also sent to the crash reporter as caught exceptions
                        // before the toast is shown.
                        PgyCrashManager.reportCaughtException(co, e);
                        Toast.makeText(co, "json解析错误", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), arg0.statusCode + ":请求失败！", Toast.LENGTH_SHORT).show();
                }


            }

        });
    }

    /**
     * 上传新闻图片到服务器
     */
    private String uploadImgToServer(String imgPath, String tid, String columnId) {
        // Compresses the picked image into the app's files directory, then uploads the compressed
        // file with the tid and column id. It returns the server's reply string.
        File f = new File(imgPath);
        String jsonStr = "";
        if (f != null) {

            // 构造压缩后的文件路径

            String RANDOM_FILE_NAME = System.currentTimeMillis() + "";

            String compessPath = "/data/data/com.briverix.reading/files/" + RANDOM_FILE_NAME + ".jpg";

            File dirFile = new File("/data/data/com.briverix.reading/files");
            if (!dirFile.exists()) {
                // mkdir creates only this final directory, not any missing parents.
                dirFile.mkdir();// 如果文件夹不存在就创建文件夹
            }

            File imgFile = ImageCompress.compressImage(f, compessPath);

            String actionUrl = CommonUrl.getNewsUrl(getApplicationContext()) + "/mobile_image_upload.jsp?";

            jsonStr = UploadUtil.uploadImgFile(imgFile, actionUrl, tid, columnId);
        }

        return jsonStr;
    }

    private void toPhotoChange() {
        // Sends only real image paths, with the tile removed, so the picker starts from the
        // current selection. Request code 0 comes back as RESULT_OK in onActivityResult.
        Intent it = new Intent(this, ShowImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
        it.putExtras(bundle);
        startActivityForResult(it, 0);
    }

    /**
     * 滑动图片查看
     */
    private void toShowPhoto(int pos) {
        // Request code 0 is shared with the picker. onActivityResult tells the two apart by the
        // viewer's RESULT_PATHES result code.
        Intent intent = new Intent(this, PhotoActivity2.class);
        intent.putExtra("ID", pos);

        // The placeholder is always last, so removing it leaves pos pointing at the same image.
        // The placeholder is removed from a copy, so the grid's list keeps its add tile.
        ArrayList<String> pathes = new ArrayList<String>(dataList);
        pathes.remove("camera_default");
        intent.putStringArrayListExtra("pathes", pathes);
        startActivityForResult(intent, 0);
    }

    /**
     * Drops every entry whose path contains "default" as a substring, which is how the
     * "camera_default" tile is removed.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> list) {
        ArrayList<String> tList = new ArrayList<String>();
        for (String path : list) {
            if (path.contains("default")) {
                continue;
            } else {
                tList.add(path);
            }
        }
        return tList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launched activities use request code 0. The picker reports RESULT_OK and the viewer
        // reports RESULT_PATHES. Any other result, such as a cancel, leaves both lists unchanged.
        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {
                // tDataList is the returned list itself, so the tile appended below also becomes
                // part of what the send checks count.
                tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
                if (tDataList != null) {
                    // With 3 picks, the list becomes 3 paths plus the tile, size 4. With 8 picks,
                    // no tile is added and the grid offers no add cell.
                    if (tDataList.size() < 8) {
                        tDataList.add("camera_default");
                    }
                    // The list is cleared and refilled rather than replaced, because the grid
                    // adapter holds a reference to dataList.
                    dataList.clear();
                    dataList.addAll(tDataList);
                    gridImageAdapter.notifyDataSetChanged();
                }

            } else if (resultCode == PhotoActivity2.RESULT_PATHES) {
                dataList.clear();
                dataList.addAll(data.getStringArrayListExtra("pathes"));
                // The viewer may return a list with the tile already present, or one with images
                // removed. The tile is added only when it is absent and there are fewer than 8
                // entries.
                if (dataList.size() < 8 && !dataList.contains("camera_default")) {
                    dataList.add("camera_default");
                }
                // A copy is used so that later changes to the grid list do not also change the
                // list the send checks and the upload thread read.
                tDataList = new ArrayList<String>(dataList);
                gridImageAdapter.notifyDataSetChanged();
            }

        }
    }
}
