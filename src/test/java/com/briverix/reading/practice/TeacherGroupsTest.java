/*
 * Drives the teacher's group-management tree. Each test opens it from the practice home, ticks
 * tree rows by name and runs an entry of the bottom menu. It then checks the alert the screen
 * raises, or the parent of every node the server reports afterwards. After an accepted change the
 * screen sets a new adapter, so the old one is captured before confirming and reloaded waits for
 * its replacement before the next tick.
 */
package com.briverix.reading.practice;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.reading.activity.practice.tea.group.GroupManageActivity;
import com.briverix.reading.activity.practice.tea.group.tree.GroupTreeNode;
import com.briverix.server.State;

import org.json.JSONArray;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

/** The teacher manages the groups of the class. */
public class TeacherGroupsTest extends PracticeTestBase {

    /** Waits for a (re)loaded tree: a new adapter on the list. */
    private static void reloaded(GroupManageActivity manage, Object oldAdapter) {
        ListView list = manage.findViewById(R.id.group_manage_list);
        // A null oldAdapter makes this wait only for the first adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != oldAdapter);
    }

    /** Expands every row and ticks (or unticks) the rows named. */
    private static void tick(GroupManageActivity manage, String... names) {
        ListView list = manage.findViewById(R.id.group_manage_list);
        // Expanding a row inserts its children, which may themselves be collapsed, so passes
        // repeat until one finds nothing left to expand.
        for (boolean more = true; more; ) {
            more = false;
            // Going from the last row up keeps the positions still to visit unchanged when
            // children are inserted below an expanded row.
            for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
                GroupTreeNode n = (GroupTreeNode) list.getAdapter().getItem(i);
                if (!n.isLeaf() && !n.isExpanded()) {
                    tapRow(list, i);
                    more = true;
                }
            }
        }
        // Lays out the child views so getChildAt reaches every row of the expanded tree.
        shadowOf(list).populateItems();
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(((GroupTreeNode) list.getAdapter().getItem(i)).getText())) {
                    // Tapping toggles the checkbox, so naming an already ticked row unticks it.
                    tap(list.getChildAt(i).findViewById(R.id.tree_checkbox));
                }
            }
        }
    }

    /** Opens the bottom menu, taps an entry and types a name in the dialog it opens. */
    private static void menu(GroupManageActivity manage, int entry, String name) {
        tap(manage, R.id.group_menu);
        tapInDialog(entry);
        // Menu entries that open no name field are called with null.
        if (name != null) {
            find(latestDialog().getWindow().getDecorView(), EditText.class).setText(name);
        }
    }

    /** The tree the server sends, each row as name(parent name). */
    private String tree() throws Exception {
        JSONArray rows = prac("/teacher/student/group/list", "personId", TEACHER).getJSONArray("data");
        java.util.Map<String, String> names = new java.util.HashMap<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            org.json.JSONObject r = rows.getJSONObject(i);
            names.put(r.getString("id"), r.getString("name"));
            // A parent's name is known only if its row came earlier; the class root has no parent
            // and prints null, giving for example 三年级一班(null) 一组(三年级一班).
            b.append(b.length() == 0 ? "" : " ").append(r.getString("name")).append('(').append(names.get(r.getString("pid"))).append(')');
        }
        return b.toString();
    }

    private static Object adapter(GroupManageActivity manage) {
        return ((ListView) manage.findViewById(R.id.group_manage_list)).getAdapter();
    }

    @Test
    public void groupsAreCreatedFilledRenamedAndDeleted() throws Exception {
        String li = person(STUDENT).name, zhang = person(STUDENT2).name;
        TeaPracticeActivity home = teacherPractice();
        home.groupManage(null);
        GroupManageActivity manage = startNext(home);
        reloaded(manage, null);
        tick(manage, li);
        menu(manage, R.id.create_txt, "一组");
        // The adapter is captured before confirming, so reloaded waits for the tree loaded after
        // this change.
        Object before = adapter(manage);
        // The create dialog confirms with its negative button; the move dialog below confirms with
        // its positive one.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitAlert(manage, "创建分组成功");
        // Only the ticked student moves into the new group; the other stays under the class.
        assertEquals("三年级一班(null) 一组(三年级一班) " + li + "(一组) " + zhang + "(三年级一班)", tree());

        reloaded(manage, before);
        tick(manage, zhang);
        menu(manage, R.id.move_txt, null);
        before = adapter(manage);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitAlert(manage, "移动成功");
        assertEquals("三年级一班(null) 一组(三年级一班) " + li + "(一组) " + zhang + "(一组)", tree());

        reloaded(manage, before);
        // The group alone is ticked, first for renaming and, after the reload, for deleting.
        tick(manage, "一组");
        menu(manage, R.id.rename_txt, "星星组");
        before = adapter(manage);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitAlert(manage, "重命名成功");
        reloaded(manage, before);
        tick(manage, "星星组");
        menu(manage, R.id.delete_txt, null);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitAlert(manage, "删除分组成功");
        // Deleting the group puts both students back directly under the class.
        assertEquals("三年级一班(null) " + li + "(三年级一班) " + zhang + "(三年级一班)", tree());
    }

    @Test
    public void studentsAreNotMovedIntoTheGroupsOfAnotherClass() {
        State.SchoolClass c2 = new State.SchoolClass();   // 三年级二班, with 张小红 in its group
        c2.cid = "32";
        c2.cname = "三年级二班";
        server.state.classes.add(c2);
        person(TEACHER).classIds.add("32");
        // STUDENT2 moves to the second class, so the group made next belongs to that class.
        person(STUDENT2).classIds.set(0, "32");
        group("二班一组", STUDENT2);
        TeaPracticeActivity home = teacherPractice();
        home.groupManage(null);
        GroupManageActivity manage = startNext(home);
        reloaded(manage, null);
        // Ticking the class row of 三年级二班 also ticks its group, which the next call unticks.
        tick(manage, person(STUDENT).name, "三年级二班");
        tick(manage, "二班一组");                          // only the class row of 二班 stays ticked
        menu(manage, R.id.move_txt, null);
        // A selection that spans two classes is refused with an alert.
        assertEquals("只能选择同一个班级下的分组", alert(manage));
    }

    @Test
    public void renamingNeedsOneGroupAndANewName() {
        group("一组", STUDENT);
        TeaPracticeActivity home = teacherPractice();
        home.groupManage(null);
        GroupManageActivity manage = startNext(home);
        reloaded(manage, null);
        tick(manage, person(STUDENT2).name);
        menu(manage, R.id.rename_txt, null);
        // A student alone is not a group, so rename asks for one.
        assertEquals("请选择分组", alert(manage));
        // STUDENT2 is unticked and 一组 ticked, leaving exactly one group selected.
        tick(manage, person(STUDENT2).name, "一组");
        menu(manage, R.id.rename_txt, "一组");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Renaming a group to its current name is refused.
        assertEquals("不能与原分组名相同", alert(manage));
    }
}
