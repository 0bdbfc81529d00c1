/*
 * Tests for the teacher's side of analysis homework. The teacher lists and deletes homework,
 * reviews and praises answers, records and deletes replies, hears redos and replies to them. Setup
 * goes through the server (teacherSetsAnalysis, studentAnswers, studentRedoes), then the teacher
 * screens are opened and driven. Results are checked on the rows shown, in toasts and in the
 * server's unread counts for persons 1001 and 2001.
 */
package com.briverix.reading.analysis;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.TeaArithDetailActivity;
import com.briverix.reading.activity.analysis.TeaCheckArithHomeworkActivity;
import com.briverix.reading.activity.analysis.TeaRedoWorkListActivity;
import com.briverix.reading.read.StudyTestBase;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher lists, deletes and reviews analysis homework, and hears and answers redos. */
public class TeacherChecksAnalysisTest extends StudyTestBase {

    @Test
    public void teacherListsAndDeletesOnlyHomeworkNobodyHasDone() {
        teacherSetsAnalysis("第一题");
        teacherSetsAnalysis("第二题");
        studentAnswers("2001");                          // answers the newest, 第二题
        TeaCheckArithHomeworkActivity list = startAs("teacher", TeaCheckArithHomeworkActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        waitRows(rows, 2);
        // The newest row shows 1/2 in rq_tv; the same text reaches the detail screen as the
        // finishNum extra checked at the end.
        assertEquals("1/2", text(row(rows, 0), R.id.rq_tv));

        longPressRow(rows, 0);
        dialogItem(0);                                   // 删除作业
        // The answered homework, row 0, cannot be deleted; deleting row 1 (第一题) leaves only 第二题.
        waitToast("已有学生完成作业,无法删除");
        longPressRow(rows, 1);
        dialogItem(0);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("第二题", text(row(rows, 0), R.id.zy_tv));

        tapRow(rows, 0);
        Intent detail = next(list, TeaArithDetailActivity.class);
        assertEquals("1/2", detail.getStringExtra("finishNum"));
    }

    @Test
    public void teacherReviewsAnswersPraisesRepliesAndDeletes() throws Exception {
        // The detail opens with both students' answers listed, so rows 0 and 1 exist.
        TeaArithDetailActivity detail = openAnsweredDetail().get();
        String workid = detail.getIntent().getStringExtra("workid");
        ListView list = detail.findViewById(R.id.detail_listview);

        tap(detail, R.id.image1);
        next(detail, ImagePreviewDelActivity.class);
        tap(row(list, 0).findViewById(R.id.ly_iv));
        // The recording expected to play is the url of the first student in the server's
        // workDetail for this homework.
        waitPlayed(ask("/AnalysisMathAction.a?workDetail", "id", "2002", "workid", workid,
                "unionMates", "0").getJSONObject("content").getJSONArray("students").getJSONObject(0).getString("url"));
        tap(row(list, 0).findViewById(R.id.up_iv));
        waitFor(() -> "1".equals(text(row(list, 0), R.id.up_tv)));
        tap(detail, R.id.one_key_praise);
        waitToast("一键点赞成功");
        // The praise count is waited on first, then 一键点赞 must succeed, before the reply is
        // recorded on row 1.
        waitLoaded(detail); // the list is loaded again; a late copy would hide the reply made next

        tap(row(list, 1).findViewById(R.id.detail_reply));
        record(popup().findViewById(R.id.record_popup_start_txt), 5);
        tap(popup().findViewById(R.id.record_popup_upload_btn));
        waitToast("回复成功");
        waitFor(() -> row(list, 1).findViewById(R.id.detail_reply_play).getVisibility() == View.VISIBLE);
        // Long-pressing a row with a reply offers 删除回复录音 as item 1; once the reply is gone, the
        // reply button is shown again.
        longPressRow(list, 1);
        dialogItem(1);                                   // 删除回复录音
        waitFor(() -> row(list, 1).findViewById(R.id.detail_reply).getVisibility() == View.VISIBLE);
        longPressRow(list, 1);
        // The second long press, with no reply left, brings a yes/no dialog; confirming hides the
        // answer's play layout.
        dialogButton(DialogInterface.BUTTON_POSITIVE);   // 是否删除录音 → 是
        waitFor(() -> row(list, 1).findViewById(R.id.ly_play_layout).getVisibility() == View.GONE);
    }

    @Test
    public void teacherHearsARedoWhichIsThenReadAndRepliesToIt() throws Exception {
        teacherSetsAnalysis("口述解题");
        studentAnswers("2001");
        studentRedoes("2001");
        // The redo counts as unread for teacher 1001; playing it must bring the count to 0.
        assertEquals(1, server.state.count("analysisMathRedoUnreadNum", server.state.person("1001")));
        loginAs("teacher");
        String answer = analysisWork("2001", "myFinishedWork").getString("id");
        // The redo list is opened with the answer's id and the student's name as extras.
        TeaRedoWorkListActivity redos = start(TeaRedoWorkListActivity.class, "id", answer, "name", "李小明");
        RecyclerView list = redos.findViewById(R.id.redo_work_recycler);
        View row = waitRows(list, 1).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.redo_point_img).getVisibility());

