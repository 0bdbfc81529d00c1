/*
 * Runs both homework-setting screens. Classes are chosen through the class popup. The in-class
 * screen also needs a library recording, which comes back as an activity result, and the
 * out-of-class screen needs a remark. A successful save is checked by its toast and by reading the
 * homework back from a student's list on the server. A refusal is checked by the text of the
 * latest toast. The last test runs the recording picker's subject tree instead.
 */
package com.briverix.reading.read;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.Activity_select;
import com.briverix.reading.activity.read.SettingHomeworkInClassActivity;
import com.briverix.reading.activity.read.SettingHomeworkOutClassActivity;
import com.briverix.reading.activity.read.TeaReadIndexActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher sets in-class and out-of-class reading homework for chosen classes. */
public class SetReadingHomeworkTest extends StudyTestBase {

    @Test
    public void inClassHomeworkWithALibraryRecordingReachesTheStudents() throws Exception {
        TeaReadIndexActivity index = startAs("teacher", TeaReadIndexActivity.class);
        tap(index, R.id.ld_title_tv1);
        // Tapping the in-class title starts the setting screen, and startNext launches the
        // activity that tap requested.
        SettingHomeworkInClassActivity set = startNext(index);

        pickClasses(set, R.id.bj_et, 0);
        tap(set, R.id.ly_et);
        // The picker result is faked with a display title and the rid of a real library recording,
        // so the saved homework refers to a recording the server holds.
        Intent chosen = new Intent().putExtra("result", "春天 范读").putExtra("rid", libraryRecording());
        Intent pick = answer(set, Activity.RESULT_OK, chosen);
        // The intent returned with the answer must name the picker activity, which shows the
        // recording field opens the picker.
        assertEquals(Activity_select.class.getName(), pick.getComponent().getClassName());
        setText(set, R.id.zysm_et, "跟读三遍");
        tap(set, R.id.btn);
        waitToast("提交成功");

        JSONObject work = studentWork("2001", "myUnfinishedWork", "1");
        // For in-class homework, the student sees the recording's title as worktitle, not the
        // remark 跟读三遍.
        assertEquals("春天 范读", work.getString("worktitle"));
    }

    @Test
    public void outOfClassHomeworkIsSaved() throws Exception {
        SettingHomeworkOutClassActivity set = startAs("teacher", SettingHomeworkOutClassActivity.class);
        pickClasses(set, R.id.bj_txt, 0);
        setText(set, R.id.zysm_txt, "回家朗读第一单元");
        tap(set, R.id.button);
        waitToast("保存成功");
        // For out-of-class homework, the remark becomes the title. Student 2002 is checked, so the
        // homework has to reach more than student 2001.
        assertEquals("回家朗读第一单元", studentWork("2002", "myUnfinishedWork", "2").getString("worktitle"));
    }

    @Test
    public void homeworkWithoutClassRecordingOrRemarkIsRefused() {
        SettingHomeworkInClassActivity inClass = startAs("teacher", SettingHomeworkInClassActivity.class);
        tap(inClass, R.id.btn);
        // The class check comes before the recording check: with no class the class toast shows,
        // and only after a class is picked does the recording toast appear.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        pickClasses(inClass, R.id.bj_et, 0);
        tap(inClass, R.id.btn);
        assertEquals("请选录音", ShadowToast.getTextOfLatestToast());

        SettingHomeworkOutClassActivity outOfClass = start(SettingHomeworkOutClassActivity.class);
        tap(outOfClass, R.id.button);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        pickClasses(outOfClass, R.id.bj_txt, 0);
        tap(outOfClass, R.id.button);
        // On the out-of-class screen, the remark check follows the class check in the same way.
        assertEquals("请输入作业说明", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classesTickedThenCancelledAreNotSent() {
        SettingHomeworkInClassActivity set = startAs("teacher", SettingHomeworkInClassActivity.class);
        tap(set, R.id.bj_et);
        ListView classes = popup().findViewById(R.id.level_listview);
        // Ticks a class in the popup and then cancels, so the tick must not be kept when the popup
        // is opened again.
        tapRow(classes, 0);
        tap(popup().findViewById(R.id.cancle_btn));
        pickClasses(set, R.id.bj_et);                    // opened again, nothing ticked, confirmed
        tap(set, R.id.btn);
        // The reopened popup was confirmed with nothing ticked, so submitting must still be
        // refused for lack of a class.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedOutOfClassClassesStayChosen() throws Exception {
        // The first screen only picks and confirms a class. The second, newly started screen
        // relies on that choice having been stored.
        pickClasses(startAs("teacher", SettingHomeworkOutClassActivity.class), R.id.bj_txt, 0);
        SettingHomeworkOutClassActivity set = start(SettingHomeworkOutClassActivity.class);
        pickClasses(set, R.id.bj_txt);                   // the saved class shows ticked: confirmed as it is
        setText(set, R.id.zysm_txt, "朗读第二单元");
        tap(set, R.id.button);
        waitToast("保存成功");
        // Student 2001 receiving the homework shows the stored class was the one sent.
        assertEquals("朗读第二单元", studentWork("2001", "myUnfinishedWork", "2").getString("worktitle"));
    }

    @Test
    public void aNewSubjectWithOneBookAndGradeLoadsItsTree() {
        Activity_select pick = startAs("teacher", Activity_select.class);
        ListView tree = pick.findViewById(R.id.id_tree);
        // Waits for the default subject's tree, with 第一单元, to finish loading before the subject is
        // changed.
        waitFor(() -> tree.getAdapter() != null && treeRow(tree, "第一单元") >= 0);
        tap(pick, R.id.subject_tv);
        ListView subjects = (ListView) popup();
        // Lays out the popup's rows so the 英语 row can be found by its text.
        shadowOf(subjects).populateItems();
        tapRow(subjects, subjects.getPositionForView(withText(subjects, "英语")));   // one book (外研版), one grade
        // The tree has to reload to the new subject's units without a book or grade being chosen
        // by hand.
        waitFor(() -> tree.getAdapter() != null && treeRow(tree, "Module 1") >= 0);
    }
}
