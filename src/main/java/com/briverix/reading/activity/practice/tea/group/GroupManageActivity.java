/*
 * Loads the signed-in person's class, group and student hierarchy from the server, turns its flat
 * JSON rows into a tree of GroupTreeNode objects, and shows it as an expandable checkbox list. A
 * bottom menu offers create, move, delete and rename actions. Each action reads the checked nodes,
 * validates them, asks for input in a dialog, then posts a request through goRequestAPI. A
 * successful reply reloads the whole tree. The fields groupId and oldName carry the chosen group
 * from the selection checks into the dialog callbacks that build the request.
 */
package com.briverix.reading.activity.practice.tea.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.group.tree.GroupTreeAdapter;
import com.briverix.reading.activity.practice.tea.group.tree.GroupTreeNode;
import com.briverix.reading.bean.CommonBean;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupManageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Group id read by the move and rename dialog callbacks when they build their requests; it is
     * set during selection checking and changed by list taps, so it must hold the right value
     * before the confirm button runs.
     */
    private String groupId;
    private ImageView groupMenuImg;
    /**
     * The most recently shown bottom menu, kept so that any action can close it first; it stays
     * null until the menu icon is tapped once.
     */
    private Dialog bottomDialog;
    /**
     * Current name of the group picked for renaming, compared with the typed name so that an
     * unchanged name is rejected before any request is sent.
     */
    private String oldName;
    private ListView treeListView;

    /**
     * initView must run before loading starts, because the network callback calls setTreeData,
     * which sets an adapter on treeListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);

        initView();
        getClassGroupData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        treeListView = (ListView) findViewById(R.id.group_manage_list);
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only expands or collapses it through the adapter; checking nodes
                // for the menu actions is handled inside the adapter's own views.
                GroupTreeAdapter adapter2 = (GroupTreeAdapter) parent.getAdapter();
                adapter2.ExpandOrCollapse(position);
            }

        });

        groupMenuImg = (ImageView) findViewById(R.id.group_menu);
        groupMenuImg.setOnClickListener(this);
    }

    /**
     * Posts the current personId to the class-data endpoint and hands the reply's "data" array to
     * setTreeData; this same call refreshes the list after every successful group change.
     */
    private void getClassGroupData() {
        String url = APIUtils.getClassDataPractice(getApplicationContext());
        String personId = CommonUtil.getPersonId(getApplicationContext());

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", personId);

        CommonCallback<String> callback = new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("getClassData----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The array is passed as text and parsed again in setTreeData; a reply without
                    // a "data" key lands in the catch below, and the list keeps its old contents.
                    setTreeData(object.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here, so the previous tree (or an empty list on first
            // load) stays on screen with no alert.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(params, callback);
    }

    /**
     * Builds the tree in a single pass using tmp, which maps an id to its node. For example, rows
     * A(isParent 1, pid 0), G(isParent 1, pid A) and S(isParent 0, pid G) produce root A, group G
     * under A and leaf S under G. A row can attach only to a parent that appeared earlier in the
     * array.
     */
    private void setTreeData(String result) {
        Map<String, GroupTreeNode> tmp = new HashMap<>();

        List<GroupTreeNode> tree = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(result);                                                                                                  //tree是树形数据的List类

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                // Looked up before the branch so that both the container and the leaf cases know
                // whether this row's pid names a node already registered.
                GroupTreeNode parent = tmp.get(obj.get("pid"));
                // Rows marked "1" are containers (classes or groups). They get icon "-1" and are
                // registered in tmp so later rows can attach under them.
                if ("1".equals(obj.getString("isParent"))) {
                    // A container whose pid is unknown becomes a top-level node; these roots are
                    // what moveGroup treats as level 0.
                    if (parent == null) {
                        GroupTreeNode pnode = new GroupTreeNode(obj.get("name").toString(), obj.get("id").toString(), obj.getString("id"));
                        pnode.setIcon("-1");
                        tmp.put(obj.get("id").toString(), pnode);
                        tree.add(pnode);
                    } else {
                        GroupTreeNode parent2 = new GroupTreeNode(obj.get("name").toString(), obj.get("id").toString(), obj.getString("id"));

                        GroupTreeNode tmpNodeParent = tmp.get(obj.get("pid"));
                        parent2.setParent(tmpNodeParent);
                        parent2.setIcon("-1");
                        parent.add(parent2);

                        tmp.put(obj.get("id").toString(), parent2);
                    }
                } else {
                    if (parent == null) {
                        GroupTreeNode pnode = new GroupTreeNode(obj.get("name").toString(), obj.get("id").toString(), obj.getString("id"));
                        // A child row with no known parent becomes a root, stored under its own
                        // id, so later rows with that same pid do not attach beneath it.
                        tmp.put(obj.get("id").toString(), pnode);
                        tree.add(pnode);
                    } else {
                        // Leaf rows pass an empty second argument, get a checkbox, and are never
                        // added to tmp, so no later row can attach beneath a leaf.
                        GroupTreeNode node2 = new GroupTreeNode(obj.get("name").toString(), "", obj.getString("id"));
                        node2.setParent(parent);
                        node2.setCheckBox(true);
                        parent.add(node2);
                    }
                }
            }
            // The adapter is replaced only after every row parses; any exception skips this, and
            // the list keeps whatever adapter it had before.
            GroupTreeAdapter adapter = new GroupTreeAdapter(this, tree);
            adapter.setCheckBox(true);
            adapter.setExpandLevel(0);
            treeListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every tap of the menu icon and stores it in bottomDialog, so that
     * dismissBottomMenu closes the one now on screen.
     */
    private void showBottomMenu() {
        bottomDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_bottom_dialog, null);
        // All five menu entries send their clicks to this activity's onClick, which switches on
        // the view id.
        view.findViewById(R.id.cancel_txt).setOnClickListener(this);
        view.findViewById(R.id.create_txt).setOnClickListener(this);
        view.findViewById(R.id.move_txt).setOnClickListener(this);
        view.findViewById(R.id.delete_txt).setOnClickListener(this);
        view.findViewById(R.id.rename_txt).setOnClickListener(this);

        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        // Full screen width with wrapped height, pinned to the bottom edge, so the menu appears as
        // a sheet over the list.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        bottomDialog.show();
    }

    private void dismissBottomMenu() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Returns null only while the list has no adapter, meaning the tree has not loaded yet;
     * otherwise the adapter's own list of checked nodes is returned.
     */
    private List<GroupTreeNode> getSelectedTreeNode() {
        if (treeListView != null && treeListView.getAdapter() != null) {
            return ((GroupTreeAdapter) treeListView.getAdapter()).getSeletedNodes();
        }
        return null;
    }

    /**
     * Shared by all four actions: it sends the prepared params and shows succMsg on a blue alert
     * when the reply code is "200", or the server's msg on a red alert otherwise. Transport errors
     * show a fixed red alert.
     */
    private void goRequestAPI(RequestParams params, final String succMsg) {
        CommonCallback<String> callback = new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("-----分组管理-------" + result);

                CommonBean commonBean = new Gson().fromJson(result, CommonBean.class);
                // The code is compared as a string, so the bean's code field must arrive as "200"
                // exactly for the action to count as a success.
                if (TextUtils.equals("200", commonBean.code)) {
                    AlerterUtils.showAlerter(GroupManageActivity.this, succMsg, "", R.color.blue);
                    // Reloading after success rebuilds the tree from the server, which also clears
                    // all checked boxes.
                    getClassGroupData();
                } else {
                    AlerterUtils.showAlerter(GroupManageActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(GroupManageActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(params, callback);
    }

    /**
     * Sends the ids of the checked nodes as the members of a new group named by the user.
     */
    private void createGroup() {
        dismissBottomMenu();
        List<GroupTreeNode> selecteds = getSelectedTreeNode();
        final List<String> stuIdsList = new ArrayList<>();
        if (selecteds != null) {
            for (GroupTreeNode node : selecteds) {
                System.out.println("GroupTreeNode--------" + node.getText());
                // Every checked node is collected whatever its level, so checked classes or groups
                // send their ids along with the students.
                stuIdsList.add(node.getId());
            }
        }

        // Only a missing adapter reaches the else branch. An empty selection still opens the name
        // dialog and, once confirmed, sends a request with no stuIds.
        if (selecteds != null) {
            final EditText editText = new EditText(this);
            new AlertDialog.Builder(this)
                    .setTitle("输入分组名字")
                    .setView(editText)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = editText.getText() + "";
                            // Empty input only shows an alert; the dialog closes anyway because
                            // the button click dismisses it.
                            if (TextUtils.isEmpty(text)) {
                                AlerterUtils.showAlerter(GroupManageActivity.this, "请选择输入分组名字", "", R.color.red);
                            } else {
                                //创建分组API
                                String url = APIUtils.getGroupTreeCreateGroup(getApplicationContext());

                                RequestParams params = new RequestParams(url);
                                params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
                                params.addBodyParameter("groupName", text);    //组名

                                // Each id is added as a repeated "stuIds" body parameter rather
                                // than joined into a single value.
                                for (String str : stuIdsList) {
                                    params.addBodyParameter("stuIds", str);
                                }

                                goRequestAPI(params, "创建分组成功");
                            }
                        }
                    })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
        } else {
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择要分组的学生", "", R.color.red);
        }
    }

    /**
     * Moves the checked students into a group chosen from the groups of one class. The first
     * checked node fixes the class (gradeId and tmpNode), and any later node whose class differs
     * ends the method with an alert.
     */
    private void moveGroup() {
        dismissBottomMenu();
        List<GroupTreeNode> selecteds = getSelectedTreeNode();

        GroupTreeNode tmpNode = null;

        final List<String> items = new ArrayList<>();         //名字转string[]
        final List<String> groupIdList = new ArrayList<>();
        final List<String> personIdList = new ArrayList<>();

        // Counts how many times a class anchor was set. A second level-0 node raises it to 2,
        // which is caught at the next iteration or after the loop.
        int parentId = 0;
        String gradeId = "";
        if (selecteds != null) {
            for (GroupTreeNode node : selecteds) {
                System.out.println("GroupTreeNode--moveGroup------" + node.getText() + "---lev--" + node.getLevel());
                if (parentId > 1) {
                    AlerterUtils.showAlerter(this, "只能选择同一个班级下的分组", "", R.color.red);
                    return;
                }

                // Level 0 is a class node, so it becomes the anchor directly and contributes no
                // student id.
                if (node.getLevel() == 0) {
                    parentId++;
                    gradeId = node.getId();
                    tmpNode = node;
                } else if (node.getLevel() == 1) {
                    if (parentId != 0) {
                        // Once an anchor exists, a level-1 node must sit under the same class; for
                        // example, with class A anchored, student S directly under A is kept, but
                        // a node under class B aborts the move.
                        if (TextUtils.equals(gradeId, node.getParent().getId())) {
                            if (node.isLeaf()) {
                                personIdList.add(node.getId());
                            }
                            continue;
                        } else {
                            AlerterUtils.showAlerter(this, "只能选择同一个班级下的分组", "", R.color.red);
                            return;
                        }
                    }
                    // The first node seen is level 1, so its parent class becomes the anchor.
                    gradeId = node.getParent().getId();
                    tmpNode = node.getParent();
                    parentId++;
                    if (node.isLeaf()) {
                        personIdList.add(node.getId());
                    }
                } else if (node.getLevel() == 2) {
                    if (parentId != 0) {
                        // A level-2 node is a student inside a group, so its grandparent is
                        // compared with the anchored class.
                        if (TextUtils.equals(gradeId, node.getParent().getParent().getId())) {
                            if (node.isLeaf()) {
                                personIdList.add(node.getId());
                            }
                            continue;
                        } else {
                            AlerterUtils.showAlerter(this, "只能选择同一个班级下的分组", "", R.color.red);
                            return;
                        }
                    }
                    // The first node seen is level 2, so its grandparent class becomes the anchor.
                    gradeId = node.getParent().getParent().getId();
                    tmpNode = node.getParent().getParent();
                    parentId++;
                    if (node.isLeaf()) {
                        personIdList.add(node.getId());
                    }
                }
            }
        }

        if (parentId > 1) {
            AlerterUtils.showAlerter(this, "只能选择同一个班级下的分组", "", R.color.red);
            return;
        }

        if (tmpNode != null) {
            // Target choices are the class's non-leaf level-1 children, that is, its groups;
            // students placed directly under the class are skipped.
            for (GroupTreeNode node : tmpNode.getChildren()) {
                if (!node.isLeaf() && node.getLevel() == 1) {
                    items.add(node.getText());
                    groupIdList.add(node.getId());
                }
            }

            final String[] dataArr = new String[items.size()];
            items.toArray(dataArr);
            // A class with no groups has nothing to move into, so the method stops before opening
            // the dialog.
            if (dataArr.length == 0) {
                AlerterUtils.showAlerter(this, "此班级没有创建分组", "", R.color.red);
                return;
            }

            if (selecteds != null) {
                // The list opens with index 0 already chosen but reports only later taps, so
                // groupId must start with the first group's id.
                groupId = groupIdList.get(0);
                new AlertDialog.Builder(this)
                        .setTitle("移动到")
                        .setSingleChoiceItems(dataArr, 0,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        System.out.println("移动到-----which--" + which);
                                        // which is the tapped row index, and it matches
                                        // groupIdList because both lists were filled in the same
                                        // loop.
                                        groupId = groupIdList.get(which);
                                    }
                                })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here which is the button constant, not a list position, which is
                                // why the chosen group is read from the groupId field.
                                System.out.println("移动到--确定---which--" + which);

                                String url = APIUtils.getGroupTreeMovePersonToGroup(getApplicationContext());

                                RequestParams params = new RequestParams(url);
                                params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
                                params.addBodyParameter("groupId", groupId);    //组id

                                // Only leaf nodes were collected into personIdList, so checking a
                                // whole group or class moves nothing unless its students are
                                // checked too.
                                for (String str : personIdList) {
                                    params.addBodyParameter("stuIds", str);
                                }

                                goRequestAPI(params, "移动成功");
                            }
                        })
                        .setNegativeButton("取消", null).show();
            } else {
                AlerterUtils.showAlerter(GroupManageActivity.this, "请选择要移动的学生", "", R.color.red);
            }
        } else {
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择学生", "", R.color.red);
        }
    }

    /**
     * Deletes exactly one group: only checked level-1 nodes that have children count, and any
     * other checked nodes are ignored.
     */
    private void deleteGroup() {
        dismissBottomMenu();
        List<GroupTreeNode> selecteds = getSelectedTreeNode();
        final List<String> groupIds = new ArrayList<>();
        if (selecteds != null) {
            for (GroupTreeNode node : selecteds) {
                if (node.getLevel() == 1 && !node.isLeaf()) {
                    System.out.println("GroupTreeNode--------" + node.getText() + "--isLeaf----" + node.isLeaf());
                    groupIds.add(node.getId());
                }
            }
        }

        // Two or more checked groups are refused, so the loop in the confirm handler always sends
        // a single groupId.
        if (groupIds.size() > 1) {
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择一个分组", "", R.color.red);
            return;
        }

        // Zero qualifying groups, for example only students checked, falls to the alert in the
        // else branch.
        if (selecteds != null && groupIds.size() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("操作")
                    .setMessage("确定要删除此分组吗")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = APIUtils.getGroupTreeDeleteGroup(getApplicationContext());

                            RequestParams params = new RequestParams(url);
                            params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
                            for (String groupId : groupIds) {
                                params.addBodyParameter("groupId", groupId);    //组id
                            }

                            goRequestAPI(params, "删除分组成功");
                        }
                    })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
        } else {
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择分组", "", R.color.red);
        }
    }

    /**
     * Picks exactly one checked group to rename; checked students below it are sent as stuIds
     * along with the new name.
     */
    private void renameGroup() {
        dismissBottomMenu();
        List<GroupTreeNode> selecteds = getSelectedTreeNode();
        final List<String> stuIdsList = new ArrayList<>();
        // groupId may still hold a value left over from a previous move or a cancelled rename
        groupId = null;
        if (selecteds != null) {
            for (GroupTreeNode node : selecteds) {
                // A checked class, or a level-1 leaf (a student directly under a class), rejects
                // the whole selection and clears the partial state.
                if (node.getLevel() == 0) {
                    stuIdsList.clear();
                    groupId = null;
                    AlerterUtils.showAlerter(GroupManageActivity.this, "请选择分组", "", R.color.red);
                    return;
                }
                if (node.getLevel() == 1 && node.isLeaf()) {
                    stuIdsList.clear();
                    groupId = null;
                    AlerterUtils.showAlerter(GroupManageActivity.this, "请选择分组", "", R.color.red);
                    return;
                }
                // A second level-1 group after the first one has been chosen is refused, which
                // keeps the rename to a single group.
                if (node.getLevel() == 1 && groupId != null) {
                    stuIdsList.clear();
                    groupId = null;
                    AlerterUtils.showAlerter(GroupManageActivity.this, "最多选择一个分组", "", R.color.red);
                    return;
                }

                // The first group supplies both the id and the old name; every other accepted
                // node, which can only be level 2 at this point, counts as a student id.
                if (node.getLevel() == 1 && groupId == null) {
                    groupId = node.getId();
                    oldName = node.getText();
                } else {
                    stuIdsList.add(node.getId());
                }
            }
        }

        // Reached when the selection had no group at all, for example only level-2 students were
        // checked.
        if (groupId == null) {
            stuIdsList.clear();
            groupId = null;
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择分组", "", R.color.red);
            return;
        }

        if (selecteds == null || selecteds.size() <= 0) {
            AlerterUtils.showAlerter(GroupManageActivity.this, "请选择分组", "", R.color.red);
        } else {
            final EditText editText = new EditText(this);
            editText.setText("");
            new AlertDialog.Builder(this)
                    .setTitle("重命名")
                    .setView(editText)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = editText.getText() + "";
                            // Blank text and a name equal to oldName are both refused before any
                            // request is built.
                            if (TextUtils.isEmpty(text)) {
                                AlerterUtils.showAlerter(GroupManageActivity.this, "请输入分组名字", "", R.color.red);
                            } else if (TextUtils.equals(oldName, text)) {
                                AlerterUtils.showAlerter(GroupManageActivity.this, "不能与原分组名相同", "", R.color.red);
                            } else {
                                String url = APIUtils.getGroupTreeRenameGroup(getApplicationContext());

                                RequestParams params = new RequestParams(url);
                                params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
                                // The rename endpoint takes the group id under "groupIdStr" rather
                                // than "groupId".
                                params.addBodyParameter("groupIdStr", groupId);
                                params.addBodyParameter("groupName", text);    //组名

                                for (String str : stuIdsList) {
                                    params.addBodyParameter("stuIds", str);
                                }
                                // State is cleared before the request goes out, so a later rename
                                // starts from a clean selection whatever the reply.
                                stuIdsList.clear();
                                groupId = null;
                                goRequestAPI(params, "重命名成功");
                            }
                        }
                    })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
        }
    }

    /**
     * Serves both the toolbar menu icon and the bottom-menu entries. Each action method closes the
     * bottom menu itself, so only cancel needs to dismiss it here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_menu:
                showBottomMenu();
                break;
            case R.id.cancel_txt:
                dismissBottomMenu();
                break;
            case R.id.create_txt:
                createGroup(); //新建分组
                break;
            case R.id.move_txt:
                moveGroup(); //移动到分组
                break;
            case R.id.delete_txt:
                deleteGroup(); //删除分组
                break;
            case R.id.rename_txt:
                renameGroup(); //重命名
                break;
        }
    }
}
