/*
 * Checks the points screens against ledger entries seeded straight into the test server's state
 * with award(person, type, score, reason). The student path runs home → read index → class ranking
 * → detail by clicks and startNext. The teacher path starts TeaReadIndexActivity directly, picks a
 * class in a dialog and opens a student's detail from a RecyclerView row. The screens load from
 * the server asynchronously, so every assertion is preceded by a wait on an adapter or a text. The
 * first test shows that DICTATION awards are left out of the read score and ranking.
 */
package com.briverix.reading.points;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.integration.IntegrationDetailsActivity;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.bean.DetailBean;
import com.briverix.reading.activity.integration.bean.RankingBean;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Points: the ranking, detail and class-ranking screens, computed from the server's ledger. */
public class PointsTest extends ServerTestBase {

    /**
     * The two ledger types passed to award; READ matches the type=1000 used in the ranking URLs
     * below.
     */
    private static final int READ = 1000, DICTATION = 2000;

    /** Student home → read index, once it shows the own score and place. */
    private Activity openStudentReadIndex() {
        Activity home = loginAs("student");
        home.findViewById(R.id.stu_title_tv1).performClick();
        Activity index = startNext(home);
        // The place text starts with "第" only after the ranking reply, so once this wait passes
        // both the score and the place have loaded.
        waitFor(() -> text(index, R.id.read_ranking).startsWith("第"));
        return index;
    }

    /** The read index → the class ranking. */
    private Activity openStudentReadRanking() {
        Activity index = openStudentReadIndex();
        index.findViewById(R.id.read_layout).performClick();
        return startNext(index);
    }

    /**
     * Returns the adapter's bean rather than a view, so rows can be checked without laying the
     * list out.
     */
    private static Object row(ListView list, int i) {
        return list.getAdapter().getItem(i);
    }

