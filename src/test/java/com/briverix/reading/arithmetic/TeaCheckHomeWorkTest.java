/*
 * Checks the teacher's arithmetic homework list for teacher 1001 and its two detail views. The
 * per-student view leads to one student's answers, and the per-equation view leads to who answered
 * an equation. The tests also cover the text filter, the search link, deletion by long press,
 * repeated taps on the equation tab, and filtering after the list failed to load. Homework and
 * answers are created through server calls before the screens open, so the lists already hold the
 * data on first load.
 */
package com.briverix.reading.arithmetic;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.ArithWork_Detatil;
import com.briverix.reading.activity.arithmetic.OneArithmetic;
import com.briverix.reading.activity.arithmetic.OneStuWork;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaCheckHomeWork;
import com.briverix.reading.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher lists, filters, searches, deletes and checks arithmetic homework. */
public class TeaCheckHomeWorkTest extends ArithmeticTestBase {

    @Test
    public void teacherChecksHomeworkPerStudentAndPerEquation() throws Exception {
        // The time limit of 5 shows as 5分钟 in the detail.
        setHomework("检查作业", "68_23+45,35_82-47", "5");
        // Student 2001 hands in 68 (right) and 36 (wrong, since 82-47 is 35), which scores 50.
        handIn(newestRecord("2001"), "68,36");

        TeaCheckHomeWork list = openList();
        ListView works = waitRows((ListView) list.findViewById(R.id.selectwork_listview), 1);
        assertEquals("检查作业", rowText(works, 0, R.id.zy_tv));
        // The text 1/2 means one of the two listed students has handed in.
        assertEquals("1/2", rowText(works, 0, R.id.rq_tv));
        works.performItemClick(null, 0, 0);
        ArithWork_Detatil detail = startNext(list);
        ListView students = waitRows((ListView) detail.findViewById(R.id.stuwork_detail_list), 2);
        assertEquals("5分钟", text(detail, R.id.zbsj_right_limit));
        assertEquals("李小明", rowText(students, 0, R.id.name_tv));
        assertEquals("50分", rowText(students, 0, R.id.right_tv));
        // The second student has not handed in, so that row's score is blank.
        assertEquals("", rowText(students, 1, R.id.right_tv));

        students.performItemClick(null, 0, 0);
        OneStuWork one = startNext(detail);
        ListView answers = waitRows((ListView) one.findViewById(R.id.stuwork_list), 2);
        assertEquals("得分:50", text(one, R.id.one_stuwork_percent_tv));
        TextView wrong = (TextView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.stu_anwser_text);
        assertEquals("36", wrong.getText().toString());
        assertEquals(Color.RED, wrong.getCurrentTextColor());

        // This switches the detail to the per-equation tab. 23+45 was right for everyone who
        // answered (100%), and 82-47 for no one (0%).
        detail.findViewById(R.id.arith_title_txt).performClick();
        ListView equations = waitRows((ListView) detail.findViewById(R.id.arithmetic_detail_list), 2);
        assertEquals("100%", rowText(equations, 0, R.id.arithright_tv));
        assertEquals("0%", rowText(equations, 1, R.id.arithright_tv));
        // Position 1 is 82-47, whose screen shows the right answer 35 and marks 李小明 as 错误.
        equations.performItemClick(null, 1, 1);
        OneArithmetic byEquation = startNext(detail);
        ListView who = waitRows((ListView) byEquation.findViewById(R.id.arithmetic_detatil_list), 1);
        assertEquals("82-47", text(byEquation, R.id.one_arithmetic_tv));
        assertEquals("正确答案:35", text(byEquation, R.id.one_arithmetic_submit_tv));
        assertEquals("李小明", rowText(who, 0, R.id.pname_text));
        assertEquals("错误", rowText(who, 0, R.id.arith_stu_isright));
    }

    @Test
    public void teacherFiltersSearchesAndDeletesHomework() throws Exception {
        setHomework("口算一", "68_23+45", "0");
        setHomework("口算二", "35_82-47", "0");
        // Only the newest homework, 口算二, is handed in (35 is right). That hand-in blocks its
        // deletion later.
        handIn(newestRecord("2001"), "35");

        TeaCheckHomeWork list = openList();
        ListView works = waitRows((ListView) list.findViewById(R.id.selectwork_listview), 2);
        EditText filter = (EditText) list.findViewById(R.id.arith_search_co_tv);
        // The filter acts on the adapter at once; the text 二 leaves only 口算二.
        filter.setText("二");
        assertEquals(1, works.getAdapter().getCount());
        assertEquals("口算二", rowText(works, 0, R.id.zy_tv));
        // Clearing the filter brings both rows back before the deletes.
        filter.setText("");

        list.findViewById(R.id.search).performClick();
        Intent search = next(list, SearchActivity.class);
        // The search screen receives type 3000 under the extra key seacherType.
        assertEquals("3000", search.getStringExtra("seacherType"));

        // Row 0 is 口算二. Deleting it is refused because a student has finished it.
        longPressRow(works, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitToast("已有学生完成作业,无法删除");
        // Row 1 is 口算一, which has no hand-in, so it is removed.
        longPressRow(works, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> works.getAdapter().getCount() == 1);
        assertEquals("口算二", rowText(works, 0, R.id.zy_tv));
        // After the delete, the filter 口算 matches one row, so the filter works on the updated
        // list.
        filter.setText("口算");
        assertEquals(1, works.getAdapter().getCount());
    }

    @Test
    public void teacherTapsTheEquationTabAgain() throws Exception {
        setHomework("检查作业", "68_23+45,35_82-47", "5");
        TeaCheckHomeWork list = openList();
        waitRows((ListView) list.findViewById(R.id.selectwork_listview), 1).performItemClick(null, 0, 0);
        ArithWork_Detatil detail = startNext(list);
        waitLoaded(detail);
        tap(detail, R.id.arith_title_txt);
        waitLoaded(detail);
        // Two taps in a row with no wait between them must still end with the two equations listed
        // once each.
        detail.findViewById(R.id.arith_title_txt).performClick();
        detail.findViewById(R.id.arith_title_txt).performClick();
        waitLoaded(detail);
        assertEquals(2, ((ListView) detail.findViewById(R.id.arithmetic_detail_list)).getAdapter().getCount());
    }

    @Test
    public void teacherFiltersAfterTheListFailedToLoad() {
        TeaArithmeticIndexActivity home = teacherHome();
        waitLoaded(home);
        // The server is stopped before the list opens, so its load fails with 加载失败.
        server.stop();
        home.findViewById(R.id.arithmetic_tv1).performClick();
        TeaCheckHomeWork list = startNext(home);
        waitToast("加载失败");
        setText(list, R.id.arith_search_co_tv, "口算");
        // Typing into the filter over the empty list still shows the clear icon.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivDelete).getVisibility());
    }

    /**
     * Opens the homework list from the teacher home through arithmetic_tv1.
     */
    private TeaCheckHomeWork openList() {
        TeaArithmeticIndexActivity home = teacherHome();
        home.findViewById(R.id.arithmetic_tv1).performClick();
        return (TeaCheckHomeWork) startNext(home);
    }
}
