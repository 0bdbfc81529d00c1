/*
 * Two Robolectric tests of the teacher's model-reading upload screen. The first reaches the screen
 * from the reading index and answers its lesson picker with lesson 102. It names, records and
 * uploads a take, then checks that the book's resource tree lists the new entry under 102. It then
 * presets the picker's saved book in the config preferences, reopens the picker, expands the
 * lesson, deletes another recording there and collapses the lesson. The second checks that
 * uploading with no take, or with a take of 2, is refused.
 */
package com.briverix.reading.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.UpLoad_record;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.activity.read.TeaUpLoadRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The teacher records a model reading and files it in the library under a lesson. */
public class UploadModelReadingTest extends StudyTestBase {

    @Test
    public void recordedModelReadingIsFiledUnderTheLesson() {
        TeaReadIndexActivity index = startAs("teacher", TeaReadIndexActivity.class);
        tap(index, R.id.load_title_tv);
        // startNext gives the activity that the reading index started when its load_title_tv was
        // tapped.
        TeaUpLoadRecordActivity upload = startNext(index);

        tap(upload, R.id.upload_course_information_txt);
        // answer returns the intent the upload screen sent for a result and replies RESULT_OK with
        // lesson id 102 and its title, and that intent must target UpLoad_record.
        Intent pick = answer(upload, Activity.RESULT_OK, new Intent().putExtra("treeId", "102").putExtra("TreeText", "小河"));
        assertEquals(UpLoad_record.class.getName(), pick.getComponent().getClassName());
        setText(upload, R.id.upload_lysm_et, "小河 老师范读");
        record(upload.findViewById(R.id.my_redio_tv), 5);
        // A take of 5 is kept, which makes file_layout visible before uploading.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.file_layout).getVisibility());
        tap(upload, R.id.upload_btn);
        waitToast("录音上传成功");

        // The tree arrives as one JSON string, so the check is an exact substring: pid, isparent
        // and name must appear in this key order with no spaces between them.
        String tree = ask("/ResourceAction.a?showTree", "id", "1001", "type", "6", "publisher", "语文(人教版)",
                "grade", "三年级").optString("content");
        assertTrue(tree.contains("\"pid\":\"102\",\"isparent\":\"0\",\"name\":\"小河 老师范读\""));

        // the lesson picker opens on the book chosen last; a recording deleted under 小河 with 春天 collapsed
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("upchuan-type", "6").putString("upchuan-publisher", "人教版").putString("upchuan-grade", "三年级").commit();
        tap(upload, R.id.upload_course_information_txt);
        // startForResult starts the UpLoad_record activity that the upload screen asked for, so
        // its tree list can be driven directly.
        ListView lessons = startForResult(upload, UpLoad_record.class).findViewById(R.id.ly_tree_list);
        waitFor(() -> lessons.getAdapter() != null && treeRow(lessons, "小河") >= 0);
        // Tapping the lesson row expands it so that its recording rows appear; treeRow is looked
        // up again before each use because expanding and deleting shift row positions.
        tapRow(lessons, treeRow(lessons, "小河"));
        tap(row(lessons, treeRow(lessons, "小河 范读")).findViewById(R.id.tree_delete_image));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitToast("删除成功");
        // This tap collapses the lesson again, and its row must remain after one of its recordings
        // is deleted.
        tapRow(lessons, treeRow(lessons, "小河"));
        assertTrue(treeRow(lessons, "小河") >= 0);
    }

    @Test
    public void takeOfTwoSecondsOrNoTakeIsRefused() {
        TeaUpLoadRecordActivity upload = startAs("teacher", TeaUpLoadRecordActivity.class);
        tap(upload, R.id.upload_course_information_txt);
        answer(upload, Activity.RESULT_OK, new Intent().putExtra("treeId", "101").putExtra("TreeText", "春天"));
        setText(upload, R.id.upload_lysm_et, "春天");
        // With a lesson and a description set but no take, the upload is refused with the 请录音
        // toast.
        tap(upload, R.id.upload_btn);
        assertEquals("请录音", ShadowToast.getTextOfLatestToast());
        // A take of 2 is refused with the too-short toast, and file_layout stays hidden.
        record(upload.findViewById(R.id.my_redio_tv), 2);
        assertEquals("录音时间太短，请大于2秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upload.findViewById(R.id.file_layout).getVisibility());
        record(upload.findViewById(R.id.my_redio_tv), 5);   // the refused take is gone: no 你确认要重新录音？
        assertEquals(View.VISIBLE, upload.findViewById(R.id.file_layout).getVisibility());
    }
}
