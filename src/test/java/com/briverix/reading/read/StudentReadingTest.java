/*
 * Follows the student's side of reading homework. Homework and classmates' hand-ins are put on the
 * server first. Then the list, detail, classmates and finished screens are opened one from another
 * through the intents each one starts. Takes are recorded with record for a number of seconds.
 * Results are checked both on screen and in the server's finished lists. One test builds its own
 * activity controllers to take a detail screen through destroy and rebuild, and through pause and
 * resume.
 */
package com.briverix.reading.read;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.read.StuCheckClassmateHomeworkActivity;
import com.briverix.reading.activity.read.StuFinishedInClassDetailActivity;
import com.briverix.reading.activity.read.StuFinishedOutClassDetailActivity;
import com.briverix.reading.activity.read.StuHomeworkInClassActivity;
import com.briverix.reading.activity.read.StuHomeworkOutClassActivity;
import com.briverix.reading.activity.read.StuReadIndexActivity;
import com.briverix.reading.activity.read.StuUnfinishedInClassDetailActivity;
import com.briverix.reading.activity.read.StuUnfinishedOutClassDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The student records and hands in reading homework, hears and praises classmates, reads the reply. */
public class StudentReadingTest extends StudyTestBase {

    @Test
    public void studentRecordsInClassHomeworkAndPraisesAClassmate() throws Exception {
        teacherSetsReading("1", "跟读");
        // Student 2002 hands in first, so the classmates screen has one row to praise.
        studentHandsIn("2002", "1");
        StuReadIndexActivity index = startAs("student", StuReadIndexActivity.class);
        tap(index, R.id.stu_ld_tv);
        StuHomeworkInClassActivity lists = startNext(index);
        ListView unfinished = lists.findViewById(R.id.listview1);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        StuUnfinishedInClassDetailActivity work = startNext(lists);
        // Waits until radio_fanyin_layout holds one child, so the detail's data has arrived before
        // the test goes on.
        waitFor(() -> ((android.widget.LinearLayout) work.findViewById(R.id.radio_fanyin_layout)).getChildCount() == 1);

        tap(work, R.id.stu_RLayout_redio);
        StuCheckClassmateHomeworkActivity mates = startNext(work);
        ListView list = mates.findViewById(R.id.stu_listview);
        waitLoaded(mates); // the list handed over is replaced by the server's, dropping a praise shown before
        waitRows(list, 1);
        assertEquals("张小红", text(row(list, 0), R.id.name_tv));
        tap(row(list, 0).findViewById(R.id.up_iv));
        // The row is laid out afresh on each check until its praise count reads 1.
        waitFor(() -> "1".equals(text(row(list, 0), R.id.up_tv)));

        // The take is recorded on the detail screen after the classmates screen was opened. Five
        // seconds is enough for the upload button to appear.
        record(work.findViewById(R.id.my_redio_tv), 5);
        assertEquals(View.VISIBLE, work.findViewById(R.id.file_btn).getVisibility());
        tap(work, R.id.file_btn);
        waitToast("上传成功");
        // A successful upload closes the detail, and the first finished work of student 2001 on
        // the server is marked finished.
        assertTrue(work.isFinishing());
        JSONObject done = studentWork("2001", "myFinishedWork", "1");
        assertEquals("1", done.getString("isFinished"));
    }

