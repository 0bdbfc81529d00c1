/*
 * Tests for the student's side of analysis homework. The student records an answer, praises a
 * classmate, redoes a finished answer and plays the teacher's reply. Tests open the list screen,
 * follow the started activity into the detail screens and check the server's counts and records.
 * Some build the answer screen through an ActivityController, so that pausing, stopping and
 * destroying it can be driven by hand to check the microphone and the draft.
 */
package com.briverix.reading.analysis;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.StuAnalysisHomeworkListActivity;
import com.briverix.reading.activity.analysis.StuFinishedDetailActivity;
import com.briverix.reading.activity.analysis.StuPraiseListActivity;
import com.briverix.reading.activity.analysis.StuRedoMakeActivity;
import com.briverix.reading.activity.analysis.StuRedoWorkListActivity;
import com.briverix.reading.activity.analysis.StuUnfinishedDetailActivity;
import com.briverix.reading.read.StudyTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The student answers by recording, sees classmates' answers, redoes one and hears the replies. */
public class StudentAnalysisTest extends StudyTestBase {

    @Test
    public void studentAnswersByRecordingAndPraisesAClassmate() throws Exception {
        teacherSetsAnalysis("说说你的解法");
        // Student 2002 answers first, so a classmate's answer is there to praise; the logged-in
        // student is 2001, as the checks below show.
        studentAnswers("2002");
        StuAnalysisHomeworkListActivity lists = startAs("student", StuAnalysisHomeworkListActivity.class);
        ListView unfinished = lists.findViewById(R.id.listview1);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        StuUnfinishedDetailActivity answer = startNext(lists);

        tap(answer, R.id.stu_RLayout_redio);
        StuPraiseListActivity mates = startNext(answer);
        ListView list = mates.findViewById(R.id.stu_listview);
        waitLoaded(mates); // the list handed over is replaced by the server's, dropping a praise shown before
        waitRows(list, 1);
        tap(row(list, 0).findViewById(R.id.up_iv));
        waitFor(() -> "1".equals(text(row(list, 0), R.id.up_tv)));
        // Praising shows no toast at all, so the latest toast is still null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        record(answer.findViewById(R.id.my_redio_tv), 2);
        // A 2-second take is refused with this toast; the 5-second take that follows is kept.
        assertEquals("录音时间太短，请大于2秒", ShadowToast.getTextOfLatestToast());
        record(answer.findViewById(R.id.my_redio_tv), 5);
        tap(answer, R.id.file_btn);
        waitToast("上传成功");
        // After the upload, the server's analysisMathNum count for student 2001 is 0.
        assertEquals(0, server.state.count("analysisMathNum", server.state.person("2001")));
        // Student 2002 reads the classmates' work for 2001's finished homework; a fileLength above
        // 2 shows the 5-second take was the one stored.
        assertTrue(ask("/AnalysisMathAction.a?seekMatesWork", "id", "2002", "workid", analysisWork("2001", "myFinishedWork")
                .getString("workid")).getJSONArray("content").getJSONObject(0).getInt("fileLength") > 2);   // the kept take, not the refused one
    }

    @Test
    public void studentRedoesAFinishedAnswerAndHearsTheTeachersReply() throws Exception {
        teacherSetsAnalysis("说说你的解法");
        studentAnswers("2001");
        StuFinishedDetailActivity detail = askToRedo();
        StuRedoMakeActivity redo = startNext(detail);
        record(redo.findViewById(R.id.my_redio_tv), 5);
        tap(redo, R.id.file_btn);
        waitToast("上传成功");

        JSONObject mine = analysisWork("2001", "myFinishedWork");
        // The redo list of 2001's answer is read with role t; the first redo's id receives a
        // teacher reply uploaded straight to the server with three bytes and fileLength 4.
        String redoId = ask("/AnalysisMathAction.a?redoHomeworkList", "id", mine.getString("id"), "role", "t")
                .getJSONArray("content").getJSONObject(0).getString("id");
        upload("/AnalysisMathUploadTeaAction.a", "teaFile", new byte[]{3, 3, 3}, "id", redoId, "fileLength", "4");

        // The detail screen is opened again with the same Intent, so it loads again after the
        // reply exists.
        StuFinishedDetailActivity again = start(StuFinishedDetailActivity.class, detail.getIntent());
        ListView rows = again.findViewById(R.id.detail_listview);
        waitRows(rows, 1);
        tapRow(rows, 0);
        dialogItem(1);                                   // 查看作业
        StuRedoWorkListActivity replies = startNext(again);
        RecyclerView list = replies.findViewById(R.id.redo_work_recycler);
        View row = waitRows(list, 1).getChildAt(0);
        // The red point marks the reply as unread; playing it must bring 2001's
        // analysisMathReplyUnreadNum down to 0.
        assertEquals(View.VISIBLE, row.findViewById(R.id.redo_point_img).getVisibility());
        tap(row.findViewById(R.id.redo_reply_play_txt));
        waitFor(() -> server.state.count("analysisMathReplyUnreadNum", server.state.person("2001")) == 0);
    }

