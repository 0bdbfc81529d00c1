package com.briverix.reading.read;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

/** Issue 4, job 2: the teacher sets in-class and out-of-class reading homework for chosen classes. */
public class SetReadingHomeworkTest extends StudyTestBase {

    /** Opens the class popup, ticks the first class and confirms. */
    private static void chooseClass(Activity screen, int classField) {
        tap(screen, classField);
        ListView classes = popup().findViewById(R.id.level_listview);
        tapRow(classes, 0);
        tap(popup().findViewById(R.id.ok_btn));
    }

    @Test
    public void inClassHomeworkWithALibraryRecordingReachesTheStudents() throws Exception {
        loginAs("teacher");
        TeaReadIndexActivity index = start(TeaReadIndexActivity.class);
        tap(index, R.id.ld_title_tv1);
        SettingHomeworkInClassActivity set = next(index);

        chooseClass(set, R.id.bj_et);
        tap(set, R.id.ly_et);
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Activity_select.class.getName(), pick.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("result", "春天 范读").putExtra("rid", libraryRecording());
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, chosen);
        ((EditText) set.findViewById(R.id.zysm_et)).setText("跟读三遍");
        tap(set, R.id.btn);
        waitToast("提交成功");

        JSONObject work = studentWork("2001", "myUnfinishedWork", "1");
        assertEquals("春天 范读", work.getString("worktitle"));
    }

    @Test
    public void outOfClassHomeworkIsSaved() throws Exception {
        loginAs("teacher");
        SettingHomeworkOutClassActivity set = start(SettingHomeworkOutClassActivity.class);
        chooseClass(set, R.id.bj_txt);
        ((EditText) set.findViewById(R.id.zysm_txt)).setText("回家朗读第一单元");
        tap(set, R.id.button);
        waitToast("保存成功");
        assertEquals("回家朗读第一单元", studentWork("2002", "myUnfinishedWork", "2").getString("worktitle"));
    }

    @Test
    public void homeworkWithoutClassRecordingOrRemarkIsRefused() {
        loginAs("teacher");
        SettingHomeworkInClassActivity inClass = start(SettingHomeworkInClassActivity.class);
        tap(inClass, R.id.btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        chooseClass(inClass, R.id.bj_et);
        tap(inClass, R.id.btn);
        assertEquals("请选录音", ShadowToast.getTextOfLatestToast());

        SettingHomeworkOutClassActivity outOfClass = start(SettingHomeworkOutClassActivity.class);
        tap(outOfClass, R.id.button);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        chooseClass(outOfClass, R.id.bj_txt);
        tap(outOfClass, R.id.button);
        assertEquals("请输入作业说明", ShadowToast.getTextOfLatestToast());
    }
}
