/*
 * Checks the arithmetic home screens of both roles after one homework is set. The teacher's card
 * shows 1 point and first rank, and the student's shows 0 points. Taps on either card open the
 * ranking screens with type 3000 and the id of the person signed in.
 */
package com.briverix.reading.arithmetic;

import android.content.Intent;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.TeaIntegrationOfClassRankingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The arithmetic home screens show points and rank (type 3000) and open the rankings. */
public class ArithmeticHomeTest extends ArithmeticTestBase {

    @Test
    public void homesShowPointsRankAndOpenTheRankings() throws Exception {
        setHomework("口算一", "68_23+45", "0");

        TeaArithmeticIndexActivity teacher = teacherHome();
        // The rank is read only after the points text has arrived, so both come from the same
        // load.
        waitFor(() -> text(teacher, R.id.arith_integration).equals("1分"));
        assertEquals("第1名", text(teacher, R.id.arith_ranking));
        teacher.findViewById(R.id.arith_layout).performClick();
        Intent ranking = next(teacher, IntegrationRankingActivity.class);
        assertTrue(ranking.getStringExtra("urlRanking").contains("teacherIntegralRanking&personId=1001&type=3000"));
        teacher.findViewById(R.id.arithmetic_integration_ic_txt).performClick();
        Intent classRanking = next(teacher, TeaIntegrationOfClassRankingActivity.class);
        assertEquals("3000", classRanking.getStringExtra("type"));

        StuArithmeticIndexActivity student = studentHome("student");
        waitFor(() -> text(student, R.id.arith_integration).equals("0分"));
        // The count shows 1, matching the single homework set at the start of the test.
        assertEquals("1", text(student, R.id.arithmetic_calculationNum));
        student.findViewById(R.id.arith_layout).performClick();
        Intent studentRanking = next(student, IntegrationRankingActivity.class);
        // The student's ranking link carries the student id 2001, where the teacher's carried
        // 1001.
        assertTrue(studentRanking.getStringExtra("urlRanking").endsWith("personId=2001&type=3000"));
    }
}
