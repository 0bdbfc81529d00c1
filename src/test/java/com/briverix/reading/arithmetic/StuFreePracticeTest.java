/*
 * Covers free practice for student 2001 in two ways. In the first, equations are generated through
 * CreateMath, answered with one mistake, redone and reviewed. In the second, an error book is
 * built by direct server calls, an equation is picked from it, and the sheet is printed as a
 * shared docx. Both tests enter through openFreePractice. Both pass equations back into
 * StuFreePracticeActivity with startForResult and returnResult.
 */
package com.briverix.reading.arithmetic;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.ArithStartActivity;
import com.briverix.reading.activity.arithmetic.CreateMath;
import com.briverix.reading.activity.arithmetic.ErrorsBookActivity;
import com.briverix.reading.activity.arithmetic.StuArithCompleted;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.StuCompleted;
import com.briverix.reading.activity.arithmetic.StuFreePracticeActivity;
import com.briverix.reading.activity.arithmetic.StuStartArithmeticWork;
import com.briverix.reading.config.CommonUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's free practice, from generated equations and from the error book. */
public class StuFreePracticeTest extends ArithmeticTestBase {

    @Test
    public void studentPractisesGeneratedEquationsAndReviewsTheSet() {
        StuFreePracticeActivity free = openFreePractice();
        free.findViewById(R.id.free_arithmetic_crate_btn).performClick();
        CreateMath create = startForResult(free, CreateMath.class);
        ListView rules = (ListView) create.findViewById(R.id.arithtree_listview);
        waitFor(() -> rules.getAdapter() != null);
        // This reuses the rule helper from TeaSetHomeWorkTest to ask 表内乘法 for 20 equations. The
        // box then holds 20 comma-separated equations.
        TeaSetHomeWorkTest.askFor(rules, "表内乘法", "20");
        create.findViewById(R.id.arithtree_ok_btn).performClick();
        // The result is handed back only once CreateMath has finished itself after OK.
        waitFor(create::isFinishing);
        returnResult(free, create);
        assertEquals(20, text(free, R.id.free_arithmetic_ss_et).split(",").length);

        EditText limit = (EditText) free.findViewById(R.id.arithmetic_limit);
        // A limit of 2 is refused. A limit of 3 is accepted and shows on the start screen as
        // 3(分钟).
        limit.setText("2");
        free.findViewById(R.id.free_arithmetic_right_button).performClick();
        assertEquals("限时必须大于或等于3分钟", ShadowToast.getTextOfLatestToast());
        limit.setText("3");
        free.findViewById(R.id.free_arithmetic_right_button).performClick();
        ArithStartActivity start = startNext(free);
        waitFor(() -> text(start, R.id.ari_limit_right_text).equals("3(分钟)"));
        start.findViewById(R.id.ari_start_button).performClick();
        StuStartArithmeticWork work = startNext(start);

        // The loop runs 20 times. The first answer gets a 0 appended (42 becomes 420), so exactly
        // one answer is wrong. The last pass presses submit instead of next.
        for (int i = 1; i <= 20; i++) {
            String answer = solve(text(work, R.id.math_title_txt));
            type(work, i == 1 ? answer + "0" : answer);
            work.findViewById(i == 20 ? R.id.button_submit : R.id.button_math).performClick();
        }
        // Closing the marking dialog returns to the single wrong equation, which is then answered
        // right and submitted.
        dialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        type(work, solve(text(work, R.id.math_title_txt)));
        work.findViewById(R.id.button_submit).performClick();
        waitFor(() -> "提交成功".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(0, CommonUtil.getSharedPreferences(work).getInt(work.getString(R.string.shared_key_calculationNum), -1));
        dialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Five equations of extra practice follow the hand-in before the completed screen opens.
        for (int i = 1; i <= 5; i++) {
            type(work, solve(text(work, R.id.math_title_txt)));
            work.findViewById(i == 5 ? R.id.button_submit : R.id.button_math).performClick();
        }
        StuCompleted done = startNext(work);
        // With 19 of 20 right on the first try, the score is 95.0, and the redo does not change
        // it.
        assertEquals("95.0", text(done, R.id.complete_sc));

        free.findViewById(R.id.free_finish).performClick();
        ListView finished = waitRows((ListView) free.findViewById(R.id.free_practice_finished), 1);
        finished.performItemClick(null, 0, 0);
        StuArithCompleted review = startNext(free);
        // The review lists all 20 equations of the set.
        waitRows((ListView) review.findViewById(R.id.comp_arith_detail_list), 20);
        assertEquals("得分：95", text(review, R.id.stu_comp_percent));
    }

    @Test
    public void studentPicksFromTheErrorBookAndPrintsTheSheet() throws Exception {
        // The error book is set up by server calls alone: a self-test for student 2001 with 6*7
        // (answer 42) and 56 divided by 7 (answer 8).
        String disposeId = call("/ArithmeticThreeAction.a?saveSelfTestArithmeticWork&personId=2001&title=t&timeLimit=3&rids="
                + enc("42_6*7,8_56\\div7")).getString("disposeId");
        JSONArray eqs = call("/ArithmeticThreeAction.a?queryOneSelfTestArithmeticWorkDetail&disposeId=" + disposeId)
                .getJSONObject("content").getJSONArray("equation");
        // The answers 41 and 8 are given in the order of the returned recordids. Only 6×7 is
        // wrong, so the error book holds one row.
        call("/ArithmeticThreeAction.a?saveFreedomWork&usedTime=00-40&id=" + disposeId + "&disposeId=" + disposeId
                + "&answers=41,8&hiddenAnswers=" + eqs.getJSONObject(0).getString("recordid") + ","
                + eqs.getJSONObject(1).getString("recordid"));

        StuFreePracticeActivity free = openFreePractice();
        free.findViewById(R.id.free_arithmetic_error_book_btn).performClick();
        ErrorsBookActivity book = startForResult(free, ErrorsBookActivity.class);
        RecyclerView wrong = (RecyclerView) book.findViewById(R.id.error_book_recycler);
        waitFor(() -> wrong.getChildCount() == 1);
        CheckBox equation = (CheckBox) wrong.getChildAt(0).findViewById(R.id.errors_book_checkbox);
        assertEquals("6×7", equation.getText().toString());
        equation.performClick();
        // The print link of the error book returns the ticked equation, which fills the free
        // practice equation box.
        book.findViewById(R.id.error_book_print_txt).performClick();
        returnResult(free, book);
        assertEquals("6×7", text(free, R.id.free_arithmetic_ss_et));

        // A single equation is refused with 算式必须多于20道 even though the limit of 5 is accepted. The
        // first test passed with 20 equations.
        setText(free, R.id.arithmetic_limit, "5");
        free.findViewById(R.id.free_arithmetic_right_button).performClick();
        assertEquals("算式必须多于20道", ShadowToast.getTextOfLatestToast());

        free.findViewById(R.id.free_arithmetic_print_button).performClick();
        Intent share = waitNext(free);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File sheet = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipFile docx = new ZipFile(sheet)) {
            ZipEntry body = docx.getEntry("word/document.xml");
            try (InputStream in = docx.getInputStream(body)) {
                String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(xml, xml.contains("6×7 ="));
            }
        }
        // After printing, the equation box is empty again.
        assertEquals("", text(free, R.id.free_arithmetic_ss_et));
    }

    /**
     * Opens free practice from the home of the student signed in as "student", through
     * stu_arithmetic_tv1.
     */
    private StuFreePracticeActivity openFreePractice() {
        StuArithmeticIndexActivity home = studentHome("student");
        home.findViewById(R.id.stu_arithmetic_tv1).performClick();
        return (StuFreePracticeActivity) startNext(home);
    }
}
