/*
 * Drives the student's practice screens end to end against the test server. Each test seeds
 * homework, submissions or reports through shared helpers and direct prac calls, then walks from
 * the student's practice home into the unfinished list and, through it, the finished list. From
 * there it opens a work, a classmate's work or the rating screen, and checks both the screens and
 * what the server returns. Server reads come after a wait for the screen to close or its list to
 * fill, so they see the stored result of the user actions.
 */
package com.briverix.reading.practice;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.StuPracticeActivity;
import com.briverix.reading.activity.practice.stu.check.ClassmateWorkListActivity;
import com.briverix.reading.activity.practice.stu.check.OnePersonWorkDetailActivity;
import com.briverix.reading.activity.practice.stu.check.OnePersonWorkFinishActivity;
import com.briverix.reading.activity.practice.stu.check.OnePersonWorkUnFinishActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckFinishWorkActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckWorkActivity;
import com.briverix.reading.activity.practice.stu.check.StuCheckWorkReviewActivity;
import com.briverix.reading.config.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The student's class and personal work: lists, handing in, classmates, reports, ratings. */
public class StudentWorkTest extends PracticeTestBase {

    /** The practice count as the home screen stores it from the server's needNum. */
    private void storeCount(String stuId) {
        // The count comes from the server state for the given student. commit writes
        // synchronously, so the value is in place before studentPractice opens the home screen
        // that reads it for the badge.
        CommonUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.shared_key_practiceNum),
                        server.state.count("practiceNum", person(stuId))).commit();
    }

    /**
     * Opens the student practice home and taps the check-work image; startNext returns the screen
     * that tap started, here the list of unfinished work.
     */
    private StuCheckWorkActivity unfinishedList(String loginName) {
        StuPracticeActivity home = studentPractice(loginName);
        tap(home, R.id.practice_stu_check_work_img);
        return (StuCheckWorkActivity) startNext(home);
    }

    /**
     * The finished list is reached only through the unfinished one, by tapping its finished tab,
     * so it inherits the same login and home screen.
     */
    private StuCheckFinishWorkActivity finishedList(String loginName) {
        StuCheckWorkActivity list = unfinishedList(loginName);
        tap(list, R.id.practice_stu_finish_work_txt);
        return (StuCheckFinishWorkActivity) startNext(list);
    }

    @Test
    public void theHomeBadgeAndBothListsPageByPage() {
        // Twelve homework leave eleven unfinished once one is handed in, one more than a first
        // page holds.
        for (int i = 1; i <= 12; i++) {
            classHomework("作业" + i);
        }
        // The finished list checked at the end shows 作业12, so this hand-in lands on the newest
        // homework.
        handIn(STUDENT, "第十二篇");
        storeCount(STUDENT);
        StuPracticeActivity home = studentPractice("student");
        // Twelve homework minus the one handed in gives a badge of 11.
        assertEquals("11", text(home, R.id.stu_hearing_num6));
        tap(home, R.id.practice_stu_check_work_img);
        StuCheckWorkActivity unfinished = startNext(home);
        ListView rows = unfinished.findViewById(R.id.listview);
        // The first page holds 10 rows, newest first; 作业12 is finished, so 作业11 tops the list, and
        // the bar after the name keeps the match to that whole title.
        waitRows(rows, 10);
        assertTrue(texts(rows.getChildAt(0)).contains("作业11|"));
        // Loading more fetches the eleventh and last unfinished row.
        unfinished.onBGARefreshLayoutBeginLoadingMore(null);
        waitRows(rows, 11);
        // A false return from the load-more callback means nothing is left to load, so the list
        // stays at 11 rows.
        assertEquals(false, unfinished.onBGARefreshLayoutBeginLoadingMore(null));
        tap(unfinished, R.id.practice_stu_finish_work_txt);
        StuCheckFinishWorkActivity finished = startNext(unfinished);
        ListView done = finished.findViewById(R.id.listview);
        waitRows(done, 1);
        assertTrue(texts(done.getChildAt(0)).contains("作业12|"));
    }

    @Test
    public void aStudentHandsInTextAndAPicture() throws Exception {
        classHomework("观察日记");
        storeCount(STUDENT);
        StuCheckWorkActivity list = unfinishedList("student");
        ListView rows = list.findViewById(R.id.listview);
        waitRows(rows, 1);
        tapRow(rows, 0);
        OnePersonWorkUnFinishActivity work = startNext(list);
        waitFor(() -> "观察日记".equals(text(work, R.id.work_detail_work_name_txt)));
        // Submitting with no text is refused with an alert that names text as the required form.
        tap(work, R.id.work_submit_txt);
        assertEquals("提交形式:文字,至少填写一个", alert(work));
        setText(work, R.id.work_content_edit, "蚂蚁搬家了");
        tap(work, R.id.work_add_img);
        pick(work, "ant.jpg", false);
        tap(work, R.id.work_record_txt);
        // Recording from the popup's start button adds an audio part, which makes the audio layout
        // visible.
        record(popup().findViewById(R.id.start_record_txt), 4);
        assertEquals(View.VISIBLE, work.findViewById(R.id.audio_layout).getVisibility());
        tap(work, R.id.work_submit_txt);
        waitFor(work::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // storeCount put 1 here for the single homework; the successful submit lowers it to 0, and
        // the -1 default would show up if the key were absent.
        assertEquals(0, CommonUtil.getSharedPreferences(work).getInt(work.getString(R.string.shared_key_practiceNum), -1));
        // The first row of the finished list gives the submitId of the work just handed in, used
        // to read back its text, one picture and an .mp3 recording.
        String submitId = prac("/student/finish/list", "personId", STUDENT).getJSONObject("data").getJSONArray("content")
                .getJSONObject(0).getString("submitId");
        JSONObject mine = prac("/student/my/not/group/work/detail", "submitId", submitId, "personId", STUDENT).getJSONObject("data");
        assertEquals("蚂蚁搬家了", mine.getString("workContent"));
        assertEquals(1, mine.getJSONArray("workImages").length());
        assertTrue(mine.getString("workAudio").endsWith(".mp3"));
    }

    @Test
    public void aFinishedWorkIsEditedAndHandedInAgain() throws Exception {
        classHomework("观察日记");
        // The submitId is kept to show that the edit rewrites this same submission rather than
        // adding one.
        String submitId = handIn(STUDENT, "第一稿");
        StuCheckFinishWorkActivity list = finishedList("student");
        ListView rows = list.findViewById(R.id.listview);
        waitRows(rows, 1);
        tapRow(rows, 0);
        OnePersonWorkFinishActivity work = startNext(list);
        waitFor(() -> "第一稿".equals(text(work, R.id.work_content_edit)));
        // A finished work opens read-only: its submit button stays hidden until the edit button is
        // tapped.
        assertEquals(View.GONE, work.findViewById(R.id.work_submit_txt).getVisibility());
        tap(work, R.id.group_work_edit_txt);
        setText(work, R.id.work_content_edit, "第二稿");
        tap(work, R.id.work_add_img);
        pick(work, "draft.jpg", false);
        tap(work, R.id.work_submit_txt);
        waitFor(work::isFinishing);
        // Read through the original submitId, the stored work now has the new text and one
        // picture.
        JSONObject mine = prac("/student/my/not/group/work/detail", "submitId", submitId, "personId", STUDENT).getJSONObject("data");
        assertEquals("第二稿", mine.getString("workContent"));
        assertEquals(1, mine.getJSONArray("workImages").length());
    }

    @Test
    public void aClassmatesWorkIsRatedAndReportedToTheTeacher() throws Exception {
        classHomework("观察日记");
        // STUDENT2 hands in first, so the classmates' list opened from STUDENT's own work has
        // exactly one row.
        handIn(STUDENT2, "张小红的日记");
        handIn(STUDENT, "李小明的日记");
        StuCheckFinishWorkActivity list = finishedList("student");
        ListView rows = list.findViewById(R.id.listview);
        waitRows(rows, 1);
        tapRow(rows, 0);
        ClassmateWorkListActivity classmates = firstClassmate(startNext(list));
        OnePersonWorkDetailActivity detail = startNext(classmates);
        waitFor(() -> "张小红的日记".equals(text(detail, R.id.desc_content_stu_edit)));
        tap(detail, R.id.work_review_txt);
        StuCheckWorkReviewActivity review = startNext(detail);
        RecyclerView ratings = review.findViewById(R.id.work_review_recycler);
        // Waiting for zero rows waits for the empty rating list to load before a rating is added.
        waitRows(ratings, 0);
        tap(review, R.id.work_review_comment);
        ((RatingBar) latestDialog().findViewById(R.id.work_review_dialog_rabar)).setRating(5);
        // Submitting the 5-star dialog adds one rating row and turns the comment button into 已评论;
        // the 5 is read back as studentStars at the end.
        tap(latestDialog().findViewById(R.id.review_dialog_submit_txt));
        waitRows(ratings, 1);
        assertEquals("已评论", text(review, R.id.work_review_comment));
        tap(detail, R.id.work_detail_report_txt);
        // In this dialog the negative button sends the report; with no reason typed it is refused
        // with a toast.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("请输入告状理由", ShadowToast.getTextOfLatestToast());
        tap(detail, R.id.work_detail_report_txt);
        // The reason is typed into the only text field found in the dialog's window.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("抄袭");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(detail::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report raises the teacher's inform count to 1, and the detail screen closes on
        // success.
        assertEquals("1", prac("/teacher/inform/count", "personId", TEACHER).getString("data"));
        assertEquals("5", prac("/student/classmate/detail", "submitId", detail.getIntent().getStringExtra("submitId"),
                "personId", STUDENT).getJSONObject("data").getString("studentStars"));
    }

    @Test
    public void unfinishedOrReportedClassmatesAndOwnRatingsAreRefused() throws Exception {
        classHomework("观察日记");
        // STUDENT reports STUDENT2's work through the server, so that work is blocked when opened
        // from the screens.
        report(handIn(STUDENT2, "张小红的日记"));
        handIn(STUDENT, "李小明的日记");
        // A second homework for the same class, saved straight through the server; STUDENT hands
        // it in but STUDENT2 does not.
        prac("/teacher/homework/save", "json", "{\"workName\":\"背诵\",\"endTime\":\"2099-01-01\",\"workSubject\":9603001,"
                + "\"createPersonId\":1001,\"classOrCourseId\":[\"" + classId() + "\"]}");
        handIn(STUDENT, "背好了");
        StuCheckFinishWorkActivity list = finishedList("student");
        ListView rows = list.findViewById(R.id.listview);
        // Two finished rows, newest first: 背诵 at 0 and 观察日记 at 1.
        waitRows(rows, 2);
        tapRow(rows, 1);   // 观察日记: the classmate's work is reported
        OnePersonWorkFinishActivity mine = startNext(list);
        ClassmateWorkListActivity classmates = firstClassmate(mine);
        assertEquals("作业被举报,不能查看", alert(classmates));
        tap(mine, R.id.reviews_stu_txt);
        StuCheckWorkReviewActivity review = startNext(mine);
        // A student cannot rate their own work: the review screen reached from it shows 不能评论.
        waitFor(() -> "不能评论".equals(text(review, R.id.work_review_comment)));
        // The list screen is still alive under the screens started from it, so its rows can be
        // tapped again.
        tapRow(rows, 0);   // 背诵: the classmate has not handed in
        ClassmateWorkListActivity notYet = firstClassmate(startNext(list));
        assertEquals("作业未完成", alert(notYet));
    }

    /** From an own finished work, opens the classmates' list and taps the one classmate's row. */
    private static ClassmateWorkListActivity firstClassmate(OnePersonWorkFinishActivity mine) {
        tap(mine, R.id.title_stu);
        ClassmateWorkListActivity classmates = startNext(mine);
        RecyclerView others = classmates.findViewById(R.id.recyclerView);
        waitRows(others, 1);
        tap(row(others, 0, 0));
        return classmates;
    }

    private void report(String submitId) {
        // Reports as STUDENT with the reason 抄袭, without going through any screen.
        prac("/student/classmate/work/inform", "submitId", submitId, "personId", STUDENT, "informReason", "抄袭");
    }
}
