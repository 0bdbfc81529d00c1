/*
 * Seeds homework straight through server actions, then drives SearchActivity by type code and name
 * and checks its list through waitRows. search() starts the screen with the type extra and submits
 * the query at once. The tests cover: each of the three type codes opening its own detail screen;
 * deletion through a long-press confirm; loading past a 20-row first page; and a new query
 * replacing rows that were loaded as more.
 */
package com.briverix.reading.core;

import android.widget.ListView;
import android.widget.SearchView;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.ArithWork_Detatil;
import com.briverix.reading.activity.dictation.TeaDictationDetailActivity;
import com.briverix.reading.activity.read.TeaCheckHomeworkOutClassDetail;
import com.briverix.reading.activity.search.SearchActivity;

import org.junit.Test;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher searches homework by name, opens a hit, deletes one; paging and an empty search. */
public class SearchHomeworkTest extends CoreTestBase {

    private static SearchActivity search(String type, String name) {
        // The extra key is spelled "seacherType", as the screen reads it.
        SearchActivity screen = start(SearchActivity.class, "seacherType", type);
        ((SearchView) screen.findViewById(R.id.search_search)).setQuery(name, true);
        return screen;
    }

    private static ListView rows(SearchActivity screen, int n) {
        // Wait for the list to reach n rows; rows(screen, 0) waits for an empty list.
        return waitRows((ListView) screen.findViewById(R.id.search_listview), n);
    }

    @Test
    public void eachSearchTypeFindsItsHomeworkAndOpensIt() throws Exception {
        loginAs("teacher");
        // Each remark is the percent-encoded UTF-8 name that the matching term in names finds.
        ask("/RecordingAction.a?doSave&type=2&id=1001&cid=31&remark=%E8%83%8C%E8%AF%B5%E5%8F%A4%E8%AF%97");
        ask("/ListeningAction.a?doSave&id=1001&rids=1011&cids=31&remark=%E5%90%AC%E5%86%99%E6%98%A5%E5%A4%A9");
        ask("/ArithmeticAction.a?doSaveThree&id=1001&rids=68_23%2B45&cids=31&remark=%E5%8F%A3%E7%AE%97%E7%BB%83%E4%B9%A0");
        // Parallel arrays: index i pairs a type code, its search term and the detail screen a hit
        // opens.
        String[] types = {"1001", "2000", "3000"};
        String[] names = {"古诗", "春天", "口算"};
        Class<?>[] details = {TeaCheckHomeworkOutClassDetail.class, TeaDictationDetailActivity.class, ArithWork_Detatil.class};
        for (int i = 0; i < types.length; i++) {
            SearchActivity screen = search(types[i], names[i]);
            ListView list = rows(screen, 1);
            shadowOf(list).performItemClick(0);
            // The hit hands its detail screen a numeric workid.
            assertTrue(next(screen, details[i]).getStringExtra("workid").matches("\\d+"));
        }
    }

    @Test
    public void homeworkNobodyDidIsDeletedAfterTheConfirm() throws Exception {
        loginAs("teacher");
        ask("/ListeningAction.a?doSave&id=1001&rids=1011&cids=31&remark=%E5%90%AC%E5%86%99%E6%98%A5%E5%A4%A9");
        SearchActivity screen = search("2000", "春天");
        ListView list = rows(screen, 1);
        // Long-press opens the row's menu; item 0 deletes once the dialog choice is made.
        longPressRow(list, 0);
        dialogItem(0);
        rows(screen, 0);
        // A fresh search that finds nothing shows the homework was deleted on the server, not only
        // from the list.
        rows(search("2000", "春天"), 0);
    }

    @Test
    public void moreThanAPageIsLoadedOnRequestAndAnEmptySearchFindsNothing() throws Exception {
        SearchActivity screen = firstPageOf21Dictations();
        BGARefreshLayout refresh = screen.findViewById(R.id.refresh);
        // 21 matches with a 20-row first page leaves one more page, so loading more starts and
        // returns true.
        assertTrue(screen.onBGARefreshLayoutBeginLoadingMore(refresh));
        rows(screen, 21);
        // With all 21 loaded, nothing is left and it returns false.
        assertFalse(screen.onBGARefreshLayoutBeginLoadingMore(refresh));

        // A name no homework has gives an empty list rather than a stale one.
        rows(search("2000", "没有这个作业"), 0);
    }

    @Test
    public void aNewQueryAfterLoadingMoreShowsItsOwnFirstPage() throws Exception {
        SearchActivity screen = firstPageOf21Dictations();
        screen.onBGARefreshLayoutBeginLoadingMore(screen.findViewById(R.id.refresh));
        rows(screen, 21);
        ((SearchView) screen.findViewById(R.id.search_search)).setQuery("听写1", true);
        // 听写1 matches 听写1 and 听写10 to 听写19: 1 plus 10 is 11, fewer than a page, so the 21 loaded
        // rows must have been replaced.
        rows(screen, 11);   // 听写1 and 听写10 to 听写19
    }

    /** The teacher sets 21 dictations named 听写0 to 听写20 and searches 听写: the first page holds 20. */
    private SearchActivity firstPageOf21Dictations() throws Exception {
        loginAs("teacher");
        for (int i = 0; i < 21; i++) {
            // The remark is the encoded prefix followed by the plain number i, giving names 0 to
            // 20.
            ask("/ListeningAction.a?doSave&id=1001&rids=1011&cids=31&remark=%E5%90%AC%E5%86%99" + i);
        }
        SearchActivity screen = search("2000", "听写");
        // The first page holds 20 of the 21 matches.
        rows(screen, 20);
        return screen;
    }
}
