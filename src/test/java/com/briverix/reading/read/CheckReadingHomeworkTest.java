/*
 * Runs the teacher's homework-checking screens against the test server. Each test first creates
 * homework and hand-ins through teacherSetsReading and studentHandsIn, and only then starts a
 * screen. It then uses the rows, the search filter, the search button and the long-press delete
 * menu of the in-class and out-of-class lists. The last two tests share the outDetail field.
 * openOutOfClassDetailWithAHandIn fills it, so each of those tests must call that helper before it
 * reads the field.
 */
package com.briverix.reading.read;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.read.CheckHomeworkInClassActivity;
import com.briverix.reading.activity.read.CheckHomeworkOutClassActivity;
import com.briverix.reading.activity.read.TeaCheckHomeworkInClassDetail;
import com.briverix.reading.activity.read.TeaCheckHomeworkOutClassDetail;
import com.briverix.reading.activity.search.SearchActivity;
import com.briverix.reading.bean.Student;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher lists, filters, searches and deletes reading homework. */
public class CheckReadingHomeworkTest extends StudyTestBase {

    @Test
    public void teacherListsFiltersSearchesAndDeletesHomework() throws Exception {
        // Sets one in-class homework and two out-of-class ones, so the in-class list expects one
        // row and the out-of-class list two. Of the two out-of-class remarks, only 背诵古诗 contains
        // 古诗, which the filter below relies on.
        teacherSetsReading("1", "");
        teacherSetsReading("2", "背诵古诗");
        teacherSetsReading("2", "朗读课文");
        
        CheckHomeworkInClassActivity inClass = startAs("teacher", CheckHomeworkInClassActivity.class);
        ListView inList = inClass.findViewById(R.id.selectll_listview);
        waitRows(inList, 1);
        tapRow(inList, 0);
        Intent detail = next(inClass, TeaCheckHomeworkInClassDetail.class);
        // Nobody has handed in yet, so the finished count that goes to the detail screen reads
        // 0/2.
        assertEquals("0/2", detail.getStringExtra("finishNum"));
        tap(inClass, R.id.search);
        // The search button hands the search screen 1000 as seacherType here, while the
        // out-of-class list below sends 1001.
        assertEquals("1000", shadowOf(inClass).getNextStartedActivity().getStringExtra("seacherType"));

        CheckHomeworkOutClassActivity outOfClass = start(CheckHomeworkOutClassActivity.class);
        ListView outList = outOfClass.findViewById(R.id.select_kw_listview);
        waitRows(outList, 2);
        // The filter keeps only rows whose remark matches the typed text: 背诵古诗 contains 古诗 and
        // 朗读课文 does not, so one row is left.
        setText(outOfClass, R.id.search_txt, "古诗");
        assertEquals(1, outList.getAdapter().getCount());
        tap(outOfClass, R.id.search);
        Intent search = next(outOfClass, SearchActivity.class);
        assertEquals("1001", search.getStringExtra("seacherType"));

        tapRow(outList, 0);
        // The intent from the row tap is used to start the detail activity itself, so its list can
        // be waited on until it shows two rows.
        TeaCheckHomeworkOutClassDetail outDetail = start(TeaCheckHomeworkOutClassDetail.class,
                next(outOfClass, TeaCheckHomeworkOutClassDetail.class));
        waitRows((ListView) outDetail.findViewById(R.id.detail_list), 2);

        // The long press is on the single filtered row, so the first menu item deletes the 背诵古诗
        // homework and the filtered list empties.
        longPressRow(outList, 0);
        dialogItem(0);                                   // 删除作业
        waitFor(() -> outList.getAdapter().getCount() == 0);
        setText(outOfClass, R.id.search_txt, "");        // the filter cleared: the deleted homework stays gone
        // Clearing the filter brings back only the other homework. The server's out-of-class list
        // for teacher 1001 also holds one entry, which shows the delete reached the server and not
        // only the adapter.
        assertEquals(1, outList.getAdapter().getCount());
        assertEquals(1, ask("/WorkAction.a?searchWorkListToPage", "id", "1001", "pageNo", "1", "pageSize", "20",
                "type", "2").getJSONArray("content").length());
    }

