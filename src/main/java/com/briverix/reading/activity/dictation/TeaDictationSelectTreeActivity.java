/*
 * Lets a teacher pick dictation material in an Android screen. Subject, publisher and grade are
 * chosen from drop-down popups filled from LoginManager lists. A POST to the showTree endpoint
 * then returns a flat JSON list, which setData turns into a Node tree shown through TreeAdapter.
 * The popups share the fields lv, numberList and pw with their item handlers, so each popup builds
 * a fresh lv before it is shown. On start, initTreeChoose restores the last confirmed choice from
 * the "config" preferences, or auto-fills levels that have a single option. The confirm button
 * joins the checked leaves into comma-separated strings, saves the choice and returns it as the
 * activity result.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 听写资源选择界面
 */
public class TeaDictationSelectTreeActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private Button right_btn;
    private ImageView left_back;
    private TextView Subject, publish, Grade;
    /**
     * Rebuilt by each init*Data method; the most recently built list is the one the next popup
     * wraps.
     */
    private ListView lv;
    private MyAdapter adapter;
    /**
     * Item handlers dismiss the popup through this field, which the show*Dialog methods assign
     * right after building lv and before any item can be clicked.
     */
    private PopupWindow pw;

    /**
     * Shared by all three popups, MyAdapter and initTreeChoose; item handlers index it by
     * position, so it must be the list behind the popup that is open.
     */
    private List<String> numberList;
    private String subject;
    private String publisher;
    /**
     * Set to "1" when the subject is 语文 and "33" when it is 英语; saved to preferences and returned
     * as subType.
     */
    private String type;
    private String text, url, spell, rid;
    /**
     * Filled by splitting the saved "ting-xie-rid" string on commas in initTreeChoose.
     */
    private List<String> ridList;
    private ListView treeListView;
    /**
     * Raw tree JSON from the last successful request; an empty string means nothing is loaded, and
     * SentQuest only sends a request in that state.
     */
    private String groupJsonArray = "";
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tree_acticity);
        // init must run first because initTreeChoose writes to the text views and may call
        // setData, which needs treeListView.
        init();
        initTreeChoose();
        left_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Subject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the adapter hides a tree built for the old subject, and makes onClick
                // return early until a new tree loads.
                if(treeListView!=null) {treeListView.setAdapter(null);}
                showSubjectDialog();
            }
        });
        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(treeListView!=null) {treeListView.setAdapter(null);}
                showPublishDialog();
            }
        });
        Grade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The grade click does not clear the tree; it is replaced only after a grade is
                // picked and the request succeeds.
                showGradeDialog();
            }
        });
    }

    protected void showGradeDialog() {
        initGradeData();
        // Full width and 400 pixels high; a background drawable is set so that, with outside touch
        // enabled, tapping outside dismisses the popup.
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);

        pw.showAsDropDown(Grade, 0, 0);

    }

    private void initGradeData() {
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.listview_background);
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);
        subject = Subject.getText().toString();
        publisher = publish.getText().toString();
        // Without a subject and a publisher, lv is left with no adapter or listener, so the popup
        // opens empty.
        if ((subject.equals(""))||(publisher.equals(""))) {
            return;
        }
        numberList = LoginManager.getInstance(context).getGradeData(subject,publisher);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String grade=numberList.get(position);
                Grade.setText(grade);
                // Clearing the cached JSON lets SentQuest's guard pass, so every grade pick sends
                // a fresh request even when the grade is unchanged.
                groupJsonArray="";
                SentQuest();

                // pw is this popup because showGradeDialog assigned it right after initGradeData
                // built lv.
                pw.dismiss();
            }
        });
        lv.setAdapter(new GradeAdapter(context, numberList));
    }

    protected void showPublishDialog() {
        initPublishData();
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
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
        subject = Subject.getText().toString();
        // With no subject chosen, the publisher popup opens empty, just like the grade popup.
        if (subject.equals("")) {
            return;
        }
        numberList = LoginManager.getInstance(context).getPublishData(subject);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a publisher only updates the text; the tree is not requested until a
                // grade is chosen.
                String publisher=numberList.get(position);
                publish.setText(publisher);
                pw.dismiss();
            }
        });
        lv.setAdapter(new PublishAdapter(context, numberList));
    }

    private void showSubjectDialog() {
        initSubjectData();
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, 400);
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
        // Passes the two subject names as one quoted, comma-separated string.
        numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String subject=numberList.get(position);
                // Only 语文 and 英语 map to a type; any other subject shows a toast, leaves the popup
                // open and keeps the previous Subject text.
                if(subject.equals("语文")) {
                    type="1";
                }else if(subject.equals("英语")) {
                    type="33";
                }else {
                    Toast.makeText(getApplicationContext(), "该科目没有录音资源", Toast.LENGTH_SHORT).show();
                    return;
                }
                Subject.setText(subject);
                pw.dismiss();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any playback still running when the screen closes.
        PlayerManage player=PlayerManage.getInstance(null);
        if(player.isPlaying()){player.stop();}
        super.onDestroy();
    }

    private void SentQuest() {
        final ProgressDialog programDialog ;
        // Skips the request when a tree is already cached; callers clear groupJsonArray to force a
        // reload.
        if("".equals(groupJsonArray)) {
            programDialog = new ProgressDialog(this);
            programDialog.setMessage("正在加载列表……");
            programDialog.setCanceledOnTouchOutside(false);
            // Back can close the progress dialog but touches outside cannot; closing it does not
            // cancel the HTTP request.
            programDialog.setCancelable(true);
            programDialog.show();
            String url= CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ResourceAction.a?showTree";
            RequestParams params=new RequestParams(url);
            // Connect timeout of 60000 ms, i.e. 60 seconds.
            params.setConnectTimeout(60000);
            params.addBodyParameter("id", CommonUtil.getPersonId(getApplicationContext()));
            params.addBodyParameter("type", "2");
            // Subject and publisher are combined as subject(publisher), for example 语文 and 人教版
            // give "语文(人教版)".
            params.addBodyParameter("publisher", subject+"("+publisher+")");
            params.addBodyParameter("grade", Grade.getText().toString());
            x. http().post(params,new org.xutils.common.Callback.CommonCallback<String>()
            {

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException arg0)
                {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1)
                {
                    // The progress dialog is dismissed here and in onSuccess, so it closes on both
                    // a failed and a successful reply.
                    programDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinished()
                {
                }

                @Override
                public void onSuccess(String arg0)
                {
                    programDialog.dismiss();
                    try {
                        LogUtils.systemPrint("布置听写----"+arg0);
                        JSONObject json=new JSONObject(arg0);
                        String code=json.getString("code");
                        // Code "01" means "content" holds the tree array as a JSON string, which
                        // is cached and built into the tree.
                        if("01".equals(code)) {
                            groupJsonArray=json.getString("content");
                            setData();
                        }else {
                            // A code other than "01" is shown through the string resource named
                            // "c" plus the code, for example code "02" uses R.string.c02. If no
                            // such resource exists, c00 is shown.
                            int resId = getResources().getIdentifier("c"+json.getString("code"), "string", getPackageName());
                            Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any JSON error in the reply, such as a missing "code" field, ends up
                        // here.
                        Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
                    }
                }



            });

        }

    }

    /**
     * Restores the saved choice if a type was saved; otherwise it fills each level in turn only
     * while that level has exactly one option.
     */
    private void initTreeChoose() {//初始化树形选择
        SharedPreferences sharepre = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        String type1=sharepre.getString("ting-xie-type", "");
        String publish1=sharepre.getString("ting-xie-publisher", "");
        String grade1=sharepre.getString("ting-xie-grade", "");
        if(!type1.equals("")) {
            String rids=sharepre.getString("ting-xie-rid", "");
            // The saved rid string is the comma-joined id list written by onClick, e.g. "5,9"
            // becomes ["5","9"].
            String[] ids=rids.split(",");
            ridList= Arrays.asList(ids);
            // A saved type other than "1" or "33" leaves type null and the Subject text as it is,
            // yet the saved publisher and grade are still applied.
            if(type1.equals("1")) {
                type=type1;
                Subject.setText("语文");
            }else if(type1.equals("33")) {
                type=type1;
                Subject.setText("英语");
            }
            subject=Subject.getText().toString();
            publish.setText(publish1);
            publisher=publish.getText().toString();
            Grade.setText(grade1);
            // groupJsonArray is still empty on start, so this request is always sent.
            SentQuest();
        }else {
            // For example, one subject with two publishers sets Subject and stops, leaving the
            // user to pick publisher and grade.
            numberList = LoginManager.getInstance(context).getSubjectData("'语文','英语'");
            if(numberList!=null) {
                if(numberList.size()==1) {
                    String subject1= numberList.get(0);
                    if(subject1.equals("语文")) {
                        type="1";
                    }else if(subject1.equals("英语")) {
                        type="33";
                    }
                    Subject.setText(subject1);
                    subject=Subject.getText().toString();
                    numberList = LoginManager.getInstance(context).getPublishData(subject);
                    if(numberList!=null) {
                        if(numberList.size()==1) {
                            publish1 = numberList.get(0);
                            publish.setText(publish1);
                            publisher = publish.getText().toString();
                            numberList = LoginManager.getInstance(context).getGradeData(subject,publisher);
                            if(numberList!=null) {
                                if(numberList.size()==1) {
                                    grade1 = numberList.get(0);
                                    Grade.setText(grade1);
                                    // The tree loads by itself only when subject, publisher and
                                    // grade each had a single option.
                                    SentQuest();
                                }
                            }
                        }
                    }
                }
            }
        }





    }

    private void init() {
        title = (TextView) findViewById(R.id.bzzy_title_tv);
        title.setText("听写");
        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setText("确定");
        // The activity's onClick handles this button as the confirm action.
        right_btn.setOnClickListener(this);
        left_back = (ImageView) findViewById(R.id.left_back_img);

        Subject = (TextView) findViewById(R.id.subject_tv);
        publish = (TextView) findViewById(R.id.publish_tv);
        Grade = (TextView) findViewById(R.id.grad_tv);

        treeListView = (ListView)findViewById(R.id.id_tree);
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast relies on setData having set a TreeAdapter; tapping a row toggles that
                // node open or closed.
                TreeAdapter adapter = (TreeAdapter)parent.getAdapter();
                adapter.ExpandOrCollapse(position);

            }
        });
    }

    /**
     * Row adapter for the subject popup, backed directly by numberList; the click handler reads
     * numberList by position instead of getItem.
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
            ViewHolder holder;
            // A recycled view is reused only when it is a LinearLayout; otherwise a new row is
            // inflated and given a holder.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                // 创建View
                convertView = View.inflate(TeaDictationSelectTreeActivity.this, R.layout.number_item, null);
                holder = new ViewHolder();
                holder.tv_number = (TextView) convertView
                        .findViewById(R.id.tv_number);
                convertView.setTag(holder);

            } else {
                // 获取复用View中的holder
                holder = (ViewHolder) convertView.getTag();
            }

            // 获取对应的数据
            String number = numberList.get(position);
            holder.tv_number.setText(number);


            return convertView;
        }

    }

    static class ViewHolder {
        TextView tv_number;

    }

    /**
     * Builds the tree from the flat array in a single pass. The map holds only parent nodes, keyed
     * by id, so a node attaches to its parent only if that parent appeared earlier in the array;
     * otherwise the node becomes a root.
     */
    private void setData() {
        HashMap<String, Node> map = new HashMap<String, Node>();
        List<Node> mDatas = new ArrayList<Node>();
        try {
            JSONArray array = new JSONArray(groupJsonArray);
            int i=0;
            for (i = 0; i < array.length(); i++) {
                // Copies each element into a new object before reading its fields.
                JSONObject json = new JSONObject(array.getJSONObject(i).toString());
                Node teanodeNode=map.get(json.get("pid"));
                if("1".equals(json.getString("isparent"))) {
                    if(teanodeNode==null) {
                        Node group=new Node(json.get("name").toString(), json.get("spell").toString(), json.get("url").toString(),json.getString("id"));
                        group.setIcon("-1"); //去掉图标
                        map.put(json.get("id").toString(), group);
                        mDatas.add(group);
                    }else {
                        Node group=new Node(json.get("name").toString(), json.get("spell").toString(), json.get("url").toString(),json.getString("id"));
                        group.setParent(map.get(json.get("pid")));
                        group.setIcon("-1");
                        teanodeNode.add(group);
                        map.put(json.get("id").toString(), group);
                    }
                }else {//没子节点
                    if(teanodeNode==null) {
                        Node resource=new Node(json.get("name").toString(), json.get("spell").toString(), json.get("url").toString(),json.getString("id"));
                        mDatas.add(resource);
                    }else {
                        Node resource=new Node(json.get("name").toString(), json.get("spell").toString(), json.get("url").toString(),json.getString("id"));
                        resource.setParent(teanodeNode);
                        // Only leaves that have a parent get a checkbox; leaves at the root do
                        // not.
                        resource.setCheckBox(true);
                        teanodeNode.add(resource);
                    }
                }
            }

            // Only the root nodes are passed in; their children are reached through the Node links
            // set above.
            TreeAdapter adapter = new TreeAdapter(this, mDatas);
            adapter.setCheckBox(true);
            adapter.setExpandLevel(1);
            treeListView.setAdapter(adapter);
        } catch (Exception e) {
            // On a parse error the partly built tree is dropped, and the list keeps whatever
            // adapter it had before.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Does nothing when no tree is loaded or nothing is selected.
        if(treeListView == null || treeListView.getAdapter() == null){
            return;
        }
        TreeAdapter adapter = (TreeAdapter)treeListView.getAdapter();
        List<Node> selectedData = adapter.getSeletedNodes();
        if(selectedData == null || selectedData.size() <= 0){
            return;
        }
        text = url = spell = rid = null;
        // Only leaves count. Each string takes the leaf's value followed by a comma, so leaves
        // with ids 5 and 9 give rid "5,9," before trimming.
        for(int i=0;i<selectedData.size();i++){
            Node data = selectedData.get(i);
            if(data.isLeaf()){
                if(text==null) {
                    text=data.getText();
                }else {
                    text+=data.getText();
                }text+=",";
                if(url==null) {
                    url=data.getUrl();
                }else {
                    url+=data.getUrl();
                }url+=",";
                if(spell==null) {
                    spell=data.getValue();
                }else {
                    spell+=data.getValue();
                }spell+=",";
                if(rid==null) {
                    rid=data.getId();
                }else {
                    rid+=data.getId();
                }rid+=",";
            }
        }
        // If the selection held no leaves, text is still null, so the screen stays open.
        if(text==null) {
            return;
        }
        if(!text.equals("")) {
            // Once a leaf has been seen, each string ends in a single trailing comma, which these
            // steps remove.
            text=text.substring(0, text.length()-1);
        }
        if(!"".equals(rid)){
            rid = rid.substring(0, rid.length() - 1);
        }
        if(!spell.equals("")) {
            spell=spell.substring(0, spell.length()-1);
        }
        if(!url.equals("")) {
            url=url.substring(0, url.length()-1);
        }

        // Saves the choice so initTreeChoose can restore it next time; the subject is not stored
        // but is rebuilt from type.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ting-xie-rid", rid);
        editor.putString("ting-xie-type", type);
        editor.putString("ting-xie-publisher", publisher);
        editor.putString("ting-xie-grade", Grade.getText().toString());
        editor.commit();

        // Returns the joined names, ids, urls and spell values together with the subject type to
        // the caller.
        Intent data = new Intent();
        data.putExtra("result", text);
        data.putExtra("rids", rid);
        data.putExtra("url", url);
        data.putExtra("spell", spell);
        data.putExtra("subType", type);

        setResult(RESULT_OK, data);
        finish();
    }
}
