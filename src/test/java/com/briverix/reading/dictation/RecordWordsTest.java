/*
 * Drives the word-recording screens against the test server. A teacher has the recognizer hear a
 * word and saves its MP3, then attaches it to a lesson picked from the lesson tree, uploads it and
 * deletes it again. Each test starts from a signed-in role. It checks both the screens (toasts,
 * dialogs, tree rows) and the server's node state, where node 1011 holds the uploaded URL.
 * recognizeAndSave must run before any upload or save step, since it leaves the activity holding a
 * saved take with the finished-recording layout showing.
 */
package com.briverix.reading.dictation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.Record_select_tree;
import com.briverix.reading.activity.dictation.TeaDictationIndexActivity;
import com.briverix.reading.record.wicess.record.RecordXFActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RecordWordsTest extends DictationTestBase {

    @Test
    public void teacherRecordsTheAudioOfALessonWord() {
        TeaDictationIndexActivity index = startAs("teacher", TeaDictationIndexActivity.class);
        tap(index, R.id.dictation_ly);
        Activity record = startNext(index, RecordXFActivity.class);

        recognizeAndSave(record);

        tap(record, R.id.recored_phrase_upload_ly_tv);
        Record_select_tree lessons = startForResult(record, Record_select_tree.class);
        tap(lessons, R.id.upload_subject_tv);
        pick("语文"); // the only publisher and grade are filled in and the tree is loaded
        ListView tree = (ListView) lessons.findViewById(R.id.ly_tree_list);
        // The tree fills in asynchronously, so the test polls for the 春天 row instead of reading it
        // right after the subject is picked.
        waitFor(() -> tree.getAdapter() != null && treeRow(tree, "春天") >= 0);
        CheckBox box = (CheckBox) row(tree, treeRow(tree, "春天")).findViewById(R.id.tree_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        tap(lessons, R.id.upload_ly_btn);
        // Delivers the tree screen's result to the record screen, which carries the lesson as
        // treeId and TreeText, as the second test feeds it directly; the upload below needs that
        // target.
        returnResult(record, lessons);
        tap(record, R.id.record_iv);
        // A toast beginning 没有这个文件 here would mean playback could not find the saved take after
        // the lesson was chosen.
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("没有这个文件"));

        tap(record, R.id.recored_phrase_upload_btn);
        waitToast("上传成功");
        // The upload is checked on the server side: lesson node 1011 now has a URL, and the server
        // holds a file at that URL.
        String url = server.state.node("1011").url;
        assertNotNull(server.state.file(url));

        tap(record, R.id.recored_phrase_upload_ly_tv);
        Record_select_tree again = startForResult(record, Record_select_tree.class);
        ListView kept = (ListView) again.findViewById(R.id.ly_tree_list);
        waitFor(() -> kept.getAdapter() != null && treeRow(kept, "春天") >= 0);
        // Tapping 春天 expands the lesson so its word 春风 shows with its delete image.
        tapRow(kept, treeRow(kept, "春天"));
        tap(row(kept, treeRow(kept, "春风")).findViewById(R.id.tree_delete_image));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitToast("删除成功");
        // Confirming the delete clears node 1011's URL on the server.
        assertNull(server.state.node("1011").url);
    }

    @Test
    public void uploadTheServerRefusesClosesItsDialog() {
        Activity record = startAs("teacher", RecordXFActivity.class);
        recognizeAndSave(record);

        tap(record, R.id.recored_phrase_upload_ly_tv);
        // The tree result is supplied without opening the tree; id 100 with the text 第一单元 names a
        // unit rather than a lesson.
        answer(record, Activity.RESULT_OK, new Intent().putExtra("treeId", "100").putExtra("TreeText", "第一单元"));
        tap(record, R.id.recored_phrase_upload_btn);
        waitToast("参数错误");                            // not a lesson: the server answers "03"
        // After the refusal the progress dialog must be dismissed, not left covering the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletingAWordUnderALessonBelowAClosedOneKeepsTheTree() {
        // Seeds uploads under nodes 1011 and 1021, so more than one lesson has words with delete
        // images.
        server.state.node("1011").url = "/upload/1011.mp3";
        server.state.node("1021").url = "/upload/1021.mp3";
        Record_select_tree lessons = startAs("teacher", Record_select_tree.class);
        tap(lessons, R.id.upload_subject_tv);
        pick("语文");
        ListView tree = (ListView) lessons.findViewById(R.id.ly_tree_list);
        waitFor(() -> tree.getAdapter() != null && treeRow(tree, "小河") >= 0);
        tapRow(tree, treeRow(tree, "小河"));   // 春天 above stays closed
        tap(row(tree, treeRow(tree, "河水")).findViewById(R.id.tree_delete_image));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitToast("删除成功");
        // Reopening 春天 after the delete must keep the lesson rows below it: 小河 is still listed,
        // while the deleted 河水 is gone.
        tapRow(tree, treeRow(tree, "春天"));
        assertTrue(treeRow(tree, "小河") >= 0);
        assertEquals(-1, treeRow(tree, "河水"));
    }

    @Test
    public void savingUnderANameAlreadySavedKeepsThatFileAndTheTake() throws Exception {
        // The record screen saves takes into this audio folder on external storage, as the 春风.mp3
        // and 小河二.mp3 checks below rely on.
        File audio = new File(Environment.getExternalStorageDirectory(), "audio");
        audio.mkdirs();
        File earlier = new File(audio, "小河.mp3");                 // saved in an earlier session
        Files.write(earlier.toPath(), new byte[]{1});
        Activity record = startAs("teacher", RecordXFActivity.class);
        recognizeAndSave(record);
        setText(record, R.id.iat_text, "小河");
        tap(record, R.id.btn_ok);
        // Saving under a name whose MP3 already exists is refused with this toast, and the earlier
        // file is left alone.
        assertEquals("小河.mp3 这个文件已经存在了。", ShadowToast.getTextOfLatestToast());
        tap(record, R.id.delete_iv);                                // the 春风 shown is not wanted
        setText(record, R.id.iat_text, "小河二");                   // the take saved under another name
        tap(record, R.id.btn_ok);
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        // The earlier one-byte file survives, the discarded 春风 take is never written, and the take
        // is stored under the new name with content.
        assertTrue(earlier.exists());
        assertFalse(new File(audio, "春风.mp3").exists());
        assertTrue(new File(audio, "小河二.mp3").length() > 0);
    }

    /** Speaks 春风 to the recognizer, confirms it and waits until the MP3 is saved. */
    private void recognizeAndSave(Activity record) {
        // Fixes the text the recognizer reports, so every recognition in these tests yields 春风.
        SpeechRecognizer.setSpokenText("春风");
        tap(record, R.id.btn_recognize);
        // android.R.id.button1 is the positive button of the dialog that the recognize button
        // opens.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        waitFor(() -> "春风".equals(text(record, R.id.iat_text)));
        tap(record, R.id.btn_ok);
        Dialog saving = ShadowDialog.getLatestDialog();
        // Waits for both the saving dialog to close and the finished-recording layout to appear,
        // the state the upload and save steps start from.
        waitFor(() -> !saving.isShowing() && record.findViewById(R.id.rec_over_layout).getVisibility() == View.VISIBLE);
    }
}