    @Test
    public void homeworkAStudentHasDoneIsNotDeleted() {
        teacherSetsReading("2", "朗读课文");
        // Student 2001 hands this homework in, so the delete below is refused with a toast and the
        // row stays in the list.
        studentHandsIn("2001", "2");
        CheckHomeworkOutClassActivity outOfClass = startAs("teacher", CheckHomeworkOutClassActivity.class);
        ListView outList = outOfClass.findViewById(R.id.select_kw_listview);
        waitRows(outList, 1);
        longPressRow(outList, 0);
        dialogItem(0);
        waitToast("已有学生完成作业,无法删除");
        assertEquals(1, outList.getAdapter().getCount());
    }

    /**
     * Filled by openOutOfClassDetailWithAHandIn and read afterwards by the test that called it.
     */
    private TeaCheckHomeworkOutClassDetail outDetail;

    /** The teacher opens the detail of an out-of-class homework that 李小明 (2001) handed in; returns his row. */
    private int openOutOfClassDetailWithAHandIn() throws Exception {
        teacherSetsReading("2", "朗读课文");
        studentHandsIn("2001", "2");
        loginAs("teacher");
        // Starts the detail directly with the id of the first out-of-class homework in teacher
        // 1001's server list, without going through the list screen.
        outDetail = start(TeaCheckHomeworkOutClassDetail.class, "workid", ask("/WorkAction.a?searchWorkListToPage",
                "id", "1001", "pageNo", "1", "pageSize", "20", "type", "2").getJSONArray("content").getJSONObject(0).getString("id"));
        ListView list = waitRows((ListView) outDetail.findViewById(R.id.detail_list), 2);
        // The two rows may come in either order, so the student's row is picked by the name text
        // in row 0 and is otherwise taken to be row 1.
        return "李小明".equals(text(row(list, 0), R.id.name_tv)) ? 0 : 1;
    }

    @Test
    public void aPraiseTheServerDidNotStoreIsTakenBack() throws Exception {
        int mine = openOutOfClassDetailWithAHandIn();
        ListView list = outDetail.findViewById(R.id.detail_list);
        // the recording is removed meanwhile: the server answers 录音不存在
        ask("/Recording.a?deleteMyRecordInfo", "id", ((Student) list.getAdapter().getItem(mine)).getId());
        // The recording was deleted before the tap, so the praise fails and the counter must read
        // 0 again instead of keeping an increase.
        tap(row(list, mine).findViewById(R.id.up_iv));
        waitToast("点赞失败");
        assertEquals("0", text(row(list, mine), R.id.up_tv));
    }

    @Test
    public void aReplyCanBeRecordedOnceTheMicrophoneIsAllowedAfterADenial() throws Exception {
        int mine = openOutOfClassDetailWithAHandIn();
        ListView list = outDetail.findViewById(R.id.detail_list);
        // With the microphone denied, tapping reply asks for the permission. The denial is then
        // delivered by hand with request code 10 through onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tap(row(list, mine).findViewById(R.id.detail_reply));
        outDetail.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});   // the teacher says no
        // Dismisses the popup left after the denial, so that the next popup() call finds the one
        // opened by the second reply tap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        grant(Manifest.permission.RECORD_AUDIO);                 // then allows it in the system settings
        tap(row(list, mine).findViewById(R.id.detail_reply));
        // A five-second take now brings up the upload button, which shows recording works once the
        // permission is granted.
        record(popup().findViewById(R.id.record_popup_start_txt), 5);
        assertEquals(View.VISIBLE, popup().findViewById(R.id.record_popup_upload_btn).getVisibility());
    }
}
