/*
 * Runs a full homework round for student 2001 on the keypad. The round opens the homework, answers
 * both equations and submits, then redoes the wrong one. When the redo is wrong again, the student
 * reports the equation. An extra practice of both equations follows, and the score is checked on
 * the completed screen and in the finished list. Each screen is reached from the one before it
 * through startNext, so the steps must run in this order.
 */
package com.briverix.reading.arithmetic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.StuArithWorksActivity;
import com.briverix.reading.activity.arithmetic.ArithPractice;
import com.briverix.reading.activity.arithmetic.ArithStartActivity;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.StuCompleted;
import com.briverix.reading.activity.arithmetic.StuStartArithmeticWork;
import com.briverix.reading.config.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The student solves an arithmetic homework on the keypad and checks it when finished. */
public class StuArithmeticWorkTest extends ArithmeticTestBase {

    @Test
    public void studentSolvesRedoesReportsAndChecksHomework() throws Exception {
        // The homework has two equations in answer_equation form: 23+45 (answer 68) and 82-47
        // (answer 35). A time limit of 0 shows as 不限制 on the start screen.
        setHomework("今天的口算", "68_23+45,35_82-47", "0");
        StuArithmeticIndexActivity home = studentHome("student");
        home.findViewById(R.id.stu_arithmetic_tv).performClick();
        ArithPractice practice = startNext(home);
        // waitRows holds the test until the unfinished list has loaded its one row.
        ListView unfinished = waitRows((ListView) practice.findViewById(R.id.uncomplete_list), 1);
        assertEquals("今天的口算", rowText(unfinished, 0, R.id.worktitle_tv));
        unfinished.performItemClick(null, 0, 0);
        ArithStartActivity start = startNext(practice);
        waitFor(() -> text(start, R.id.ari_teacher_rigth_text).equals("王老师"));
        assertEquals("不限制", text(start, R.id.ari_limit_right_text));
        start.findViewById(R.id.ari_start_button).performClick();
        StuStartArithmeticWork work = startNext(start);

        assertEquals("23+45", text(work, R.id.math_title_txt));
        // The answer 68 is right; 36 is wrong because 82-47 is 35. The marking dialog therefore
        // reports one of each.
        type(work, "68");
        work.findViewById(R.id.button_math).performClick();
        assertEquals("82-47", text(work, R.id.math_title_txt));
        type(work, "36");
        work.findViewById(R.id.button_submit).performClick();
        AlertDialog marked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误:1题\n正确:1题\n需要做正确才能结束本次作业", shadowOf(marked).getMessage().toString());
        // The negative button closes the marking dialog and brings back the wrong equation for a
        // redo.
        dialogButton(marked, DialogInterface.BUTTON_NEGATIVE);

        // the redo: a wrong answer is refused, then the equation is reported and its answer filled in
        assertEquals("82-47", text(work, R.id.math_title_txt));
        // The answer 34 is still wrong. The submit is refused with a toast, and the report button
        // (math_error) becomes visible.
        type(work, "34");
        work.findViewById(R.id.button_submit).performClick();
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, work.findViewById(R.id.math_error).getVisibility());
        work.findViewById(R.id.math_error).performClick();
        // The check against marked keeps the wait from ending early on the marking dialog, which
        // would still be the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != marked
                && "纠错提交成功".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        dialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Closing the report result leads to a 提交成功 dialog, which is also closed.
        waitFor(() -> "提交成功".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        dialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After the hand-in, the stored calculationNum is 0; the home screen showed 1 before it.
        assertEquals(0, CommonUtil.getSharedPreferences(work).getInt(work.getString(R.string.shared_key_calculationNum), -1));

        // the extra practice: both equations again
        type(work, solve(text(work, R.id.math_title_txt)));
        work.findViewById(R.id.button_math).performClick();
        type(work, solve(text(work, R.id.math_title_txt)));
        work.findViewById(R.id.button_submit).performClick();
        StuCompleted done = startNext(work);
        // The score stays 50.0, matching the first try with one of two answers right; the extra
        // practice does not raise it.
        assertEquals("50.0", text(done, R.id.complete_sc));
        // The first row of the completed detail is 82-47, the equation that was answered wrong.
        assertEquals("82-47", rowText((ListView) done.findViewById(R.id.comp_arith_detail_list), 0, R.id.arith_text));

        practice.findViewById(R.id.stu_title1_finish).performClick();
        ListView finished = waitRows((ListView) practice.findViewById(R.id.completed_list), 1);
        finished.performItemClick(null, 0, 0);
        StuArithWorksActivity marks = startNext(practice);
        ListView lines = waitRows((ListView) marks.findViewById(R.id.comp_arith_detail_list), 2);
        assertEquals("得分：50", text(marks, R.id.stu_comp_percent));
        assertEquals("布置教师：王老师", text(marks, R.id.stu_comp_name));
        // Row 1 holds 82-47, with the given 36 in red and the right answer 35 beside it.
        TextView given = (TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.arith_edit);
        assertEquals("36", given.getText().toString());
        assertEquals(Color.RED, given.getCurrentTextColor());
        assertEquals("35", rowText(lines, 1, R.id.arith_answer));
    }
}
