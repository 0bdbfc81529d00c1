/*
 * Drives the teacher's practice screens against the test server. Homework is seeded with the
 * shared helpers or raw prac calls. The screens for checking work, reading reports, rating works,
 * rating group members and ranking groups are opened from the practice home or started directly
 * with a submitId extra. Each test then compares what the screens show with what the server
 * returns afterwards, such as the inform count, a student's unfinished list or a stored rating.
 * unfinishedOrNot walks the server's homework, task and submission lists to find a group's
 * submission.
 */
package com.briverix.reading.practice;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.reading.activity.practice.tea.check.CheckGroupWorkActivity;
import com.briverix.reading.activity.practice.tea.check.CheckGroupWorkTaskActivity;
import com.briverix.reading.activity.practice.tea.check.CheckWorkActivity;
import com.briverix.reading.activity.practice.tea.check.EvaluateGroupMemberActivity;
import com.briverix.reading.activity.practice.tea.check.GroupRankingActivity;
import com.briverix.reading.activity.practice.tea.check.GroupWorkTaskDetailActivity;
import com.briverix.reading.activity.practice.tea.check.OnePersonWorkActivity;
import com.briverix.reading.activity.practice.tea.check.WorkDetailByClassActivity;
import com.briverix.reading.activity.practice.tea.check.WorkDetailByPersonActivity;
import com.briverix.reading.activity.practice.tea.check.WorkReviewsActivity;
import com.briverix.reading.activity.practice.tea.report.CheckReportActivity;
import com.briverix.reading.activity.practice.tea.report.ReportWorkDetailActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The practice home, checking, rating, ranking and reported works. */
public class TeacherCheckTest extends PracticeTestBase {

    /**
     * Calls the home screen's check-work click handler directly with a null view, and returns the
     * homework list screen it starts.
     */
    private CheckWorkActivity checkWork() {
        TeaPracticeActivity home = teacherPractice();
        home.checkWork(null);
        return (CheckWorkActivity) startNext(home);
    }

    /**
     * Reports a submission as the given student with a reason, through the server alone.
     */
    private void report(String submitId, String by, String reason) {
        prac("/student/classmate/work/inform", "submitId", submitId, "personId", by, "informReason", reason);
    }

    @Test
    public void theHomeBadgeCountsReportedWorksAndTheTeacherShowsOneAgain() throws Exception {
        classHomework("读书笔记");
        // STUDENT hands in and STUDENT2 reports it, giving exactly one reported work for the
        // badge.
        report(handIn(STUDENT, "抄的答案"), STUDENT2, "抄袭");
        TeaPracticeActivity home = teacherPractice();
        TextView badge = home.findViewById(R.id.warning_num_txt);
        // The badge is hidden until the count arrives, so its visibility is awaited before its
        // text is read.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        home.warningList(null);
        CheckReportActivity reports = startNext(home);
        ListView list = reports.findViewById(R.id.report_work_listview);
        waitRows(list, 1);
        assertTrue(texts(list.getChildAt(0)).contains("被1人举报"));
        tapRow(list, 0);
        ReportWorkDetailActivity detail = startNext(reports);
        RecyclerView informs = detail.findViewById(R.id.report_person_recycler);
        waitRows(informs, 1);
        // Each reporter row shows the reporter's name and the reason, each followed by a bar.
        assertEquals(person(STUDENT2).name + "|抄袭|", texts(row(informs, 0, 0)));
        tap(detail, R.id.report_member_menu_img);
        // Choosing the visibility entry clears the report, so the inform count drops back to 0.
        tapInDialog(R.id.visibility_txt);
        waitAlert(detail, "成功");
        assertEquals("0", prac("/teacher/inform/count", "personId", TEACHER).getString("data"));
    }

    @Test
    public void aReturnedReportIsTheStudentsUnfinishedWorkAgain() throws Exception {
        classHomework("读书笔记");
        String submitId = handIn(STUDENT, "抄的答案");
        report(submitId, STUDENT2, "抄袭");
        // The report detail can be started directly with the submitId extra, without the report
        // list.
        ReportWorkDetailActivity detail = startAs("teacher", ReportWorkDetailActivity.class, "submitId", submitId);
        waitFor(() -> "抄的答案".equals(text(detail, R.id.desc_content_tea_edit)));
        tap(detail, R.id.report_member_menu_img);
        // Deleting a reported work hands it back: the same submitId reappears in the student's
        // unfinished list.
        tapInDialog(R.id.delete_txt);
        waitAlert(detail, "成功");
        assertEquals(submitId, unfinished(STUDENT).getString("submitId"));
    }

