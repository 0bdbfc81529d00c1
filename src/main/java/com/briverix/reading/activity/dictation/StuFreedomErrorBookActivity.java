/*
 * Lets the student choose a subject and tick entries in a tree loaded from the dictation
 * wrong-words book, then returns the ticked entries to the caller. onCreate binds views, loads the
 * subject list, restores or infers the subject type, and posts the request. The JSON "Resources"
 * string from the response is parsed by setData into Node objects shown through TreeAdapter.
 * Picking a subject in the popup changes subType and reloads the tree. Confirm joins the ticked
 * leaves into comma separated strings, saves the ids and the type to shared preferences, and
 * finishes with RESULT_OK.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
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
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 听写错题本
 */
public class StuFreedomErrorBookActivity extends AppCompatActivity implements View.OnClickListener{
    // 确定按钮
    private Button right_btn;
    // 返回按钮
    private ImageView left_back;
    // 显示内容
    private TextView title, subjectTxt;
    /**
     * Comma joined names of the selected leaves, filled by confirm and returned as "result".
     */
    private String text = null;
    private String rid;// 选中节点的值
    private String spell;
    private String subject;
    /**
     * "1" for 语文 and "33" for 英语; it is sent as the request's subType and saved on confirm. It
     * stays null until a subject is restored, inferred or picked.
     */
    private String subType;// 查询音频资源的子类型
    private String url;

    private PopupWindow pw;
    private MyAdapter adapter;

    /**
     * Subject names backing the popup list; a clicked row's position indexes straight into it.
     */
    private List<String> numberList;
    private List<String> ridList;
    private String publisher;

    private ListView treeListView;
    /**
     * Raw JSON array text taken from the last successful response, kept until setData parses it.
     */
    private String groupJsonArray = "";

    private ListView lv;

