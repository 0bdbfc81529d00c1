/*
 * Exercises the student's side of group homework against the test server. groupsAndHomework seeds
 * two one-member groups, plus a homework with one task per group, through the endpoints the
 * teacher screens post to. The navigation helpers then walk from the practice home through the
 * unfinished or finished list into the group work screens with startNext. Hand-ins, ratings and
 * reports made directly through handIn and prac put the other group into the state a test needs.
 * Each test reads the outcome back from the server, an alert or a toast. Every test calls
 * groupsAndHomework first, because groupHomeworkScreen and the row lookups depend on the group ids
 * it stores.
 */
package com.briverix.reading.practice;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.StuPracticeActivity;
import com.briverix.reading.activity.practice.stu.check.OtherGroupListActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckFinishWorkActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckWorkActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckWorkReviewActivity;
import com.briverix.reading.activity.practice.stu.check.StuGroupWorkFinishDetailActivity;
import com.briverix.reading.activity.practice.stu.check.StuGroupWorkHasTaskActivity;
import com.briverix.reading.activity.practice.stu.check.StuGroupWorkNoTaskActivity;
import com.briverix.reading.activity.practice.stu.check.StuGroupWorkOtherDetailActivity;
import com.briverix.reading.activity.practice.stu.check.StuGroupWorkTaskFinishDetailActivity;
import com.briverix.reading.activity.practice.tea.check.GroupRankingActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's group work: a group's task, the finished group work, other groups, ranks. */
public class StudentGroupWorkTest extends PracticeTestBase {

    /**
     * Ids of 一组 and 二组 as returned by group; the tasks are named "任务" plus these ids, which is how
     * groupHomeworkScreen recognises its screen.
     */
    private String a, b;

    /** Groups 一组 (李小明) and 二组 (张小红), and a group homework with a task for each. */
    private void groupsAndHomework() {
        a = group("一组", STUDENT);
        b = group("二组", STUDENT2);
        // One homework with a task for each group, so each student sees only the task of their own
        // group.
        groupHomework("手抄报", a, b);
    }

    /** 李小明 opens the group homework from the unfinished list. */
    private StuGroupWorkHasTaskActivity groupHomeworkScreen() {
        StuPracticeActivity home = studentPractice("student");
        tap(home, R.id.practice_stu_check_work_img);
        StuCheckWorkActivity list = startNext(home);
        ListView rows = list.findViewById(R.id.listview);
        // The unfinished list holds one row, the group homework.
        waitRows(rows, 1);
        tapRow(rows, 0);
        StuGroupWorkHasTaskActivity work = startNext(list);
        // 李小明 is in 一组 only, so the screen shows that group's task, named "任务" + a.
        waitFor(() -> ("任务" + a).equals(text(work, R.id.task_name_txt)));
        return work;
    }

    private StuGroupWorkNoTaskActivity taskScreen(StuGroupWorkHasTaskActivity work) {
        tap(work, R.id.task_name_txt);
        StuGroupWorkNoTaskActivity task = startNext(work);
        // 李小明 is the task's only member, so the members text equal to that name marks the screen
        // as loaded.
        waitFor(() -> person(STUDENT).name.equals(text(task, R.id.work_detail_group_members_txt)));
        return task;
    }

    /** 李小明 opens the finished group homework. */
    private StuGroupWorkFinishDetailActivity finishedGroupHomework() {
        StuPracticeActivity home = studentPractice("student");
        tap(home, R.id.practice_stu_check_work_img);
        StuCheckWorkActivity unfinished = startNext(home);
        tap(unfinished, R.id.practice_stu_finish_work_txt);
        StuCheckFinishWorkActivity list = startNext(unfinished);
        ListView rows = list.findViewById(R.id.listview);
        waitRows(rows, 1);
        tapRow(rows, 0);
        // The finished list has a row only after a hand-in, so callers hand in before opening it.
        return (StuGroupWorkFinishDetailActivity) startNext(list);
    }

