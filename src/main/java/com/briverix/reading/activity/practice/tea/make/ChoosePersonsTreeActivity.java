/*
 * Lets the teacher pick students from one class as the target of an assignment and returns them to
 * the calling screen. The flow matches the group picker: load the teacher's tree by person id,
 * build nodes from a flat JSON list, toggle rows on tap, and check the ticked nodes on confirm.
 * Here only level-1 leaves count as students, and each becomes its own WorkObjectBean carrying the
 * student's id and name, returned with the shared class id.
 */
package com.briverix.reading.activity.practice.tea.make;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.group.tree.GroupTreeAdapter;
import com.briverix.reading.activity.practice.tea.group.tree.GroupTreeNode;
import com.briverix.reading.activity.practice.tea.make.bean.WorkObjectBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择 班级、人员 布置作业
 */
public class ChoosePersonsTreeActivity extends AppCompatActivity {
    private ListView treeListView;
    private TextView chooseGroupConfirmTxt;
    /**
     * One bean per accepted student; kept across confirm calls and cleared when a mixed-class
     * selection is rejected.
     */
    private ArrayList<WorkObjectBean> groupsIdList;
    /**
     * Taken from the parent of the first accepted student and reset to null on rejection.
     */
    private String classId;  //所选学生所在的班级id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_persons_tree);
        initView();
        // Views must be bound first, because the asynchronous response later sets the adapter on
        // treeListView.
        getClassPersonData();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupsIdList = new ArrayList<>();
        chooseGroupConfirmTxt = (TextView) findViewById(R.id.choose_group_confirm_txt);
        chooseGroupConfirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        treeListView = (ListView) findViewById(R.id.choose_group_list);
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupTreeAdapter adapter = (GroupTreeAdapter) parent.getAdapter();
                // A tap only toggles the row's children; ticked nodes are read from the adapter on
                // confirm.
                adapter.ExpandOrCollapse(position);
            }
        });
    }

    private void getClassPersonData(){
        String url = APIUtils.getPersonTreeDataPractice(getApplicationContext());
        String personId = CommonUtil.getPersonId(getApplicationContext());
        RequestParams params = new RequestParams(url);
        // The server picks the tree from the logged-in teacher's person id, sent as a form field.
        params.addBodyParameter("personId", personId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("getClassData----"  + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The rows arrive as a JSON array held as a string in "data"; a malformed body
                    // is only logged.
                    setTreeData(obj.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Same one-pass build as the group picker: rows attach under the cached node of their pid, so
     * parents must come before children. Parent rows are cached with icon "-1", child leaves get a
     * check box and are not cached, and rows with no known parent become cached top-level nodes.
     */
    private void setTreeData(String data) {
        Map<Object, GroupTreeNode> cache = new HashMap<Object, GroupTreeNode>();
        List<GroupTreeNode> list = new ArrayList<GroupTreeNode>();
        try {
            JSONArray arr = new JSONArray(data);
            for (int i=0; i<arr.length(); i++) {
                JSONObject jO = arr.getJSONObject(i);
                // A pid that matches no earlier cached row leaves parentNode null, so the row goes
                // to the top level.
                GroupTreeNode parentNode = cache.get(jO.get("pid"));
                if ("1" .equals( jO.getString("isParent"))) {
                    if (parentNode == null) {
                        GroupTreeNode node = new GroupTreeNode(jO.get("name").toString(), jO.get("id").toString(),jO.getString("id"));
                        node.setIcon("-1");
                        cache.put(jO.get("id").toString(), node);
                        list.add(node);
                    } else {
                        GroupTreeNode node = new GroupTreeNode(jO.get("name").toString(), jO.get("id").toString(), jO.getString("id"));
                        node.setParent(cache.get(jO.get("pid")));
                        node.setIcon("-1");
                        parentNode.add(node);
                        cache.put(jO.get("id").toString(), node);
                    }
                } else {
                    if (parentNode == null) {
                        GroupTreeNode node = new GroupTreeNode(jO.get("name").toString(), jO.get("id").toString(), jO.getString("id"));
                        cache.put(jO.get("id").toString(), node);
                        list.add(node);
                    } else {
                        GroupTreeNode node = new GroupTreeNode(jO.get("name").toString(), "", jO.getString("id"));
                        node.setParent(parentNode);
                        node.setCheckBox(true);
                        parentNode.add(node);
                    }
                }
            }
            GroupTreeAdapter adapter = new GroupTreeAdapter(this, list);
            adapter.setCheckBox(true);
            adapter.setExpandLevel(0);
            treeListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every ticked level-1 leaf as a student and ignores all other nodes. Example:
     * students S1 and S2 under class C, then S3 under class D: S1 sets classId to C, S2 matches,
     * S3 differs, so the alert shows and both fields are reset. With only S1 and S2 ticked, two
     * beans go back with classId C.
     */
    private void confirm(){
        List<GroupTreeNode> seletedNodes = getSelectedTreeNode();
        // Null means the tree has not loaded yet; both cases ask the user to pick students.
        if (null == seletedNodes || seletedNodes.size() == 0) {
            AlerterUtils.showAlerter(this,"选择学生","",R.color.red);
        } else {
            for (GroupTreeNode node : seletedNodes) {
                if(node.getLevel() == 1 && node.isLeaf()){
                    // The first accepted student fixes the class; TextUtils.equals below also
                    // treats two nulls as equal.
                    if(classId == null){
                        classId = node.getParent().getId();
                        WorkObjectBean bean = new WorkObjectBean();
                        bean.setId(node.getId());
                        bean.setName(node.getText());
                        groupsIdList.add(bean);
                    }else{
                        if(TextUtils.equals(classId,node.getParent().getId())){
                            WorkObjectBean bean = new WorkObjectBean();
                            bean.setId(node.getId());
                            bean.setName(node.getText());
                            groupsIdList.add(bean);
                        }else{
                            AlerterUtils.showAlerter(this,"请选择同一班级下的学生","",R.color.red);
                            classId = null;
                            groupsIdList.clear();
                            return;
                        }
                    }
                }
            }
            // Ticking only class nodes or nodes with children leaves the list empty and lands in
            // the else branch.
            if(groupsIdList != null && groupsIdList.size() > 0){
                Intent intent = new Intent();
                intent.putExtra("classOrCourseId",classId);
                // The ArrayList is passed as a Serializable extra with one bean per student.
                intent.putExtra("groupsId",groupsIdList);
                setResult(RESULT_OK,intent);
                finish();
            }else{
                AlerterUtils.showAlerter(this,"请选择学生","",R.color.red);
            }
        }
    }

    /**
     * Returns null until the response has set an adapter on the list.
     */
    private List<GroupTreeNode> getSelectedTreeNode() {
        if (treeListView != null && treeListView.getAdapter() != null) {
            GroupTreeAdapter adapter = (GroupTreeAdapter) treeListView.getAdapter();
            return adapter.getSeletedNodes();
        }
        return null;
    }

}
