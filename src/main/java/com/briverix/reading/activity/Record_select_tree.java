/*
 * Lets the user pick a subject, publisher and grade from popup lists, fetches the matching
 * resource tree from the server, and returns the chosen node to the calling activity. The three
 * choices drive each other in cascade: picking a grade, or a subject whose publisher and grade
 * lists each hold exactly one entry, posts the query in sentQuery. A successful reply is stored in
 * groupJsonArray and handed through the main-thread handler to setData, which builds the Node tree
 * shown in treeListView. okClick saves the choices to the "config" preferences, which
 * initTreeChoose reads on the next launch, and ends the activity with the first selected node's
 * text and id.
 */
package com.briverix.reading.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.adapter.GradeAdapter;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.PublishAdapter;
import com.briverix.reading.adapter.UploadRecordTreeAdapter2;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Record_select_tree extends AppCompatActivity {
    private Context context = this;
    private TextView upload_ly_title, Subject, publish, Grade;
    private ImageView back;
    private Button btn_ok;
    private ListView treeListView;

    /**
     * Subject code: "2" for 语文, "7" for 英语, or "" until one is chosen or restored. It is saved as
     * "lu-ci-type" in okClick.
     */
    private String type = "";
    /**
     * subject and publisher hold the text of the Subject and publish views; the init methods read
     * them back from the views before use.
     */
    private String subject;
    private String publisher;
    /**
     * The popup shown most recently; each show method replaces it, and the item listeners dismiss
     * this one.
     */
    private PopupWindow pw;
    private ListView lv;
    /**
     * Shared list behind whichever popup is open. The item listeners read it at click time, so
     * reassigning it changes what a later click resolves to.
     */
    private List<String> numberList;
    private UploadAdapter adapter;
    /**
     * Raw "content" string from the last successful query, written in the network callback and
     * parsed in setData.
     */
    private String groupJsonArray;
    private String text, TreeId;

    /**
     * Built with the no-argument constructor on the activity's thread, so setData always runs
     * there and can touch treeListView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only sentQuery sends a message, always with what = 1, so the other branches show the
            // failure toast only if something else posts here.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    setData();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        setContentView(R.layout.activity_upload_record);
        //初始化xml对象
        init();
        // Must come after init, because it writes to the views that init looks up.
        initTreeChoose();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the adapter makes okClick return early until a new tree loads, so a
                // tree fetched for the old subject can't be returned under a new one.
                if (null != treeListView) {
                    treeListView.setAdapter(null);
                }
                showSubjectDialog();
            }
        });
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != treeListView) {
                    treeListView.setAdapter(null);
                }
                showPublishDialog();
            }
        });


        // Cleared for the same reason, since a failed query would otherwise leave the old tree.
        Grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != treeListView) {
                    treeListView.setAdapter(null);
                }
                showGradeDialog();
            }

        });
        // Only reached once setData has set an UploadRecordTreeAdapter2, because the list has no
        // rows before that.
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                ((UploadRecordTreeAdapter2) parent.getAdapter()).ExpandOrCollapse(i);
            }
        });

    }

    private void initTreeChoose() {
        // Reads the values okClick saved last time; if no subject type was saved, the auto-fill
        // branch below runs instead.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        String type = sp.getString("lu-ci-type", "");
        String publish = sp.getString("lu-ci-publisher", "");
        String grade = sp.getString("lu-ci-grade", "");
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
            // A saved type other than "2" or "7" leaves the placeholder text in Subject, and that
            // text becomes this.subject.
            if (type.equals("2"))
                Subject.setText("语文");
            else if (type.equals("7"))
                Subject.setText("英语");
            this.subject = Subject.getText().toString();
            this.publish.setText(publish);
            this.publisher = this.publish.getText().toString();
            this.Grade.setText(grade);

            // Restored choices are queried right away, so the previous tree reappears without any
            // taps.
            sentQuery();
        } else {
            // With nothing saved, each level is filled only when its list holds exactly one entry.
            // For example, one subject and one publisher but two grades stops at the grade, with
            // no query.
            numberList = LoginManager.getInstance(context.getApplicationContext()).getSubjectData("'语文','英语'");
            if (numberList != null && numberList.size() == 1) {
                String subject = numberList.get(0);
                if (subject.equals("语文")) {
                    this.type = "2";

                } else if (subject.equals("英语")) {
                    this.type = "7";
                }
                Subject.setText(subject);
                this.subject = Subject.getText().toString();
                //初始化publish
                numberList = LoginManager.getInstance(context).getPublishData(this.subject);
                if (numberList != null && numberList.size() == 1) {
                    String onlyPublish = numberList.get(0);
                    this.publish.setText(onlyPublish);
                    this.publisher = this.publish.getText().toString();
                    //初始化grade
                    numberList = LoginManager.getInstance(context).getGradeData(subject, publisher);
                    if (numberList != null && numberList.size() == 1) {
                        String onlyGrade = numberList.get(0);
                        this.Grade.setText(onlyGrade);
                        // The query runs only when all three levels were resolved automatically.
                        sentQuery();
                    }
                }
            }

        }
    }

    private void init() {
        upload_ly_title = (TextView) findViewById(R.id.upload_ly_tv);
        upload_ly_title.setText("录音");
        back = (ImageView) findViewById(R.id.upload_back_img);
        btn_ok = (Button) findViewById(R.id.upload_ly_btn);
        Subject = (TextView) findViewById(R.id.upload_subject_tv);
        publish = (TextView) findViewById(R.id.upload_publish_tv);
        Grade = (TextView) findViewById(R.id.upload_grade_tv);
        treeListView = (ListView) findViewById(R.id.ly_tree_list);
        // Placeholder texts shown until a real choice replaces them.
        Subject.setText("学科");
        publish.setText("出版社");
        Grade.setText("年级");
        btn_ok.setText("确定");


    }

    protected void showGradeDialog() {
        initGradeData();
        // Unlike the subject and publisher popups, this one has a fixed height of 400 pixels
        // instead of wrapping its content.
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
        pw.setOutsideTouchable(true);
        // The background drawable, together with the outside-touchable and focusable flags, lets a
        // tap outside the popup or the back key dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAsDropDown(Grade, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops any playback still running from this screen before the activity goes away.
        PlayerManage playerManage = PlayerManage.getInstance(null);
        if (playerManage.isPlaying()) {
            playerManage.stop();
        }
        if (null != handler) {
            // Drops a pending message so that setData can't run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initGradeData() {
        // A new ListView is built for every popup, so no listener or adapter carries over from the
        // previous one.
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);

        this.subject = Subject.getText().toString();
        this.publisher = publish.getText().toString();

        // Returning here leaves the ListView without an adapter, so the popup opens empty.
        if (subject.equals("") || publisher.equals("")) {
            return;
        }

        numberList = LoginManager.getInstance(context).getGradeData(subject, publisher);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Uses the grade list loaded above; nothing reassigns numberList while this popup
                // is open.
                String grade = numberList.get(position);
                Grade.setText(grade);
                // Choosing a grade is what fires the query for the current subject and publisher.
                sentQuery();
                pw.dismiss();
            }
        });
        lv.setAdapter(new GradeAdapter(context, numberList));
    }

    protected void sentQuery() {
        final ProgressDialog programDialog = new ProgressDialog(Record_select_tree.this);
        programDialog.setMessage("正在加载列表……");
        programDialog.setCanceledOnTouchOutside(false);
        // The back key can close the dialog, but the request keeps going and its callback still
        // runs.
        programDialog.setCancelable(true);
        programDialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ResourceAction.a?showTree1";
        RequestParams params = new RequestParams(url);
        // The user id comes from shared preferences under the key named by R.string.shared_key_id,
        // and is "" if none is stored.
        params.addBodyParameter("id", CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(getResources().getString(R.string.shared_key_id), ""));
        params.addBodyParameter("type", "2");
        // Subject and publisher are sent as one value: subject "英语" with publisher "P" becomes
        // "英语(P)".
        params.addBodyParameter("publisher", this.subject + "(" + this.publisher + ")");
        params.addBodyParameter("grade", this.Grade.getText().toString());

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    // "01" is the only success code. Its content string goes to setData through
                    // the handler rather than being parsed here.
                    if ("01".equals(object.getString("code"))) {
                        groupJsonArray = object.getString("content");
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        // Other codes show the string resource named "c" plus the code, so code
                        // "05" looks up R.string.c05. If none exists the lookup yields 0, and the
                        // load failure message is shown instead.
                        int resId = getResources().getIdentifier("c" + object.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), resId != 0 ? getString(resId) : "加载列表失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures end here. The tree stays as it was, so it is empty if
                // a picker cleared it.
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    protected void showPublishDialog() {
        initPublishData();
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAsDropDown(publish, 0, 0);
    }

    private void initPublishData() {
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);

        this.subject = Subject.getText().toString();
        if (subject.equals("")) {
            return;
        }

        // The publisher list depends only on the subject currently shown in the Subject view.
        numberList = LoginManager.getInstance(context.getApplicationContext()).getPublishData(subject);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String string = numberList.get(position);
                publish.setText(string);
                // Picking a publisher doesn't query and doesn't touch the Grade text; a grade pick
                // is still needed.
                pw.dismiss();
            }
        });
        lv.setAdapter(new PublishAdapter(context, numberList));
    }

    private void showSubjectDialog() {
        initSubjectData();
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAsDropDown(Subject, 0, 0);
    }

    private void initSubjectData() {
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);

        // The quoted list passed here limits the subjects LoginManager returns to 语文 and 英语.
        numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
        adapter = new UploadAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only 语文 and 英语 map to a type. Any other entry shows a toast and returns with the
                // popup still open and the Subject text unchanged.
                String subject = numberList.get(position);
                if (subject.equals("语文")) {
                    type = "2";

                } else if (subject.equals("英语")) {
                    type = "7";
                } else {
                    Toast.makeText(getApplicationContext(), "该科目没有录音资源", Toast.LENGTH_SHORT).show();
                    return;
                }

                Subject.setText(subject);
                Record_select_tree.this.subject = subject;
                //初始化publish
                numberList = LoginManager.getInstance(context).getPublishData(subject);
                if (numberList != null && numberList.size() == 1) {
                    String publish = numberList.get(0);
                    Record_select_tree.this.publish.setText(publish);
                    Record_select_tree.this.publisher = publish;
                    //初始化grade
                    numberList = LoginManager.getInstance(context).getGradeData(subject, publish);
                    if (numberList != null && numberList.size() == 1) {
                        String grade = numberList.get(0);
                        Grade.setText(grade);
                        sentQuery();
                    }
                }
                pw.dismiss();
            }
        });
    }


    /**
     * Backs the subject popup. Rows are read straight from numberList, and getItem and getItemId
     * are placeholders that the click listener never uses.
     */
    private class UploadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return numberList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only if it is a LinearLayout with its holder in the tag;
            // any other view leads to a fresh inflate.
            if (convertView != null && convertView instanceof LinearLayout) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(Record_select_tree.this, R.layout.number_item, null);
                holder = new ViewHolder();
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                convertView.setTag(holder);
            }
            holder.tv_number.setText(numberList.get(position));
            return convertView;
        }

    }

    static class ViewHolder {
        public TextView tv_number;
    }

    /**
     * Rebuilds the tree from the flat array in groupJsonArray. A row finds its parent only through
     * nodeMap, which holds rows seen earlier, so parents must come before their children in the
     * array; otherwise the row becomes a root. Any parse error is printed, clears the list and
     * shows a load failure message.
     */
    private void setData() {
        try {
            Map<String, Node> nodeMap = new HashMap<String, Node>();//存放层级关系的的集合
            List<Node> roots = new ArrayList<Node>();//设置返回根节点
            // Each element is a flat row with "id", "pid", "name" and "isparent", plus "url" for
            // child leaves.
            JSONArray array2 = new JSONArray(groupJsonArray);
            int count = array2.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = new JSONObject(array2.getJSONObject(i)
                        .toString());
                // The key is the raw JSON value, but nodeMap keys are strings from toString. A
                // numeric pid such as 5 doesn't equal the key "5", so that row is treated as a
                // root.
                Node parent = nodeMap.get(object.get("pid"));
                Node node;
                //id为文件夹
                if ("1".equals(object.getString("isparent"))) {
                    if (parent == null) {
                        node = new Node(object.get("name").toString(),
                                object.get("id").toString(), "", object.getString("id"));
                        node.setIcon("-1");
                        node.setCheckBox(false);
                        nodeMap.put(object.get("id").toString(), node);
                        roots.add(node);
                    } else {
                        node = new Node(object.get("name").toString(),
                                object.get("id").toString(), "", object.getString("id"));
                        node.setParent(nodeMap.get(object.get("pid")));
                        node.setIcon("-1");
                        parent.add(node);
                        nodeMap.put(object.get("id").toString(), node);
                    }
                } else {
                    if (parent == null) {
                        node = new Node(object.get("name").toString(),
                                object.get("id").toString(), "", object.getString("id"));
                        // A leaf with no known parent is also entered in nodeMap, so later rows
                        // naming its id as pid attach under it.
                        nodeMap.put(object.get("id").toString(), node);
                        node.setCheckBox(false);//节点都不可选
                        roots.add(node);
                    } else {
                        // A child leaf takes its url for the second and third constructor
                        // arguments in place of the id, and isn't entered in nodeMap, so rows
                        // naming it as pid become roots.
                        node = new Node(object.get("name").toString(),
                                object.get("url").toString(), object.get("url")
                                .toString(), object.getString("id"));
                        node.setParent(parent);
                        node.setCheckBox(false);
                        parent.add(node);
                    }
                }
            }
            // Replaces any tree shown before; the roots keep the order their rows had in the
            // array.
            UploadRecordTreeAdapter2 adapter = new UploadRecordTreeAdapter2(this, roots);
            adapter.setCheckBox(true);//表示开启复选框
            adapter.setExpandLevel(1);
            treeListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            treeListView.setAdapter(null);
            Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Its (View) signature is the form a layout android:onClick attribute needs; nothing in this
     * class sets a listener on btn_ok.
     */
    public void okClick(View view) {
        if (null != this.treeListView) {
            UploadRecordTreeAdapter2 adapter = (UploadRecordTreeAdapter2) treeListView.getAdapter();
            // no tree loaded yet (or cleared by a subject/publisher change)
            if (adapter == null) {
                return;
            }
            List<Node> nodes = adapter.getSeletedNodes();
            // With no node selected the click does nothing: no toast and no result.
            if (nodes != null && nodes.size() > 0) {
                text = null;
                TreeId = null;
                for (int i = 0; i < nodes.size(); i++) {
                    Node node = nodes.get(i);
                    // text and TreeId are reset on each click and filled only while null, so the
                    // first selected node supplies both.
                    if (text == null) {
                        text = node.getText();
                    }
                    if (TreeId == null) {
                        TreeId = node.getId();
                    }
                }
                // The first selected node decides this check: if its text is null or empty,
                // nothing is saved, even when later nodes have text.
                if (text == null || "".equals(text)) {
                    Toast.makeText(getApplicationContext(), "请选择准确的录音资源", Toast.LENGTH_SHORT).show();
                    return;
                }

                // These three values are what initTreeChoose restores on the next launch.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("lu-ci-type", type);
                editor.putString("lu-ci-publisher", this.publisher);
                editor.putString("lu-ci-grade", this.Grade.getText().toString());
                // commit writes synchronously, so the values are stored before finish runs.
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("TreeText", text);
                intent.putExtra("treeId", TreeId);
                // The caller receives the node text under "TreeText" and its id under "treeId".
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