    /** The row of a list of groups that shows the given group name. */
    private static int rowOf(RecyclerView rv, String groupName) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // texts joins the visible texts with '|', so a row whose first text is the group name
            // starts with name + "|"; "一组|" cannot match a longer name that merely begins with 一组.
            if (texts(rv.getChildAt(i)).startsWith(groupName + "|")) {
                return i;
            }
        }
        // A missing group fails the test here rather than tapping a wrong row.
        throw new AssertionError("no row " + groupName);
    }

    @Test
    public void aGroupHandsInItsTaskFromTheGroupHomework() throws Exception {
        groupsAndHomework();
        StuGroupWorkHasTaskActivity work = groupHomeworkScreen();
        StuGroupWorkNoTaskActivity task = taskScreen(work);
        tap(task, R.id.work_submit_txt);
        // An empty submit is refused with the task's required form: text, at least one entry.
        assertEquals("提交形式:文字,至少填写一个", alert(task));
        setText(task, R.id.work_content_edit, "一组的手抄报");
        tap(task, R.id.work_submit_txt);
        waitFor(task::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The task screen's result is not delivered automatically, so the test hands its result
        // code back to the group homework screen; that screen then finishes as well.
        shadowOf(work).receiveResult(shadowOf(work).getNextStartedActivityForResult().intent, shadowOf(task).getResultCode(), null);
        assertTrue(work.isFinishing());
        // The new hand-in is the first finished row, and its detail holds the submitted text.
        String submitId = prac("/student/finish/list", "personId", STUDENT).getJSONObject("data").getJSONArray("content")
                .getJSONObject(0).getString("submitId");
        assertEquals("一组的手抄报", prac("/student/classmate/task/detail", "submitId", submitId, "personId", STUDENT)
                .getJSONObject("data").getString("workContent"));
        // 二组's member still has the homework unfinished, so one group's hand-in leaves the other
        // group's task open.
        assertEquals("手抄报", unfinished(STUDENT2).getString("workName"));
    }

    @Test
    public void theFinishedGroupHomeworkListsTheGroupsAndTheOwnWorkIsEdited() throws Exception {
        groupsAndHomework();
        String mine = handIn(STUDENT, "第一稿");
        StuGroupWorkFinishDetailActivity work = finishedGroupHomework();
        RecyclerView groups = work.findViewById(R.id.work_detail_group_list);
        // Both groups are listed in no fixed order, so rows are located by name.
        waitRows(groups, 2);
        tap(row(groups, rowOf(groups, "二组"), R.id.item_layout));
        // 二组 has not handed in, so its row only raises an alert.
        assertEquals("作业未完成", alert(work));
        tap(row(groups, rowOf(groups, "一组"), R.id.item_layout));
        StuGroupWorkTaskFinishDetailActivity own = startNext(work);
        waitFor(() -> "第一稿".equals(text(own, R.id.work_content_edit)));
        tap(own, R.id.group_work_edit_txt);
        setText(own, R.id.work_content_edit, "第二稿");
        // The add button opens the picker, which pick answers with a small JPEG written to the
        // screen's files directory.
        tap(own, R.id.work_add_img);
        pick(own, "poster.jpg", false);
        tap(own, R.id.work_submit_txt);
        waitFor(own::isFinishing);
        JSONObject detail = prac("/student/classmate/task/detail", "submitId", mine, "personId", STUDENT).getJSONObject("data");
        assertEquals("第二稿", detail.getString("workContent"));
        // The server keeps the edited text and the one picture added.
        assertEquals(1, detail.getJSONArray("submitImages").length());
    }

    @Test
    public void anotherGroupsWorkIsRatedAndReportedFromTheTask() throws Exception {
        groupsAndHomework();
        // 二组 hands in first, so its work can be opened from the other-groups list.
        handIn(STUDENT2, "二组的手抄报");
        StuGroupWorkNoTaskActivity task = taskScreen(groupHomeworkScreen());
        tap(task, R.id.other_group_txt);
        OtherGroupListActivity others = startNext(task);
        RecyclerView groups = others.findViewById(R.id.other_group_recycler);
        waitRows(groups, 1);
        // Only 二组 is listed, because the student's own group is left out.
        assertTrue(texts(row(groups, 0, 0)).startsWith("二组|"));
        tap(row(groups, 0, R.id.layout_item));
        StuGroupWorkOtherDetailActivity other = startNext(others);
        waitFor(() -> "二组的手抄报".equals(text(other, R.id.work_detail_desc_content_stu_edit)));
        assertEquals(person(STUDENT2).name, text(other, R.id.group_work_task_members_txt));
        tap(other, R.id.work_review_txt);
        StuCheckWorkReviewActivity review = startNext(other);
        RecyclerView ratings = review.findViewById(R.id.work_review_recycler);
        // No ratings exist yet; submitting the rating dialog adds exactly one.
        waitRows(ratings, 0);
        tap(review, R.id.work_review_comment);
        ((RatingBar) latestDialog().findViewById(R.id.work_review_dialog_rabar)).setRating(3);
        tap(latestDialog().findViewById(R.id.review_dialog_submit_txt));
        waitRows(ratings, 1);
        tap(other, R.id.work_warning_txt);
        // The report dialog's text field has no id to look up, so it is found by class; its
        // negative button sends the report, which then counts once for the teacher.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("不是自己画的");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(other::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", prac("/teacher/inform/count", "personId", TEACHER).getString("data"));
    }

    @Test
    public void theGroupRankingAndItsRulesOpenFromTheTask() {
        groupsAndHomework();
        // The teacher rates 二组's hand-in with 4 stars, so 二组 leads the ranking, shown as name and
        // score "二组|4|".
        prac("/teacher/evaluate/save", "submitId", handIn(STUDENT2, "二组的手抄报"), "personId", TEACHER, "evaluateStar", "4");
        StuGroupWorkNoTaskActivity task = taskScreen(groupHomeworkScreen());
        tap(task, R.id.group_ranking_txt);
        GroupRankingActivity rank = startNext(task);
        RecyclerView ranks = rank.findViewById(R.id.group_ranking_recycler);
        waitRows(ranks, 2);
        assertEquals("二组|4|", texts(row(ranks, 0, 0)));
        tap(rank, R.id.ranking_rule);
        Intent web = next(rank, OtherWebViewActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("/student/work/group/rank/rule"));
    }

    @Test
    public void unfinishedOrReportedGroupWorksCannotBeOpened() throws Exception {
        groupsAndHomework();
        StuGroupWorkHasTaskActivity work = groupHomeworkScreen();
        tap(work, R.id.other_group_txt);
        // The started intent is kept so that the list can be opened again from it after the server
        // changes, without walking back through the screens.
        Intent started = shadowOf(work).getNextStartedActivity();
        OtherGroupListActivity others = start(OtherGroupListActivity.class, started);
        RecyclerView groups = others.findViewById(R.id.other_group_recycler);
        waitRows(groups, 1);
        tap(row(groups, 0, R.id.layout_item));
        // 二组 has not handed in yet, so its row is refused with this alert.
        assertEquals("此小组未完成作业", alert(others));
        // 李小明 reports 二组's fresh hand-in directly on the server, so the reopened list finds it
        // reported.
        prac("/student/classmate/work/inform", "submitId", handIn(STUDENT2, "二组的手抄报"), "personId", STUDENT, "informReason", "抄袭");
        OtherGroupListActivity again = start(OtherGroupListActivity.class, started);
        RecyclerView reported = again.findViewById(R.id.other_group_recycler);
        waitRows(reported, 1);
        tap(row(reported, 0, R.id.layout_item));
        assertEquals("此作业被举报", alert(again));
    }

    @Test
    public void otherGroupsOpenFromTheFinishedGroupHomeworkAndItsTask() throws Exception {
        groupsAndHomework();
        // Both groups hand in, so both rows of the finished group homework can be opened.
        handIn(STUDENT, "一组的手抄报");
        handIn(STUDENT2, "二组的手抄报");
        StuGroupWorkFinishDetailActivity work = finishedGroupHomework();
        RecyclerView groups = work.findViewById(R.id.work_detail_group_list);
        waitRows(groups, 2);
        // The other group's row opens the read-only detail, and the own group's row opens the
        // editable own work.
        tap(row(groups, rowOf(groups, "二组"), R.id.item_layout));
        StuGroupWorkOtherDetailActivity fromList = startNext(work);
        waitFor(() -> "二组的手抄报".equals(text(fromList, R.id.work_detail_desc_content_stu_edit)));
        tap(row(groups, rowOf(groups, "一组"), R.id.item_layout));
        StuGroupWorkTaskFinishDetailActivity own = startNext(work);
        waitFor(() -> "一组的手抄报".equals(text(own, R.id.work_content_edit)));
        tap(own, R.id.other_group_txt);
        OtherGroupListActivity others = startNext(own);
        RecyclerView list = others.findViewById(R.id.other_group_recycler);
        waitRows(list, 1);                               // the own group is not among the others
        // From the own work screen the other-groups list offers 二组, whose hand-in opens as before.
        tap(row(list, rowOf(list, "二组"), R.id.layout_item));
        StuGroupWorkOtherDetailActivity other = startNext(others);
        waitFor(() -> "二组的手抄报".equals(text(other, R.id.work_detail_desc_content_stu_edit)));
    }
}