    /**
     * The field initializer runs during construction, so this refers to the activity itself.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freedom_tree);
        // Order matters here. init binds subjectTxt before anything writes to it, and
        // initSubjectData fills numberList before initTreeChoose checks it for the single-subject
        // case.
        init();
        initSubjectData();
        initTreeChoose();
        SentQuest();
    }


    /**
     * Posts stuId and subType as form body fields to wrongWordsBook. On code "01" it takes
     * content.Resources as a string and rebuilds the tree. subType may still be null here if no
     * subject was saved or inferred.
     */
    private void SentQuest() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载列表……");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?wrongWordsBook";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("subType", subType);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    LogUtils.systemPrint("TX-------free---tree---" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "code" or "content" throws, which lands in the catch and shows the
                    // JSON parse toast.
                    String code = jsonObject.getString("code");

                    if ("01".equals(code)) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("content");
                        groupJsonArray = jsonObject2.getString("Resources");
                        setData();

                    } else {
                        Resources resources = getResources();
                        // Unknown codes map to a resource named "c" plus the code when it exists,
                        // otherwise to R.string.c00.
                        int textId = resources.getIdentifier("c" + jsonObject.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), textId != 0 ? textId : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors only show a toast; the tree keeps whatever it showed
                // before.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * A type saved by an earlier confirm takes priority: "1" selects 语文 and "33" selects 英语, and
     * any other saved value leaves subType and the label unchanged. With nothing saved and exactly
     * one subject available, that subject is preselected, e.g. a list of only "英语" gives subType
     * "33".
     */
    private void initTreeChoose() {
        SharedPreferences sharedPreferencesTree = CommonUtil
                .getSharedPreferences(getApplicationContext());

        String true_text = sharedPreferencesTree.getString(
                "tx-free-error-type", "");

        if (!true_text.equals("")) {
            if (true_text.equals("1")) {
                subType = "1";
                subjectTxt.setText("语文");

            } else if (true_text.equals("33")) {
                subType = "33";
                subjectTxt.setText("英语");

            }
        } else {
            if (numberList != null && numberList.size() == 1) {
                String subject = numberList.get(0);
                if (subject.equals("语文")) {
                    subType = "1";

                } else if (subject.equals("英语")) {
                    subType = "33";
                }

                subjectTxt.setText(subject);
            }

        }
        SentQuest();
    }


    /**
     * initSubjectData builds a new ListView and adapter on every call, so the popup shows the
     * current subject data. The background drawable lets outside touches dismiss the popup, which
     * is fixed at 400 px high.
     */
    private void showSubjectDialog() {
        initSubjectData();
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAsDropDown(subjectTxt, 0, 0);
    }

    // 获取可选科目列表
    private void initSubjectData() {
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);
        numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String subTypeName = numberList.get(position);

                // Only 语文 and 英语 map to a subType. Any other name shows a toast and returns early,
                // so the popup stays open and the current selection is kept.
                if (subTypeName.equals("语文")) {
                    subType = "1";
                } else if (subTypeName.equals("英语")) {
                    subType = "33";
                } else {
                    Toast.makeText(getApplicationContext(), "该科目没有录音资源",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                subjectTxt.setText(subTypeName);
                pw.dismiss();

                SentQuest();
            }
        });
    }

    static class ViewHolder {
        TextView tv_number;
    }

    /**
     * Adapter over numberList. getItem and getItemId return placeholders, so callers read
     * numberList by position, as the click listener does.
     */
    private class MyAdapter extends BaseAdapter {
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
            View view = null;
            ViewHolder holder = null;
            // A recycled view is reused only when it is a LinearLayout, and its tag supplies the
            // ViewHolder. Otherwise number_item is inflated and a new holder is attached as its
            // tag.
            if (convertView != null && convertView instanceof LinearLayout) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(StuFreedomErrorBookActivity.this, R.layout.number_item, null);
                holder = new ViewHolder();
                holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
                view.setTag(holder);
            }
            String level = numberList.get(position);
            holder.tv_number.setText(level);
            return view;
        }
    }


    private void init() {
        subjectTxt = (TextView) findViewById(R.id.subject_tv);
        subjectTxt.setOnClickListener(this);
        title = (TextView) findViewById(R.id.bzzy_title_tv);
        title.setText("听写");

        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setText("确定");
        right_btn.setOnClickListener(this);
        left_back = (ImageView) findViewById(R.id.left_back_img);
        treeListView = (ListView) findViewById(R.id.id_tree);

        left_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping a row expands or collapses that node; leaves are selected through the checkboxes
        // enabled in setData.
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SuppressWarnings("rawtypes")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((TreeAdapter) parent.getAdapter())
                        .ExpandOrCollapse(position);
            }

        });
        SharedPreferences sharedPreferencesTree = StuFreedomErrorBookActivity.this.getApplication()
                .getSharedPreferences("config", MODE_PRIVATE);

    }


    /**
     * Builds the tree from the flat array in one pass. Each item looks up its parent in nodeMap by
     * "pid", and only items already processed can be found, so a parent must come before its
     * children. Items with isparent "1" are registered in nodeMap by id, but leaf items never are,
     * so nothing can attach under a leaf. An item whose parent is not found becomes a top-level
     * entry in nodesList.
     */
    private void setData() {
        Map<String, Node> nodeMap = new HashMap<String, Node>();
        Node root = null;
        List<Node> nodesList = new ArrayList<Node>();

        try {
            JSONArray jsonArray = new JSONArray(groupJsonArray);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject0 = jsonArray.getJSONObject(i);
                JSONObject jsonObject = new JSONObject(jsonObject0.toString());

                root = nodeMap.get(jsonObject.get("pid"));
                if ("1".equals(jsonObject.getString("isparent"))) {

                    if (root == null) {
                        root = new Node(jsonObject.get("name").toString(),
                                jsonObject.get("spell").toString(), jsonObject.get(
                                "url").toString(), jsonObject.getString("id"));

                        root.setIcon("-1");

                        nodeMap.put(jsonObject.get("id").toString(), root);
                        nodesList.add(root);
                    } else {

                        Node node = new Node(jsonObject.get("name").toString(),
                                jsonObject.get("spell").toString(), jsonObject.get(
                                "url").toString(), jsonObject.getString("id"));
                        node.setParent(nodeMap.get(jsonObject.get("pid")));
                        node.setIcon("-1");

                        root.add(node);
                        nodeMap.put(jsonObject.get("id").toString(), node);
                    }
                } else {
                    if (root == null) {

                        nodesList.add(new Node(jsonObject.get("name")
                                .toString(), jsonObject.get("spell")
                                .toString(), jsonObject.get("url")
                                .toString(), jsonObject.getString("id")));
                    } else {

                        Node node = new Node(jsonObject.get("name")
                                .toString(), jsonObject.get("spell")
                                .toString(), jsonObject.get("url")
                                .toString(), jsonObject.getString("id"));
                        node.setParent(root);
                        // Only leaves placed under a parent get a checkbox; top-level leaves are
                        // created without one.
                        node.setCheckBox(true);
                        root.add(node);

                    }
                }

            }

            TreeAdapter adapter = new TreeAdapter(
                    StuFreedomErrorBookActivity.this, nodesList);
            adapter.setCheckBox(true);
            adapter.setExpandLevel(1);
            treeListView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单击确定时触发
     */
    private void confirm() {

        // Does nothing until a tree has loaded and at least one node is selected.
        if (treeListView == null || treeListView.getAdapter() == null)
            return;
        List<Node> nodes = ((TreeAdapter) treeListView.getAdapter())
                .getSeletedNodes();

        if (nodes == null || nodes.size() <= 0)
            return;

        // All four strings are reset to null so that each confirm starts fresh.
        text = url = spell = rid = null;
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);

            // Only leaves contribute; selected parent nodes are skipped.
            if (node.isLeaf()) {
                if (text == null)
                    text = node.getText();
                else
                    text += node.getText();
                // Each leaf appends its value followed by a comma, e.g. leaves "cat" and "dog"
                // give "cat,dog,", and the trailing comma is cut below to "cat,dog". The four
                // strings grow together, so the i-th entry in each belongs to the same leaf.
                text += ",";

                if (url == null)
                    url = node.getUrl();
                else
                    url += node.getUrl();
                url += ",";

                if (spell == null)
                    spell = node.getValue();
                else
                    spell += node.getValue();
                spell += ",";

                if (rid == null)
                    rid = node.getId();
                else
                    rid += node.getId();
                rid += ",";
            }
        }

        // text stays null only when no leaf was selected. When it is set, url, spell and rid were
        // set in the same iterations, so the substring calls below never see null.
        if (text == null)
            return;

        if (!text.equals(""))
            text = text.substring(0, text.length() - 1);

        if (!"".equals(rid)) {
            rid = rid.substring(0, rid.length() - 1);
        }
        if (!spell.equals(""))
            spell = spell.substring(0, spell.length() - 1);

        if (!url.equals(""))
            url = url.substring(0, url.length() - 1);

        SharedPreferences sharedPreferencesTree = CommonUtil
                .getSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferencesTree.edit();
        // initTreeChoose reads the type key when this screen opens again, which restores the
        // subject.
        editor.putString("tx-free-error-rid", rid);
        editor.putString("tx-free-error-type", subType);
        editor.commit();

        Intent intent = new Intent();
        // 选中节点的名称
        intent.putExtra("result", text);
        // 选中节点的id,可能为多个
        intent.putExtra("rids", rid);
        // 选中节点的url,可能为多个,用 “ , ”隔开
        intent.putExtra("url", url);
        // 选中节点的拼音,可能为多个
        intent.putExtra("spell", spell);
        // 科目类型
        intent.putExtra("subType", subType);
        // The caller receives all five extras together with RESULT_OK, and this screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {

        // Stops playback on the PlayerManage instance if it reports playing when this screen is
        // destroyed.
        PlayerManage playerManage = PlayerManage.getInstance(null);

        if (playerManage.isPlaying())
            playerManage.stop();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right_btn:
                confirm();
                break;

            case  R.id.subject_tv:
                showSubjectDialog();
                break;
        }
    }
}
