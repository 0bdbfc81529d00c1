/*
 * Tests listening homework. The teacher builds questions on the make-work screen, adds recorded
 * audio and a picture, and saves. The resulting list pages are then fetched from the server's prac
 * base and searched as text. openMakeWork, addQuestion and option are the shared steps.
 * addQuestion takes the newest question as the last child of the laid-out recycler, and option
 * reads option rows by child position after layout.
 */
package com.briverix.reading.hearing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briverix.reading.R;
import com.briverix.reading.activity.StuMainActivity;
import com.briverix.reading.activity.hearing.HearingHelperActivity;
import com.briverix.reading.activity.hearing.TeaMakeWorkActivity;
import com.briverix.reading.read.StudyTestBase;
import com.briverix.reading.webView.OtherWebViewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher sets listening homework; the listening lists open as web pages. */
public class HearingTest extends StudyTestBase {

    private TeaMakeWorkActivity openMakeWork() {
        HearingHelperActivity helper = startAs("teacher", HearingHelperActivity.class);
        // The helper screen's entries are found by their visible text, not by id.
        tap(withText(helper.getWindow().getDecorView(), "布置作业"));
        return startNext(helper);
    }

    /** Adds a question of the type at this index of the type dialog (0 单选, 1 多选, 2 填空); returns its row. */
    private static View addQuestion(TeaMakeWorkActivity make, int type, String stem) {
        tap(make, R.id.make_work_add_questions_txt);
        dialogItem(type);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);   // 确定
        // The recycler goes through layout before its children are read; the question just added
        // is taken to be the last child.
        RecyclerView questions = layout((RecyclerView) make.findViewById(R.id.make_work_questions_recycler));
        View q = questions.getChildAt(questions.getChildCount() - 1);
        ((EditText) q.findViewById(R.id.hearing_question_title_edit)).setText(stem);
        return q;
    }

    private static View option(View question, int i) {
        // Index i is a child position within the laid-out option list.
        RecyclerView options = layout((RecyclerView) question.findViewById(R.id.hearing_option_recyclerview));
        return options.getChildAt(i);
    }

    @Test
    public void teacherSetsAListeningHomeworkWithVoiceAndPicture() throws Exception {
        TeaMakeWorkActivity make = openMakeWork();
        pickClasses(make, R.id.make_work_choose_class_txt, 0);
        setText(make, R.id.make_work_explain_txt, "听短文回答问题");

        View q = addQuestion(make, 0, "小明早上吃了什么？");
        ((EditText) option(q, 0).findViewById(R.id.hearing_edit)).setText("面包");
        // Choosing the radio marks 面包 as the single-choice answer.
        tap(option(q, 0).findViewById(R.id.hearing_radio));

        tap(make, R.id.add_audio_txt);
        // Records through the popup's start button; afterwards the audio row must be visible.
        record(popup().findViewById(R.id.start_record_txt), 5);
        assertEquals(View.VISIBLE, make.findViewById(R.id.audio_layout).getVisibility());

        tap(make, R.id.make_work_addimg_txt);
        // The picture comes back as a PictureSelector result holding one LocalMedia.
        LocalMedia media = new LocalMedia(pngFile("question.png").getPath(), "image/png", 1);
        answer(make, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(media)));

        tap(make, R.id.make_work_save_txt);
        waitToast("布置作业成功");

        // The teacher's list page for class 0 and person 1001 must hold the explanation, the stem,
        // and both an audio tag and an image tag.
        String page = fetch(server.base("prac") + "/listen/tea/list?cId=0&personId=1001");
        assertTrue(page.contains("听短文回答问题"));
        assertTrue(page.contains("小明早上吃了什么？"));
        assertTrue(page.contains("<audio") && page.contains("<img"));
    }

    @Test
    public void homeworkWithoutClassOrWithBlanksNotMatchingAnswersIsRefused() {
        TeaMakeWorkActivity make = openMakeWork();
        tap(make, R.id.make_work_save_txt);
        // Saving without a class is refused before the questions are checked.
        assertEquals("请添加班级", alert(make));

        pickClasses(make, R.id.make_work_choose_class_txt, 0);
        View q = addQuestion(make, 2, "春天来了，小草");
        tap(q.findViewById(R.id.hearing_question_add_empty_img));      // two blanks
        tap(q.findViewById(R.id.hearing_question_add_empty_img));
        ((EditText) option(q, 0).findViewById(R.id.hearing_edit)).setText("草");
        tap(make, R.id.make_work_save_txt);
        assertEquals("填空题的空数跟答案数不相符", alert(make));
        // Nothing was stored: the teacher list still shows its empty message.
        assertTrue(fetch(server.base("prac") + "/listen/tea/list?cId=0&personId=1001").contains("暂无听力作业"));
    }

    @Test
    public void teacherAndStudentListsShowTheHomework() throws Exception {
        TeaMakeWorkActivity make = openMakeWork();
        pickClasses(make, R.id.make_work_choose_class_txt, 0);
        setText(make, R.id.make_work_explain_txt, "听写单词");
        View q = addQuestion(make, 1, "哪些是水果？");
        ((EditText) option(q, 0).findViewById(R.id.hearing_edit)).setText("苹果");
        ((CheckBox) option(q, 0).findViewById(R.id.hearing_checkbox)).setChecked(true);
        tap(make, R.id.make_work_save_txt);
        waitToast("布置作业成功");

        HearingHelperActivity helper = start(HearingHelperActivity.class);
        tap(withText(helper.getWindow().getDecorView(), "查看作业"));
        Intent web = next(helper, OtherWebViewActivity.class);
        String teacherPage = fetch(web.getStringExtra("url"));
        // The teacher page marks the right answer with ✔, which the student page fetched below
        // must not show.
        assertTrue(teacherPage.contains("听写单词") && teacherPage.contains("苹果 ✔"));

        StuMainActivity home = (StuMainActivity) loginAs("student");
        tap(home, R.id.stu_title_hearing_txt);
        // Tapping the listening entry starts a web page whose url extra is fetched as the
        // student's list.
        String studentPage = fetch(shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        assertTrue(studentPage.contains("听写单词") && studentPage.contains("哪些是水果？") && !studentPage.contains("✔"));
    }

    @Test
    public void theChosenOptionCanBeDeletedAndAnotherChosen() {
        TeaMakeWorkActivity make = openMakeWork();
        View q = addQuestion(make, 0, "小明早上吃了什么？");
        // A second option is added, chosen and then deleted; choosing the first option afterwards
        // must leave it checked.
        tap(q.findViewById(R.id.hearing_add_option_img));
        tap(option(q, 1).findViewById(R.id.hearing_radio));
        tap(option(q, 1).findViewById(R.id.hearing_del_img));
        tap(option(q, 0).findViewById(R.id.hearing_radio));
        // hearing_radio is read here through CheckBox, so its checked state can be asserted.
        assertTrue(((CheckBox) option(q, 0).findViewById(R.id.hearing_radio)).isChecked());
    }
}