    /**
     * The student opens the finished answer from the list's 已完成 tab and asks to redo it
     * (是否重新提交录音 → 是); returns its detail screen, which then starts the redo screen.
     */
    private StuFinishedDetailActivity askToRedo() {
        StuAnalysisHomeworkListActivity lists = startAs("student", StuAnalysisHomeworkListActivity.class);
        tap(lists, R.id.stu_title1_finish);
        ListView finished = lists.findViewById(R.id.listview2);
        waitRows(finished, 1);
        tapRow(finished, 0);
        StuFinishedDetailActivity detail = startNext(lists);
        // The long press goes to row 0 of the list that waitRows returns once it has one row; the
        // positive button then confirms the redo.
        longPressRow(waitRows((ListView) detail.findViewById(R.id.detail_listview), 1), 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        return detail;
    }

    /** The student taps the newest unfinished analysis homework; returns the Intent its answer screen is opened with. */
    private Intent answerScreen() {
        StuAnalysisHomeworkListActivity lists = startAs("student", StuAnalysisHomeworkListActivity.class);
        ListView unfinished = lists.findViewById(R.id.listview1);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        // The Intent is returned rather than the screen, so a caller can build the screen itself
        // through a controller.
        return waitNext(lists);
    }

    @Test
    public void leavingInTheFirstSecondsOfATakeClosesTheMicrophoneAndKeepsNoDraft() {
        teacherSetsAnalysis("说说你的解法");
        // loudMicrophone is called before the answer screen opens, so it is in place when
        // recording starts.
        loudMicrophone();
        leaveAtOnceWhileRecording(StuUnfinishedDetailActivity.class, answerScreen());
    }

    /**
     * Opens screen with open, starts a take and leaves at once; the microphone is closed then, and
     * the screen opened again shows no take.
     */
    private <T extends Activity> void leaveAtOnceWhileRecording(Class<T> screen, Intent open) {
        // The screen is built through a controller, so the test can later run its pause, stop and
        // destroy steps by hand.
        ActivityController<T> answer = Robolectric.buildActivity(screen, open).setup();
        tap(answer.get(), R.id.my_redio_tv);
        waitFor(this::microphoneOpen);
        answer.pause().stop().destroy();                 // the student leaves at once
        assertFalse(microphoneOpen());
        T again = start(screen, open);
        waitLoaded(again);
        // file_layout being GONE on the reopened screen means no take was kept from the abandoned
        // one.
        assertEquals(View.GONE, again.findViewById(R.id.file_layout).getVisibility());
    }

    @Test
    public void aTakeKeptAsADraftIsUploadedWithItsScore() throws Exception {
        teacherSetsAnalysis("说说你的解法");
        loudMicrophone();
        Intent open = answerScreen();
        ActivityController<StuUnfinishedDetailActivity> answer = Robolectric.buildActivity(StuUnfinishedDetailActivity.class, open).setup();
        // recordHeard is used for a 5-second take, and the screen is then destroyed with the take
        // still unsent.
        recordHeard(answer.get().findViewById(R.id.my_redio_tv), 5);
        answer.pause().stop().destroy();                 // the take is kept as a draft
        StuUnfinishedDetailActivity again = start(StuUnfinishedDetailActivity.class, open);
        waitLoaded(again);
        tap(again, R.id.file_btn);
        waitToast("上传成功");
        // The classmate 2002 reads the uploaded answer; its score must be at least 80.
        int score = ask("/AnalysisMathAction.a?seekMatesWork", "id", "2002", "workid", open.getStringExtra("workid"))
                .getJSONArray("content").getJSONObject(0).getInt("score");
        assertTrue("score " + score, score >= 80);
    }

    @Test
    public void leavingInTheFirstSecondsOfARedoClosesTheMicrophoneAndKeepsNoDraft() {
        teacherSetsAnalysis("说说你的解法");
        studentAnswers("2001");
        loudMicrophone();
        // waitNext gives the Intent that the finished detail started for the redo screen, so the
        // same leave-at-once check runs on StuRedoMakeActivity.
        leaveAtOnceWhileRecording(StuRedoMakeActivity.class, waitNext(askToRedo()));
    }
}