    @Test
    public void studentSeesOwnPlaceAndTheClassRanking() {
        // Ledger: 2001 holds 2 READ points, 2002 holds 2+1=3 READ points, and 2001's 9 DICTATION
        // points are of the other type.
        server.state.award("2001", READ, 2, "完成作业");
        server.state.award("2002", READ, 2, "完成作业");
        server.state.award("2002", READ, 1, "作业被点赞");
        server.state.award("2001", DICTATION, 9, "完成听写作业");

        Activity index = openStudentReadIndex();
        // 2001 places second with 2 points: the 9 DICTATION points are not added, and 2002's 3
        // points rank above.
        assertEquals("第2名", text(index, R.id.read_ranking));
        assertEquals("2分", text(index, R.id.read_integration));

        index.findViewById(R.id.read_layout).performClick();
        Activity ranking = startNext(index);
        ListView list = ranking.findViewById(R.id.integration_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        RankingBean first = (RankingBean) row(list, 0), second = (RankingBean) row(list, 1);
        // Rows are ordered by score: 张小红 with 3 at rank 1, 李小明 with 2 at rank 2.
        assertEquals("张小红 1 3", first.personName + " " + first.rank + " " + first.intgralScore);
        assertEquals("李小明 2 2", second.personName + " " + second.rank + " " + second.intgralScore);
    }

    @Test
    public void detailPagesNewestFirstAndOpensTheRulePage() throws Exception {
        // Seventeen entries with numbered reasons, so the order of the rows can be read back.
        for (int i = 1; i <= 17; i++) {
            server.state.award("2001", READ, 1, "作业被点赞" + i);
        }
        Activity ranking = openStudentReadRanking();
        ranking.findViewById(R.id.integration_detail).performClick();
        Activity detail = startNext(ranking);
        ListView list = detail.findViewById(R.id.integration_detail_list);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 15 rows, and the newest entry, number 17, comes first.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("作业被点赞17", ((DetailBean) row(list, 0)).ruleInstruction);

        BGARefreshLayout refresh = detail.findViewById(R.id.detail_refresh);
        refresh.beginLoadingMore();
        // Loading more appends the remaining two entries, 17 in all, so the last row is the
        // oldest, entry 1.
        waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals("作业被点赞1", ((DetailBean) row(list, 16)).ruleInstruction);
        pass(1);   // the footer hides
        refresh.beginLoadingMore();   // the last page came back: load-more is refused
        assertFalse(refresh.isLoadingMore());

        detail.findViewById(R.id.detail_question_mark).performClick();
        Intent rule = next(detail, OtherWebViewActivity.class);
        // The test fetches the rule page's URL itself and checks its text, since the web view is
        // not rendered.
        String html = fetch(rule.getStringExtra("url"));
        assertTrue(html, html.contains("朗读积分规则") && html.contains("完成朗读或解题分析作业"));
    }

    @Test
    public void teacherRanksAClassAndOpensAStudentsDetail() {
        // The teacher 1001 holds 2 READ points of their own, while students 2001 and 2002 hold 4
        // and 2.
        server.state.award("1001", READ, 2, "布置朗读作业");
        server.state.award("2001", READ, 4, "完成作业");
        server.state.award("2002", READ, 2, "完成作业");
        loginAs("teacher");
        // TeaMainActivity's 朗读 tile starts the read index with a plain Intent.
        Activity index = start(TeaReadIndexActivity.class);
        TextView place = index.findViewById(R.id.read_ranking);
        waitFor(() -> place.getText().toString().startsWith("第"));
        // The teacher's index shows 第1名 with their own 2 points, even though student 2001 holds 4.
        assertEquals("第1名 2分", place.getText() + " " + ((TextView) index.findViewById(R.id.read_integration)).getText());

        index.findViewById(R.id.read_integration_class_txt).performClick();
        Activity classRanking = startNext(index);
        classRanking.findViewById(R.id.ranking_class_txt).performClick();
        // Picks the first class offered by the class chooser dialog.
        dialogItem(0);
        RecyclerView list = classRanking.findViewById(R.id.integration_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // A recycler has no view holders until it is measured and laid out, and without them
        // findViewHolderForAdapterPosition(0) would return null; a fixed 480×800 pass creates the
        // first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View firstRow = list.findViewHolderForAdapterPosition(0).itemView;
        // The class ranking lists 李小明 first with the 4 points from 完成作业.
        assertEquals("李小明 4分", ((TextView) firstRow.findViewById(R.id.ranking_name)).getText() + " "
                + ((TextView) firstRow.findViewById(R.id.ranking_score)).getText());

        firstRow.findViewById(R.id.ranking_framelayout).performClick();
        Activity detail = startNext(classRanking, IntegrationDetailsActivity.class);
        // The detail screen opened from a row is titled with that student's name, and it lists
        // that student's single 4-point entry.
        assertEquals("李小明积分详情", text(detail, R.id.title_detail));
        ListView rows = detail.findViewById(R.id.integration_detail_list);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("4", ((DetailBean) row(rows, 0)).integralScore);
    }

    @Test
    public void rankingOfAnUnknownPersonShowsTheMessageOfItsCode() {
        Activity home = loginAs("student");
        String study = CommonUrl.getStudyBaseUrl(home);
        // Builds by hand the extras the ranking screen reads, for personId 9999, for whom the
        // server holds no record.
        Intent intent = new Intent(home, IntegrationRankingActivity.class)
                .putExtra("titleRanking", "朗读积分排名").putExtra("titleDetail", "朗读积分明细")
                .putExtra("urlRanking", study + "/IntegralRankingAction.a?personId=9999&type=1000")
                .putExtra("urlDetail", study + "/IntegralRankingAction.a?studentIntegralDetail&personId=9999&type=1000")
                .putExtra("urlRule", study + "/IntegralRuleInstructionAction.a?personType=1001001&ruleType=1000");
        Activity ranking = start(IntegrationRankingActivity.class, intent);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error reply for the unknown person is shown as a toast with the app string
        // R.string.c04.
        assertEquals(ranking.getString(R.string.c04), ShadowToast.getTextOfLatestToast());
    }
}