        tap(row.findViewById(R.id.redo_play_img));
        waitFor(() -> server.state.count("analysisMathRedoUnreadNum", server.state.person("1001")) == 0);
        // The row is looked up again through the layout rather than by reusing row, and its point
        // must turn INVISIBLE.
        waitFor(() -> layout(list).getChildAt(0).findViewById(R.id.redo_point_img).getVisibility() == View.INVISIBLE);

        tap(layout(list).getChildAt(0).findViewById(R.id.redo_reply_txt));
        record(popup().findViewById(R.id.record_popup_start_txt), 5);
        tap(popup().findViewById(R.id.record_popup_upload_btn));
        waitToast("回复成功");
        // The teacher's reply raises student 2001's analysisMathReplyUnreadNum to 1.
        assertEquals(1, server.state.count("analysisMathReplyUnreadNum", server.state.person("2001")));
    }

    @Test
    public void aReplyThatFailsToUploadStaysForAnotherTry() throws Exception {
        teacherSetsAnalysis("口述解题");
        studentAnswers("2001");
        studentRedoes("2001");
        loginAs("teacher");
        String answer = analysisWork("2001", "myFinishedWork").getString("id");
        TeaRedoWorkListActivity redos = start(TeaRedoWorkListActivity.class, "id", answer, "name", "李小明");
        RecyclerView list = redos.findViewById(R.id.redo_work_recycler);
        tap(waitRows(list, 1).getChildAt(0).findViewById(R.id.redo_reply_txt));
        record(popup().findViewById(R.id.record_popup_start_txt), 5);
        server.stop();                                   // the connection is lost
        tap(popup().findViewById(R.id.record_popup_upload_btn));
        waitToast("回复失败");
        // After the failed upload, the popup is still showing and its upload button is still
        // visible, so the reply can be sent again.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.VISIBLE, popup().findViewById(R.id.record_popup_upload_btn).getVisibility());
    }

    /** The teacher opens the detail of an analysis homework 李小明 and 张小红 answered, with its rows shown. */
    private ActivityController<TeaArithDetailActivity> openAnsweredDetail() throws Exception {
        teacherSetsAnalysis("口述解题");
        studentAnswers("2001");
        studentAnswers("2002");
        loginAs("teacher");
        // The teacher's newest homework (row 0 of the type 1 list) is the one both students
        // answered.
        String workid = ask("/AnalysisMathAction.a?searchHomeWorkListToPage", "id", "1001", "pageNo", "1",
                "pageSize", "20", "type", "1").getJSONArray("content").getJSONObject(0).getString("id");
        ActivityController<TeaArithDetailActivity> detail = Robolectric.buildActivity(TeaArithDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeaArithDetailActivity.class).putExtra("workid", workid)
                        .putExtra("finishNum", "2/2")).setup();
        // The controller is returned only once both answer rows are shown, so callers can use rows
        // 0 and 1 and can still drive the lifecycle.
        waitRows((ListView) detail.get().findViewById(R.id.detail_listview), 2);
        return detail;
    }

    @Test
    public void leavingWhileRecordingAReplyClosesTheMicrophone() throws Exception {
        // The microphone is set up before the detail opens; the reply take is started from the
        // popup and the screen is destroyed while recording.
        loudMicrophone();
        ActivityController<TeaArithDetailActivity> detail = openAnsweredDetail();
        tap(row((ListView) detail.get().findViewById(R.id.detail_listview), 1).findViewById(R.id.detail_reply));
        tap(popup().findViewById(R.id.record_popup_start_txt));
        waitFor(this::microphoneOpen);
        detail.pause().stop().destroy();                 // the teacher leaves the screen
        assertFalse(microphoneOpen());
    }

    @Test
    public void theMicrophoneIsAskedForAgainAfterADenial() throws Exception {
        TeaArithDetailActivity detail = openAnsweredDetail().get();
        // RECORD_AUDIO is denied and a rationale is flagged as due; tapping reply must still lead
        // to a permission request being made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // the teacher said no once before, so Android would explain why before asking again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        tap(row((ListView) detail.findViewById(R.id.detail_listview), 1).findViewById(R.id.detail_reply));
        assertNotNull(shadowOf(detail).getLastRequestedPermission());
    }
}
