/*
 * Drives the teacher's homework maker against the test server. Each test fills the name,
 * description, picture, recording, end day and target: a class, chosen students, or chosen groups
 * with optional tasks. It then saves and reads the homework back from a student's side through
 * prac, or checks the alert that refuses it. Student and group choices go through a tree chooser
 * and tasks through a task screen, both started for a result. Their results reach the maker only
 * when returnResult hands them back, so each step runs in order: start, choose, confirm, hand
 * back.
 */
package com.briverix.reading.practice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.reading.activity.practice.tea.make.AddGroupTaskActivity;
import com.briverix.reading.activity.practice.tea.make.ChooseGroupsTreeActivity;
import com.briverix.reading.activity.practice.tea.make.ChoosePersonsTreeActivity;
import com.briverix.reading.activity.practice.tea.make.MakeWorkActivity;
import com.briverix.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher makes practice homework for a class, for students or for groups. */
public class TeacherMakeWorkTest extends PracticeTestBase {

    private MakeWorkActivity openMakeWork() {
        TeaPracticeActivity home = teacherPractice();
        home.makeWork(null);
        MakeWorkActivity make = startNext(home);
        // The maker loads the teacher's classes after it opens; its classList field, read by
        // reflection, is set once they arrive, and choosing classes depends on them.
        waitFor(() -> field(make, "classList") != null);
        return make;
    }

    /** Taps 保存 and waits until the homework is saved (the screen closes) or refused (an alert). */
    private static void saved(MakeWorkActivity make) {
        tap(make, R.id.make_work_save_txt);
        waitFor(() -> make.isFinishing() || alert(make) != null);
        // Asserting a null alert makes a refused save fail with the alert's own text as the
        // message.
        assertEquals(null, alert(make));
    }

    private static void endDate(MakeWorkActivity make, int viewId) {
        tap(make, viewId);
        DatePickerDialog d = (DatePickerDialog) latestDialog();
        // DatePicker months count from 0, so this sets 2099-01-01, the end day read back by the
        // tests.
        d.updateDate(2099, 0, 1);
        dialogButton(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Checks the class rows in the class popup (position in the teacher's class list), then 确定. */
    private static void chooseClasses(MakeWorkActivity make, int... positions) {
        // With no positions the class popup is confirmed with nothing checked.
        pickClasses(make, R.id.make_work_choose_class_txt, positions);
    }

    /**
     * Opens the tree chooser the maker started, expands the class rows, ticks the rows named,
     * confirms and, when it closes, hands its result back to the maker; returns the chooser.
     */
    private static Activity chooseInTree(MakeWorkActivity make, String... names) {
        // The chooser class is read from the intent the maker last started for a result, because
        // this helper serves both the group button and the student button.
        Class<? extends Activity> cls = shadowOf(make).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                .endsWith("ChooseGroupsTreeActivity") ? ChooseGroupsTreeActivity.class : ChoosePersonsTreeActivity.class;
        Activity tree = startForResult(make, cls);
        ListView list = tree.findViewById(R.id.choose_group_list);
        waitFor(() -> list.getAdapter() != null);
        // Going from the last row up, children inserted below an expanded class row do not shift
        // the positions still to tap.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            tapRow(list, i);   // expands each class row, last first
        }
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The bars around the name match one whole text of the row, not part of a longer
                // one.
                if (texts(list.getChildAt(i)).contains("|" + name + "|")) {
                    tap(list.getChildAt(i).findViewById(R.id.tree_checkbox));
                }
            }
        }
        tap(tree, R.id.choose_group_confirm_txt);
        // An empty or refused choice leaves the chooser open, and then nothing is handed back to
        // the maker.
        if (tree.isFinishing()) {
            returnResult(make, tree);
        }
        return tree;
    }

    /** Opens the task screen the maker started (after a group choice or from a row's 添加任务). */
    private static AddGroupTaskActivity openTask(MakeWorkActivity make) {
        return startForResult(make, AddGroupTaskActivity.class);
    }

    /** Names the task, picks its end day, saves it and hands it back to the maker. */
    private static void saveTask(MakeWorkActivity make, AddGroupTaskActivity task, String name) {
        setText(task, R.id.group_task_name_edit, name);
        tap(task, R.id.group_task_end_time_txt);
        // The task's end-day dialog is accepted with its preset date.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(task, R.id.group_task_save_txt);
        // RESULT_OK shows the task screen accepted the task before it is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        returnResult(make, task);
    }

