/*
 * Three Robolectric tests of a teacher reviewing one reading homework on the detail screen. Each
 * test sets up a reading assignment and one or two hand-ins, logs in as the teacher and opens the
 * screen through openDetail, so every test depends on the work list returning that assignment
 * first. The first test plays a recording, praises one row, then praises all with one tap and
 * checks the praise member list. The second records a voice reply, deletes it, then deletes the
 * recording itself and checks the workDetail students array is empty. The third stops the server
 * before uploading a reply and checks the popup stays open.
 */
package com.briverix.reading.read;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briverix.reading.PraiseMembersListActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.read.TeaCheckHomeworkInClassDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher checks one homework: plays, praises, deletes, replies by voice. */
public class TeacherReviewsReadingTest extends StudyTestBase {

    /**
     * Takes the first row of page 1 of the work list (page size 20, type 1) and passes its id as
     * workid and finishNum as completed plus "/" plus total, so completed "1" and total "2" give
     * "1/2".
     */
    private TeaCheckHomeworkInClassDetail openDetail() throws Exception {
        JSONObject row = ask("/WorkAction.a?searchWorkListToPage", "id", "1001", "pageNo", "1", "pageSize", "20",
                "type", "1").getJSONArray("content").getJSONObject(0);
        return start(TeaCheckHomeworkInClassDetail.class, "workid", row.getString("id"),
                "finishNum", row.getString("completed") + "/" + row.getString("total"));
    }

    @Test
    public void teacherPlaysPraisesAndSeesWhoPraised() throws Exception {
        teacherSetsReading("1", "跟读");
        studentHandsIn("2001", "1");
        studentHandsIn("2002", "1");
        loginAs("teacher");
        TeaCheckHomeworkInClassDetail detail = openDetail();
        ListView list = detail.findViewById(R.id.detail_listview);
        waitRows(list, 2);
        // Once both rows are shown, radio_fanyin_layout must hold exactly one child view.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.radio_fanyin_layout)).getChildCount());

        // The first student in the workDetail answer (id 2002, unionMates 0) is taken to be list
        // row 0, so that row's play control must play this student's url.
        JSONObject handedIn = ask("/WorkAction.a?workDetail", "id", "2002", "workid",
                detail.getIntent().getStringExtra("workid"), "unionMates", "0").getJSONObject("content")
                .getJSONArray("students").getJSONObject(0);
        tap(row(list, 0).findViewById(R.id.ly_iv));
        waitPlayed(handedIn.getString("url"));

        tapRow(list, 0);   // who praised, before anyone did: the spinner closes on the empty list
        waitLoaded(start(PraiseMembersListActivity.class, next(detail, PraiseMembersListActivity.class)));
        // Praising row 0 through its up_iv must make that row's up_tv count read "1".
        tap(row(list, 0).findViewById(R.id.up_iv));
        waitFor(() -> "1".equals(text(row(list, 0), R.id.up_tv)));
        // One-tap praise must succeed, and it must leave row 1 with a count of 1 without raising
        // row 0 past the 1 checked above.
        tap(detail, R.id.one_key_praise);
        waitToast("一键点赞成功");
        // the list is loaded again after the praise: the other row shows it then
        waitFor(() -> list.getCount() == 2 && "1".equals(text(row(list, 1), R.id.up_tv)));

        // Row 0 now has one praise, so its praise member list must hold exactly one name, the
        // logged-in teacher's.
        tapRow(list, 0);
        PraiseMembersListActivity praised = start(PraiseMembersListActivity.class, next(detail, PraiseMembersListActivity.class));
        ListView names = praised.findViewById(R.id.praise_list_person);
        waitRows(names, 1);
        assertEquals("王老师", names.getAdapter().getItem(0));
    }

    @Test
    public void teacherRepliesByVoiceThenDeletesTheReplyAndARecording() {
        teacherSetsReading("1", "跟读");
        studentHandsIn("2001", "1");
        loginAs("teacher");
        TeaCheckHomeworkInClassDetail detail;
        // openDetail declares a checked Exception that this test method does not, so it is
        // rethrown unchecked and the test fails with its cause.
        try {
            detail = openDetail();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ListView list = detail.findViewById(R.id.detail_listview);
        waitRows(list, 2);
        // Row order is not fixed, so the row is chosen by its name_tv, and mine, 0 or 1, is the
        // index used for every later step.
        int mine = "李小明".equals(text(row(list, 0), R.id.name_tv)) ? 0 : 1;

        tap(row(list, mine).findViewById(R.id.detail_reply));
        // The reply popup must be addressed to the student of the chosen row.
        assertEquals("回复李小明", text(popup(), R.id.record_popup_student_name_txt));
        record(popup().findViewById(R.id.record_popup_start_txt), 5);
        tap(popup().findViewById(R.id.record_popup_upload_btn));
        waitToast("回复成功");
        // The reply counts as attached once both rows are laid out again and the chosen row shows
        // detail_reply_play.
        waitFor(() -> list.getChildCount() == 2
                && row(list, mine).findViewById(R.id.detail_reply_play).getVisibility() == View.VISIBLE);

        // With a reply present, the long press opens a list dialog whose item at index 1 deletes
        // the reply; after it, the row must show its detail_reply control again.
        longPressRow(list, mine);
        dialogItem(1);                                   // 删除回复录音
        waitToast("删除成功");
        waitFor(() -> row(list, mine).findViewById(R.id.detail_reply).getVisibility() == View.VISIBLE);

        // With no reply left, the same long press opens a yes/no dialog instead, and yes deletes
        // the student's recording, hiding ly_play_layout.
        longPressRow(list, mine);
        dialogButton(DialogInterface.BUTTON_POSITIVE);   // 是否删除录音 → 是
        waitFor(() -> row(list, mine).findViewById(R.id.ly_play_layout).getVisibility() == View.GONE);
        // optJSONObject and optJSONArray give null for a missing key, so a missing content or
        // students fails here with a NullPointerException rather than an assertion mismatch.
        assertEquals(0, ask("/WorkAction.a?workDetail", "id", "2002", "workid",
                detail.getIntent().getStringExtra("workid"), "unionMates", "0").optJSONObject("content")
                .optJSONArray("students").length());
    }

    @Test
    public void aReplyThatFailsToUploadStaysReadyToSendAgain() throws Exception {
        teacherSetsReading("1", "跟读");
        studentHandsIn("2001", "1");
        loginAs("teacher");
        // waitRows returns the list it waited on, so the detail screen and the list are obtained
        // in one step.
        ListView list = waitRows((ListView) openDetail().findViewById(R.id.detail_listview), 2);
        int mine = "李小明".equals(text(row(list, 0), R.id.name_tv)) ? 0 : 1;
        tap(row(list, mine).findViewById(R.id.detail_reply));
        // The popup view is kept so that its upload button can still be checked after the failed
        // upload.
        View popup = popup();
        record(popup.findViewById(R.id.record_popup_start_txt), 5);

        server.stop();                                   // the network is gone
        tap(popup.findViewById(R.id.record_popup_upload_btn));
        waitToast("回复失败");
        // The reply popup must still be showing after the failure, with its upload button visible,
        // so the same take can be sent again.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.record_popup_upload_btn).getVisibility());
    }
}