    @Test
    public void ownHomeworkIsListedPageByPageAndDeleted() throws Exception {
        // Eleven homework fill one page of 10 and leave one for the next page.
        for (int i = 1; i <= 11; i++) {
            classHomework("作业" + i);
        }
        CheckWorkActivity check = checkWork();
        ListView list = check.findViewById(R.id.listview);
        waitRows(list, 10);
        assertTrue(texts(list.getChildAt(0)).contains("作业11|"));
        check.onBGARefreshLayoutBeginLoadingMore(null);
        waitRows(list, 11);
        // false from the load-more callback means there is no further page.
        assertEquals(false, check.onBGARefreshLayoutBeginLoadingMore(null));
        // Long-pressing the newest row and confirming with the positive button deletes it from the
        // list and on the server, leaving 10 in both.
        longPressRow(list, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitAlert(check, "删除成功");
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(10, prac("/teacher/homework/list", "personId", TEACHER).getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void aClassHomeworkShowsWhoHandedInAndTheTeacherReturnsAWork() throws Exception {
        classHomework("读书笔记");
        String submitId = handIn(STUDENT, "我的读书笔记");
        CheckWorkActivity check = checkWork();
        ListView list = check.findViewById(R.id.listview);
        waitRows(list, 1);
        tapRow(list, 0);
        WorkDetailByClassActivity detail = startNext(check);
        RecyclerView students = detail.findViewById(R.id.work_detail_student_list);
        // The class has two students; the header count 1/2 says one of them has handed in.
        waitRows(students, 2);
        assertTrue(text(detail, R.id.work_detail_student_finish_num_txt).contains("1/2"));
        // Row order is not fixed, so the row holding STUDENT's name is found; 1 - handedIn is the
        // other of the two rows, for example handedIn 1 gives row 0.
        int handedIn = texts(row(students, 0, 0)).contains(person(STUDENT).name) ? 0 : 1;
        tap(row(students, 1 - handedIn, R.id.item_layout));
        // A student who has not handed in has no work to open, only an alert.
        assertEquals("作业未完成", alert(detail));
        tap(row(students, handedIn, R.id.item_layout));
        OnePersonWorkActivity work = startNext(detail);
        waitFor(() -> "我的读书笔记".equals(text(work, R.id.desc_content_tea_edit)));
        // In this screen the title field holds the student's name, not the homework name.
        assertEquals(person(STUDENT).name, text(work, R.id.work_detail_work_name_txt));
        tap(work, R.id.person_work_menu_img);
        // Deleting from the menu returns the work to the student under the same submitId.
        tapInDialog(R.id.delete_txt);
        waitAlert(work, "成功");
        assertEquals(submitId, unfinished(STUDENT).getString("submitId"));
    }

    @Test
    public void aPersonHomeworkOpensThePersonDetail() {
        // The stuIds list limits the homework to STUDENT2, so the check list opens the per-person
        // detail with a single row.
        prac("/teacher/homework/save", "json", "{\"workName\":\"背诵\",\"endTime\":\"2099-01-01\",\"workSubject\":9603003,"
                + "\"createPersonId\":1001,\"classOrCourseId\":[\"" + classId() + "\"],\"stuIds\":[\"" + STUDENT2 + "\"]}");
        CheckWorkActivity check = checkWork();
        ListView list = check.findViewById(R.id.listview);
        waitRows(list, 1);
        tapRow(list, 0);
        WorkDetailByPersonActivity detail = startNext(check);
        RecyclerView students = detail.findViewById(R.id.work_detail_student_list);
        waitRows(students, 1);
        assertTrue(texts(row(students, 0, 0)).contains(person(STUDENT2).name));
    }

    @Test
    public void aGroupHomeworkIsCheckedByTaskAndGroupMembersAreRatedAndRanked() throws Exception {
        String a = group("一组", STUDENT);
        String b = group("二组", STUDENT2);
        // Each group gets its own task; the task of group a is later found by the name 任务 followed
        // by the group id.
        groupHomework("手抄报", a, b);
        handIn(STUDENT, "一组的手抄报");
        // STUDENT2's group work is rated 5 by the teacher through the server, which decides the
        // ranking below.
        prac("/teacher/evaluate/save", "submitId", handIn(STUDENT2, "二组的手抄报"), "personId", TEACHER, "evaluateStar", "5");
        CheckWorkActivity check = checkWork();
        ListView list = check.findViewById(R.id.listview);
        waitRows(list, 1);
        tapRow(list, 0);
        CheckGroupWorkActivity work = startNext(check);
        RecyclerView tasks = work.findViewById(R.id.group_work_task_recycler);
        waitRows(tasks, 2);
        // Task order is not fixed, so the row of group a is found by its task name; 1/1 means one
        // submission out of one.
        int first = texts(row(tasks, 0, 0)).contains("任务" + a) ? 0 : 1;
        assertTrue(texts(row(tasks, first, 0)).contains("任务" + a + "|1/1|"));
        tap(row(tasks, first, R.id.item_layout));
        CheckGroupWorkTaskActivity task = startNext(work);
        RecyclerView groups = task.findViewById(R.id.work_detail_group_list);
        waitRows(groups, 1);
        tap(row(groups, 0, R.id.item_layout));
        GroupWorkTaskDetailActivity detail = startNext(task);
        TextView members = detail.findViewById(R.id.group_work_task_persons_txt);
        // The members text holds only STUDENT, the one member of group a.
        waitFor(() -> person(STUDENT).name.equals(members.getText().toString()));
        tap(detail, R.id.group_work_task_review_persons_txt);
        EvaluateGroupMemberActivity stars = startNext(detail);
        RecyclerView memberRows = stars.findViewById(R.id.group_member_recycler);
        waitRows(memberRows, 1);
        RatingBar bar = (RatingBar) row(memberRows, 0, R.id.work_review_item_rabar);
        bar.setRating(4);
        // setRating reports a change with fromUser false, so the listener is called by hand with
        // fromUser true, as a user's touch would.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        tap(stars, R.id.group_member_submit_txt);
        waitFor(stars::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored member rating of 4 is read back through the submission of group a.
        JSONObject member = prac("/teacher/evaluate/group/student", "submitId", unfinishedOrNot(a), "groupId", a, "personId", TEACHER)
                .getJSONArray("data").getJSONObject(0);
        assertEquals("4", member.getString("evaluateStar"));
        tap(work, R.id.group_work_ranking_txt);
        GroupRankingActivity rank = startNext(work);
        RecyclerView ranks = rank.findViewById(R.id.group_ranking_recycler);
        waitRows(ranks, 2);
        // 二组 ranks first with the 5 stars given above.
        assertTrue(texts(row(ranks, 0, 0)).contains("二组|5|"));
        tap(rank, R.id.ranking_rule);
        // The ranking rule opens in a web view screen.
        next(rank, OtherWebViewActivity.class);
    }

    /** The submission of a group (handed in or not), as the teacher's task detail lists it. */
    private String unfinishedOrNot(String groupId) throws Exception {
        // Uses the first homework on the teacher's list and its task list.
        JSONObject work = prac("/teacher/homework/list", "personId", TEACHER).getJSONObject("data").getJSONArray("content").getJSONObject(0);
        org.json.JSONArray tasks = prac("/teacher/homework/detail/group", "workId", work.getString("workId")).getJSONObject("data").getJSONArray("taskList");
        for (int i = 0; i < tasks.length(); i++) {
            // Each task's detail is fetched and its first submission taken; only the one whose
            // task is named 任务 plus groupId is returned.
            JSONObject t = prac("/teacher/task/detail", "workId", work.getString("workId"), "taskId", tasks.getJSONObject(i).getString("taskId"))
                    .getJSONObject("data").getJSONArray("taskSubmitList").getJSONObject(0);
            if (("任务" + groupId).equals(tasks.getJSONObject(i).getString("taskName"))) {
                return t.getString("submitId");
            }
        }
        // No task with that group's name: the lookup throws instead of returning null.
        throw new IllegalStateException("no submission of " + groupId);
    }

    @Test
    public void theTeacherRatesAWorkAndDeletesTheRating() {
        classHomework("读书笔记");
        String submitId = handIn(STUDENT, "我的读书笔记");
        OnePersonWorkActivity work = startAs("teacher", OnePersonWorkActivity.class, "submitId", submitId);
        tap(work, R.id.person_work_view_job_reviews_txt);
        WorkReviewsActivity reviews = startNext(work);
        TextView comment = reviews.findViewById(R.id.work_review_comment);
        RecyclerView rows = reviews.findViewById(R.id.work_review_recycler);
        // Waits for the empty review list to load before a review is written.
        waitRows(rows, 0);
        tap(comment);
        android.app.Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.review_dialog_edit)).setText("写得很认真");
        RatingBar stars = d.findViewById(R.id.work_review_dialog_rabar);
        View submit = d.findViewById(R.id.review_dialog_submit_txt);
        // With 0 stars the dialog's submit is refused with an alert.
        stars.setRating(0);
        tap(submit);                                     // no stars: refused, and 提交 works again
        waitFor(submit::isClickable);
        assertEquals("请选择星级", alert(reviews));
        stars.setRating(4);
        tap(submit);
        // With 4 stars the review is stored: one row appears and the button reads 已评论.
        waitRows(rows, 1);
        assertEquals("已评论", comment.getText().toString());
        assertTrue(texts(row(rows, 0, 0)).contains("写得很认真"));
        // Deleting the only review and confirming empties the list and puts the button back to 评论.
        tap(row(rows, 0, R.id.work_review_item_delete_txt));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals("评论", comment.getText().toString());
    }
}
