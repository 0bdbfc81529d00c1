/*
 * Lets the user pick error-book entries for the classes passed in the "classIds" extra and returns
 * the choice to the calling screen. The subject ("1" for 语文, "33" for 英语) is restored from a saved
 * preference or chosen from a drop-down, and each change fetches a flat resource list that
 * setTreeData turns into an expandable checkbox tree. On confirm, checkTree gathers the checked
 * leaf nodes into comma-joined texts and ids, and callBackForResult saves the subject and finishes
 * with RESULT_OK. subType, numberList and the result strings are fields shared by these steps.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.config.ToastUtils;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaErrorBooksActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView errorBooksList;
    private TextView errorBooksConfirm;
    private TextView subjectTxt;
    private ListView lv;
    private MyAdapter adapter;
    /**
     * Subject names from LoginManager, filled only when the drop-down is built in initSubjectData;
     * null before that, which initTreeChoose checks.
     */
    private List<String> numberList;
    private PopupWindow pw;

    private List<String> textList;
    private String textStr;
    /**
     * Like textList, created on first use and appended to by every checkTree call; nothing here
     * clears either list.
     */
    private List<String> ridsList;
    private String ridsStr;
    /**
     * "1" or "33" once a subject is restored or chosen; it is sent as the request's subType and
     * handed back to the caller, and stays null if neither happens.
     */
    private String subType;

    /**
     * Read once from the launching Intent and sent unchanged with every request.
     */
    private String classIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_error_books);

        classIds = getIntent().getStringExtra("classIds");

        initView();

        // Must run after initView because it writes to subjectTxt; it also issues a data request
        // of its own at its end.
        initTreeChoose();

        getErrorBooksData();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        errorBooksConfirm = (TextView) findViewById(R.id.error_books_confirm);
        errorBooksConfirm.setOnClickListener(this);

        subjectTxt = (TextView) findViewById(R.id.subject_tv);
        subjectTxt.setOnClickListener(this);

        errorBooksList = (ListView) findViewById(R.id.error_books_list);
        errorBooksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because setTreeData is the only place that sets this list's
                // adapter, and it always sets a TreeAdapter.
                TreeAdapter adapter = (TreeAdapter) parent.getAdapter();
                adapter.ExpandOrCollapse(position);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_books_confirm:
                confirm();
                break;
            case R.id.subject_tv:
                showSubjectDialog();
                break;
            default:
                break;
        }
    }

    private void confirm(){
        checkTree();

        // checkTree leaves ridsStr null when it refused ("请选择词组"): nothing is handed back then
        if (ridsStr != null) {
            callBackForResult();
        }
    }

    /**
     * Fills textStr and ridsStr from the tree's checked nodes, keeping only those whose isLeaf is
     * true. For example, checked leaves with texts "春" and "秋" and ids "7" and "9" give textStr
     * "春,秋" and ridsStr "7,9". If no tree has loaded yet or nothing is checked, it shows an alert
     * and returns without touching either string.
     */
    private void checkTree(){
        if (errorBooksList == null || errorBooksList.getAdapter() == null) {
            AlerterUtils.showAlerter(this, "请选择词组", "", R.color.red); // 显示通知
            return;
        }

        List<Node> checkedNodes = ((TreeAdapter) errorBooksList.getAdapter()).getSeletedNodes();
        if (checkedNodes == null || checkedNodes.size() <= 0) {
            AlerterUtils.showAlerter(this, "请选择词组", "", R.color.red); // 显示通知
            return;
        }
        for (int i = 0; i < checkedNodes.size(); i++) {
            Node node = checkedNodes.get(i);
            if (node.isLeaf()) {
                if (textList == null) {
                    textList = new ArrayList<String>();
                }
                textList.add(node.getText());

                if (ridsList == null) {
                    ridsList = new ArrayList<>();
                }
                ridsList.add(node.getId());
            }
        }
        // StringUtils.join returns null for a null list, so when no checked node is a leaf both
        // strings stay null and confirm hands nothing back, without any alert.
        textStr = StringUtils.join(textList, ",");
        ridsStr = StringUtils.join(ridsList, ",");

    }

    private void initTreeChoose(){
        // This is the value callBackForResult stored on an earlier confirm; only "1" and "33" are
        // recognised, and any other value leaves subType null and the label unchanged.
        String result = CommonUtil.getSharedPreferences(getApplicationContext()).getString("tx-error-type","");
        if(!result.equals("")){
            if(result.equals("1")){
                subType = "1";
                subjectTxt.setText("语文");
            }else if(result.equals("33")){
                subType = "33";
                subjectTxt.setText("英语");
            }
        }else {
            // numberList is only filled by initSubjectData, so this branch uses the first listed
            // subject only once the drop-down has been built.
            if(numberList != null){
                String s = numberList.get(0);
                if(s.equals("语文")){
                    subType = "1";
                }else if(s.equals("英语")){
                    subType = "33";
                }
                subjectTxt.setText(s);
            }
        }
        getErrorBooksData();
    }

    private void showSubjectDialog(){
        initSubjectData(); // 初始化数据
        // initSubjectData rebuilds lv and its adapter on every call, so the popup always shows a
        // freshly queried list; its height is fixed at 400 pixels.
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,400);
        pw.setOutsideTouchable(true); // 设置点击外部能够消失
        pw.setBackgroundDrawable(new BitmapDrawable()); // 设置一个透明的图片背景
        pw.setFocusable(true);
        pw.showAsDropDown(subjectTxt, 0, 0);

    }

    private void initSubjectData(){
        lv = new ListView(this); // 创建一个listview对象
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);

        numberList = LoginManager.getInstance(getApplicationContext()).getSubjectData("'语文','英语'");

        adapter = new MyAdapter();
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the two recognised names change subType; any other row shows a toast and
                // leaves the popup open with the previous subject. A valid row closes the popup
                // and reloads the tree for that subject.
                String tv = numberList.get(position);
                if(tv.equals("语文")){
                    subType = "1";
                }else if(tv.equals("英语")){
                    subType = "33";
                }else {
                    Toast.makeText(getApplicationContext(),"该科目没有录音资源",Toast.LENGTH_SHORT).show();
                    return;
                }
                subjectTxt.setText(tv);
                pw.dismiss();
                getErrorBooksData();
            }
        });
    }


    /**
     * 回调数据
     */
    private void callBackForResult(){

        // Saved before finishing so the next launch's initTreeChoose restores the same subject;
        // commit writes synchronously.
        CommonUtil.getSharedPreferences(getApplicationContext()).edit().putString("tx-error-type", subType).commit();

        Intent intent = new Intent();
        // The caller receives the joined texts as "result", the joined ids as "rids" and the
        // subject type as "subType".
        intent.putExtra("result",textStr);
        intent.putExtra("rids",ridsStr);
        intent.putExtra("subType",subType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return numberList.size(); // 集合多少条元素，就显示多少条
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused only when it is a LinearLayout, and its ViewHolder is read
            // from the tag; otherwise number_item is inflated and a new holder is stored on it.
            if(convertView != null && convertView instanceof LinearLayout){ // 判断之前是否有加载过布局
                viewHolder = (ViewHolder) convertView.getTag(); // 获取绑定的对象
            }else {
                convertView = View.inflate(TeaErrorBooksActivity.this, R.layout.number_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);

                convertView.setTag(viewHolder); // 绑定一个对象
            }
            // 获取对应位置的数据
            String item = numberList.get(position);
            // 把数据设置给控件显示
            viewHolder.tv_number.setText(item); // 设置数字文本
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is relied on by the row click listener, which reads
            // numberList by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    static class ViewHolder{
        TextView tv_number;
    }

    /**
     * 获取错题本数据
     */
    private void getErrorBooksData() {
        // The dialog is local and final so that the callback's onFinished can close it whether the
        // request succeeds or fails.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载……");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String url = APIUtils.getTeaDictationErrorBooks(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // Both timeouts are 40000 ms.
        params.setReadTimeout(40000);
        params.setConnectTimeout(40000);
        params.addBodyParameter("classIds", classIds);
        params.addBodyParameter("subType", subType);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.systemPrint("听力助手--错题本数据-----"+result);

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    String code = jsonObject.getString("code");
                    // "01" means success; any other code is shown through a string resource named
                    // "c" plus the code, e.g. code "12" uses R.string.c12 if it exists and
                    // R.string.c00 otherwise.
                    if ("01".equals(code)) {
                        setTreeData(result);
                    }else {
                        String codeStr = jsonObject.getString("code");
                        int resId = getResources().getIdentifier("c" + codeStr, "string", getPackageName());
                        ToastUtils.showToast(getApplicationContext(), resId != 0 ? resId : R.string.c00);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "json解析异常");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showToast(getApplicationContext(), "服务器错误");
            }

            @Override
            public void onCancelled(CancelledException e) {}

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the tree from content.Resources, a flat array in which each item names its parent by
     * pid. Nodes are indexed by id in mListTree so later items can find their parent, which means
     * a parent must appear before its children; an item whose pid is not yet in the map becomes a
     * root. For example, [{id "5", pid "0", isparent "1"}, {id "8", pid "5", isparent "0"}] gives
     * root 5 with checkbox child 8, provided no earlier item has id "0".
     */
    private void setTreeData(String result){

        Map<String, Node> mListTree = new HashMap<String, Node>();// 按id索引的节点
        List<Node> nodeList = new ArrayList<Node>();// 根节点集合

        try{
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            org.json.JSONObject content = jsonObject.getJSONObject("content");
            org.json.JSONArray arr = content.getJSONArray("Resources");

            for (int i = 0; i < arr.length(); i++) {

                org.json.JSONObject object = new org.json.JSONObject(arr.getJSONObject(i).toString());

                Node node = mListTree.get(object.get("pid"));

                // Items with isparent "1" get icon "-1" and are indexed whether they are nested or
                // roots, so later items can hang below them.
                if ("1".equals(object.getString("isparent"))) {
                    if (node == null) {
                        Node picThree = new Node(object.get("name").toString(), object.get("spell").toString(),
                                object.get("url").toString(), object.getString("id"));
                        picThree.setIcon("-1");
                        mListTree.put(object.get("id").toString(), picThree);
                        nodeList.add(picThree);
                    } else {
                        Node picSun = new Node(object.get("name").toString(), object.get("spell").toString(),
                                object.get("url").toString(), object.getString("id"));
                        picSun.setParent(mListTree.get(object.get("pid")));
                        picSun.setIcon("-1");
                        node.add(picSun);
                        mListTree.put(object.get("id").toString(), picSun);
                    }

                } else {
                    if (node == null) {
                        Node daughter = new Node(object.get("name").toString(), object.get("spell").toString(),
                                object.get("url").toString(), object.getString("id"));

                        mListTree.put(object.get("id").toString(), daughter);
                        nodeList.add(daughter);

                    } else {
                        // Nested non-parent items are the selectable entries: they get a checkbox
                        // and are not indexed, so nothing can be attached below them.
                        Node daughter = new Node(object.get("name").toString(), object.get("spell").toString(),
                                object.get("url").toString(), object.getString("id"));
                        daughter.setParent(node);
                        daughter.setCheckBox(true);
                        node.add(daughter);
                    }

                }
            }

            // The adapter is replaced only after the whole array parses, so any exception above
            // leaves the previous tree in place. The new adapter starts at expand level 0.
            TreeAdapter adapter = new TreeAdapter(this, nodeList);
            adapter.setCheckBox(true);
            adapter.setExpandLevel(0);

            errorBooksList.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