    /** The teacher also teaches 三年级二班, and 张小红 moves there. */
    private void secondClassOfStudent2() {
        State.SchoolClass c2 = new State.SchoolClass();
        c2.cid = "32";
        c2.cname = "三年级二班";
        server.state.classes.add(c2);
        person(TEACHER).classIds.add("32");
        person(STUDENT2).classIds.set(0, "32");
    }

    @Test
    public void classHomeworkWithAPictureReachesTheClass() throws Exception {
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "观察日记");
        setText(make, R.id.make_work_explain_txt, "写一篇观察日记");
        tap(make, R.id.make_work_addimg_txt);
        pick(make, "leaf.jpg", false);
        endDate(make, R.id.choose_end_time_txt);
        // Position 0 is the teacher's first class, the one STUDENT is in.
        chooseClasses(make, 0);
        saved(make);
        assertEquals("布置作业成功", ShadowToast.getTextOfLatestToast());
        JSONObject row = unfinished(STUDENT);
        assertEquals("观察日记", row.getString("workName"));
        JSONObject detail = prac("/student/work/not/group/detail", "workId", row.getString("workId")).getJSONObject("data");
        assertEquals(1, detail.getJSONArray("workImages").length());
        // The date picked in endDate comes back unchanged as 2099-01-01.
        assertEquals("2099-01-01", detail.getString("endTime"));
    }

    @Test
    public void personHomeworkReachesOnlyTheChosenStudent() throws Exception {
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "背诵");
        tap(make, R.id.choose_person_txt);
        // Only STUDENT2 is ticked, so STUDENT's unfinished list stays empty.
        chooseInTree(make, person(STUDENT2).name);
        endDate(make, R.id.choose_end_time_txt);
        saved(make);
        assertEquals("背诵", unfinished(STUDENT2).getString("workName"));
        assertEquals(0, prac("/student/unfinish/list", "personId", STUDENT).getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void groupHomeworkGivesEachGroupItsTask() throws Exception {
        String a = group("一组", STUDENT);
        group("二组", STUDENT2);
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "手抄报");
        tap(make, R.id.choose_group_txt);
        // 二组 is chosen first and later dropped: the student choice and the final group choice
        // replace it, so STUDENT2 gets nothing at the end.
        chooseInTree(make, "二组");
        openTask(make);   // left, and the homework given to a student instead, then to groups again
        tap(make, R.id.choose_person_txt);
        chooseInTree(make, person(STUDENT2).name);
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        AddGroupTaskActivity task = openTask(make);
        assertEquals("一组", text(task, R.id.group_task_groupname_txt));
        // The maker has no end day of its own in this test; the saved task carries one from its
        // own date dialog.
        saveTask(make, task, "画插图");
        saved(make);
        JSONObject row = unfinished(STUDENT);
        JSONObject work = prac("/student/work/group/detail", "workId", row.getString("workId"), "personId", STUDENT).getJSONObject("data");
        assertEquals("画插图", work.getString("taskName"));
        // STUDENT's group work carries the task name and the id of group a.
        assertEquals(a, work.getString("groupId"));
        assertEquals(0, prac("/student/unfinish/list", "personId", STUDENT2).getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void groupHomeworkWithoutTasksGoesToTheChosenGroups() throws Exception {
        group("一组", STUDENT);
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "合唱");
        endDate(make, R.id.choose_end_time_txt);
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        openTask(make);   // left without a task
        saved(make);
        JSONObject row = unfinished(STUDENT);
        assertEquals("合唱", row.getString("workName"));
        // With no task, the group homework keeps the maker's own end day.
        assertEquals("2099-01-01", row.getString("endTime"));
    }

    @Test
    public void groupHomeworkWithoutTasksGivesTheTaskTheRecording() throws Exception {
        group("一组", STUDENT);
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "合唱");
        endDate(make, R.id.choose_end_time_txt);
        tap(make, R.id.add_audio_txt);
        // The recording made on the maker ends up as the audio of the task the group receives.
        record(popup().findViewById(R.id.start_record_txt), 4);
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        openTask(make);   // left without a task
        saved(make);
        String workId = unfinished(STUDENT).getString("workId");
        String taskId = prac("/student/work/group/detail", "workId", workId, "personId", STUDENT).getJSONObject("data").getString("taskId");
        JSONObject task = prac("/student/task/detail", "workId", workId, "taskId", taskId, "personId", STUDENT).getJSONObject("data");
        assertTrue(task.getString("taskAudio").endsWith(".mp3"));
    }

    @Test
    public void aGroupRowIsTakenBackAfterARefusedSave() throws Exception {
        group("一组", STUDENT);
        group("二组", STUDENT2);
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "合唱");
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        openTask(make);
        tap(make, R.id.choose_group_txt);
        // A second group row is added before the save that the server refuses.
        chooseInTree(make, "二组");
        openTask(make);
        tap(make, R.id.make_work_save_txt);
        waitAlert(make, "截止时间不能为空");   // no end day: the server refuses
        android.support.v7.widget.RecyclerView rows = make.findViewById(R.id.object_recyclerView);
        waitRows(rows, 2);
        // Both rows survive the refused save, and deleting the second leaves one.
        tap(row(rows, 1, R.id.del_item_img));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aMissingOrTooLongNameNoTargetNoClassOrNoDateIsRefused() {
        MakeWorkActivity make = openMakeWork();
        // The checks run in a fixed order, each met in turn to reach the next: target, name, name
        // length, class, end day.
        tap(make, R.id.make_work_save_txt);
        assertEquals("请选择作业布置对象", alert(make));
        // Confirming the class popup with nothing checked sets a class target but no class, so the
        // name check comes next and the class check later.
        chooseClasses(make);
        tap(make, R.id.make_work_save_txt);
        assertEquals("作业名字不能为空", alert(make));
        // Eleven characters, one over the limit of 10.
        setText(make, R.id.make_work_name_txt, "一二三四五六七八九十一");
        tap(make, R.id.make_work_save_txt);
        assertEquals("作业名字不能超过10个字", alert(make));
        setText(make, R.id.make_work_name_txt, "作文");
        tap(make, R.id.make_work_save_txt);
        assertEquals("请选择班级", alert(make));
        chooseClasses(make, 0);
        tap(make, R.id.make_work_save_txt);
        assertEquals("请选择截止时间", alert(make));
    }

    @Test
    public void theStudentChooserRefusesAnEmptyChoice() {
        MakeWorkActivity make = openMakeWork();
        tap(make, R.id.choose_person_txt);
        Activity tree = chooseInTree(make);
        // With no student ticked the chooser alerts and stays open.
        assertEquals("选择学生", alert(tree));
        assertTrue(!tree.isFinishing());
    }

    @Test
    public void tasksForSomeGroupsOnlyAreRefused() throws Exception {
        group("一组", STUDENT);
        group("二组", STUDENT2);
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "手抄报");
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        AddGroupTaskActivity task = openTask(make);
        setText(task, R.id.group_task_name_edit, "画插图");
        // The task screen needs its own end day and refuses a save without one.
        tap(task, R.id.group_task_save_txt);
        assertEquals("截止时间不能为空", alert(task));
        saveTask(make, task, "画插图");
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "二组");
        openTask(make);   // no task for 二组
        tap(make, R.id.make_work_save_txt);
        // One group has a task and the other has none, which the maker refuses.
        assertEquals("必须全部添加分组任务或者全部不添加", alert(make));
    }

    @Test
    public void groupsOfAnotherClassAreRefused() throws Exception {
        secondClassOfStudent2();
        group("一组", STUDENT);
        group("二班一组", STUDENT2);
        MakeWorkActivity make = openMakeWork();
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "一组");
        openTask(make);
        tap(make, R.id.choose_group_txt);
        chooseInTree(make, "二班一组");
        // The second choice belongs to the other class, so the maker refuses it with an alert when
        // it comes back.
        assertEquals("不能选择不同班级的分组", alert(make));
    }

    @Test
    public void aDeletedClassRowIsNotGivenTheHomework() throws Exception {
        secondClassOfStudent2();
        MakeWorkActivity make = openMakeWork();
        setText(make, R.id.make_work_name_txt, "练字");
        endDate(make, R.id.choose_end_time_txt);
        // Position 1 is 三年级二班, the class STUDENT2 is now in.
        chooseClasses(make, 1);
        android.support.v7.widget.RecyclerView rows = make.findViewById(R.id.object_recyclerView);
        waitRows(rows, 1);
        tap(row(rows, 0, R.id.del_item_img));   // 三年级二班 taken back
        chooseClasses(make, 0);
        // Only the class at position 0 remains, so only STUDENT receives 练字.
        saved(make);
        assertEquals("练字", unfinished(STUDENT).getString("workName"));
        assertEquals(0, prac("/student/unfinish/list", "personId", STUDENT2).getJSONObject("data").getJSONArray("content").length());
    }
}
