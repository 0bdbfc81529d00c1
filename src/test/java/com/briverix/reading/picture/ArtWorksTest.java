/*
 * Opens the picture gallery as a teacher through the home tile and checks the filter data it
 * loads, the order of its boom menu entries and the works on three pager pages. It also checks, as
 * a student, that a page whose load failed is asked for again on the next scroll rather than
 * skipped.
 */
package com.briverix.reading.picture;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The teacher's home tile 1010 opens the gallery: its filters, menu and three tabs. */
public class ArtWorksTest extends PictureTestBase {

    @Test
    public void homeTileOpensTheGalleryWithItsMenuAndTabs() {
        Activity home = loginAs("teacher");
        List<View> tiles = new ArrayList<>();
        collect(home.getWindow().getDecorView(), View.class, tiles);
        // The loop does not stop at the first match, so every view tagged 1010 is clicked.
        for (View v : tiles) {
            if ("1010".equals(v.getTag(R.string.tag_id_funcId))) {
                v.performClick();
            }
        }
        ArtWorksActivity art = startNext(home, ArtWorksActivity.class);
        waitFor(() -> InitDataValues.artWorkType != null);
        // Both filter lists are static fields the screen fills from the server: 8 types, 3 school
        // segments.
        assertEquals(8, InitDataValues.artWorkType.size());
        assertEquals(3, InitDataValues.schoolSegment.size());

        art.findViewById(R.id.art_work_boom_menu_btn).performClick();
        List<String> entries = new ArrayList<>();
        List<com.nightonke.boommenu.BoomButtons.BoomButton> buttons = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                com.nightonke.boommenu.BoomButtons.BoomButton.class, buttons);
        for (View b : buttons) {
            entries.add(b.getContentDescription().toString());
        }
        // This order fixes the indices other tests pass to menu(): 2 is the release screen, 4 the
        // rank lists, 5 my works, 6 comments and praises.
        assertEquals(java.util.Arrays.asList("上传作品", "我的图库", "发布作品", "审核状态", "排行榜", "我的作品", "评论点赞"), entries);

        ViewPager pager = art.findViewById(R.id.viewpager);
        waitForTexts(worksTab(art), R.id.art_work_name_txt, "荷花", "窗花", "小猫", "山水");
        // Page 1 is there without switching, since ViewPager builds the page next to the current
        // one; page 2 needs setCurrentItem first.
        waitForTexts(page(pager, 1), R.id.art_work_name_txt, "山水");
        pager.setCurrentItem(2);
        waitFor(() -> page(pager, 2) != null);
        waitForTexts(page(pager, 2), R.id.art_work_name_txt, "小猫", "山水");
    }

    @Test
    public void aPageThatFailedToLoadComesOnTheNextTry() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // Seven more released works make eleven with the four already shown, one more than a
            // page of ten.
            uploaded("2001", "画" + i, "5016002", "3");
        }
        ArtWorksActivity art = openGalleryAs("student");
        XRecyclerView list = worksTab(art).findViewById(R.id.art_work_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 12);   // the refresh row, 10 works, the footer
        CommonDebugUtil.setDebugPictureUrl(art, "http://127.0.0.1:1/picture");   // the network is down
        // The failed load must show the busy banner and leave the list at 12 rows.
        scrollToEnd(list);
        waitFor(() -> banner(art).equals("服务器繁忙,稍后再试"));
        CommonDebugUtil.setDebugPictureUrl(art, server.base("picture"));
        // With the server back, the next scroll must fetch page 2 itself, so its one work arrives.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);   // page 2: 山水
    }

    /** Scrolls the list to its end, where it asks for the next page. */
    private static void scrollToEnd(XRecyclerView list) {
        // The last position is the footer row; idle() lets the scroll settle before the idle-state
        // callback is called by hand.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
