/*
 * Checks the teacher's and the student's reading index screens. Homework is set or handed in first
 * so that there are points to show. The test waits until the points text is nonzero, then checks
 * the rank, and checks the extras of the ranking activities started by tapping the rank areas.
 */
package com.briverix.reading.read;

import android.content.Intent;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.TeaIntegrationOfClassRankingActivity;
import com.briverix.reading.activity.read.StuReadIndexActivity;
import com.briverix.reading.activity.read.TeaReadIndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reading index screens show own points and rank and open the ranking screens. */
public class ReadIndexTest extends StudyTestBase {

    @Test
    public void teacherSeesReadingPointsAndOpensBothRankings() {
        loginAs("teacher");
        teacherSetsReading("2", "读课文三遍");          // setting homework earns the teacher reading points
        TeaReadIndexActivity index = start(TeaReadIndexActivity.class);
        TextView points = index.findViewById(R.id.read_integration);
        // The points arrive asynchronously. Excluding 0分 keeps the wait from passing on a zero
        // value that also ends in 分.
        waitFor(() -> points.getText().toString().endsWith("分") && !"0分".equals(points.getText().toString()));
        assertEquals("第1名", text(index, R.id.read_ranking));

        tap(index, R.id.read_layout);
        Intent ranking = next(index, IntegrationRankingActivity.class);
        // The teacher's ranking URL has to carry person 1001 and type 1000 as query parameters.
        assertTrue(ranking.getStringExtra("urlRanking").contains("teacherIntegralRanking&personId=1001&type=1000"));

        // The class ranking screen gets type 1000 as a separate extra instead of a URL.
        tap(index, R.id.read_integration_class_txt);
        Intent byClass = next(index, TeaIntegrationOfClassRankingActivity.class);
        assertEquals("1000", byClass.getStringExtra("type"));
    }

    @Test
    public void studentSeesReadingPointsBadgesAndTheRanking() {
        teacherSetsReading("1", "");
        teacherSetsReading("2", "背诵第二段");
        studentHandsIn("2001", "2");                    // handing in earns the student reading points
        StuReadIndexActivity index = startAs("student", StuReadIndexActivity.class);
        TextView points = index.findViewById(R.id.read_integration);
        waitFor(() -> points.getText().toString().endsWith("分") && !"0分".equals(points.getText().toString()));
        // stu_classwork is expected to read 1 after exactly one type 1 homework was set.
        assertEquals("1", text(index, R.id.stu_classwork));

        tap(index, R.id.read_layout);
        Intent ranking = next(index, IntegrationRankingActivity.class);
        // For the student, the urlDetail extra is checked; it has to carry person 2001 and type
        // 1000.
        assertTrue(ranking.getStringExtra("urlDetail").contains("studentIntegralDetail&personId=2001&type=1000"));
    }
}