    @Test
    public void studentRecordsOutOfClassHomeworkButNotATooShortTake() {
        teacherSetsReading("2", "回家朗读");
        StuHomeworkOutClassActivity lists = startAs("student", StuHomeworkOutClassActivity.class);
        ListView unfinished = lists.findViewById(R.id.listview1);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        StuUnfinishedOutClassDetailActivity work = startNext(lists);

        // A two-second take is refused with the too-short toast and the upload area stays hidden.
        // The five-second take that follows is accepted.
        record(work.findViewById(R.id.my_redio_tv), 2);
        assertEquals("录音时间太短，请重新录音", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, work.findViewById(R.id.file_layout).getVisibility());

        record(work.findViewById(R.id.my_redio_tv), 5);
        tap(work, R.id.file_btn);
        waitToast("上传成功");
        assertEquals(0, server.state.count("homework", server.state.person("2001")));

        StuHomeworkOutClassActivity again = start(StuHomeworkOutClassActivity.class);
        // The uploaded homework moves to the finished tab, and its detail lists the one hand-in.
        tap(again, R.id.stu_title1_finish);
        ListView finished = again.findViewById(R.id.listview2);
        waitRows(finished, 1);
        tapRow(finished, 0);
        StuFinishedOutClassDetailActivity detail = startNext(again);
        waitRows((ListView) detail.findViewById(R.id.detail_listview), 1);
    }

    @Test
    public void aNewTakeIsUploadedAfterAVisitToTheClassmates() {
        teacherSetsReading("2", "回家朗读");
        StuHomeworkOutClassActivity lists = startAs("student", StuHomeworkOutClassActivity.class);
        ListView unfinished = lists.findViewById(R.id.listview1);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        // Keeps the intent so the same detail screen can be built twice from it.
        Intent open = waitNext(lists);
        ActivityController<StuUnfinishedOutClassDetailActivity> first =
                Robolectric.buildActivity(StuUnfinishedOutClassDetailActivity.class, open).setup();
        record(first.get().findViewById(R.id.my_redio_tv), 5);
        first.pause().stop().destroy();                  // the take is kept as a draft

        ActivityController<StuUnfinishedOutClassDetailActivity> again =
                Robolectric.buildActivity(StuUnfinishedOutClassDetailActivity.class, open).setup();
        StuUnfinishedOutClassDetailActivity work = again.get();
        waitLoaded(work);
        tap(work, R.id.delete_img);                      // the draft is dropped and recorded anew
        record(work.findViewById(R.id.my_redio_tv), 5);
        tap(work, R.id.stu_RLayout_redio);               // to the classmates and back
        // Pause and resume repeat what coming back from the classmates screen does. The new take
        // must still upload after that.
        again.pause().resume();
        waitLoaded(work);
        tap(work, R.id.file_btn);
        waitToast("上传成功");
    }

    @Test
    public void studentHearsTheTeachersReplyOnAFinishedHomework() throws Exception {
        teacherSetsReading("1", "跟读");
        studentHandsIn("2001", "1");
        JSONObject mine = studentWork("2001", "myFinishedWork", "1");
        // Uploads a teacher's reply for this student's hand-in; workid and disposeid tie the reply
        // to that row.
        upload("/ReadReplyAction.a", "file", new byte[]{4, 5, 6}, "personTeaId", "1001", "workid",
                mine.getString("workid"), "disposeid", mine.getString("id"), "personId", "2001", "fileLength", "6");
        StuHomeworkInClassActivity lists = startAs("student", StuHomeworkInClassActivity.class);
        tap(lists, R.id.stu_title1_finish);
        ListView finished = lists.findViewById(R.id.listview2);
        waitRows(finished, 1);
        tapRow(finished, 0);
        StuFinishedInClassDetailActivity detail = startNext(lists);
        ListView list = detail.findViewById(R.id.detail_listview);
        waitRows(list, 1);
        View reply = row(list, 0).findViewById(R.id.detail_reply_play);
        // The row for a hand-in with a reply shows the reply play control.
        assertEquals(View.VISIBLE, reply.getVisibility());
        tap(reply);
        // Reads the reply's fileReplyUrl from the server's work detail, then waits for a media
        // player to be asked to play exactly that file.
        String replyUrl = ask("/WorkAction.a?workDetail", "id", "2001", "workid", mine.getString("workid"),
                "unionMates", "1").getJSONObject("content").getJSONArray("students").getJSONObject(0).getString("fileReplyUrl");
        waitPlayed(replyUrl);
    }
}
