/*
 * Seeds a released work 竹子 with two praises. It then walks from the boom menu's rank screen to the
 * full list of its type and to the student's own rank, expecting 竹子 to lead that type.
 */
package com.briverix.reading.picture;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.MyRankActivity;
import com.briverix.reading.activity.picture.RankAllActivity;
import com.briverix.reading.activity.picture.RankMoreActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Rank lists by school segment and type, the whole list of one type, my rank in it. */
public class RankTest extends PictureTestBase {

    @Test
    public void mostPraisedWorkLeadsItsTypeAndMyRankShowsIt() throws Exception {
        uploaded("2001", "竹子", "5016002", "3");
        String id = browsed("2001", "竹子").getString("id");
        // Persons 1001 and 2002 each praise it once, giving 2, more than 山水 and 荷花 hold.
        post("/artWorks/praise", "personId", "1001", "picId", id);
        post("/artWorks/praise", "personId", "2002", "picId", id);
        ArtWorksActivity art = openGalleryAs("student");
        RankAllActivity rank = (RankAllActivity) menu(art, 4);
        ViewPager pager = rank.findViewById(R.id.viewpager);
        // Page 1 is the second school segment; its type rows must read in this order.
        pager.setCurrentItem(1);
        waitFor(() -> page(pager, 1) != null);
        waitForTexts(page(pager, 1), R.id.rank_all_type_txt, "版画", "国画", "剪纸");

        inRow(page(pager, 1), R.id.rank_all_type_txt, "国画", R.id.rank_all_more_txt).performClick();
        RankMoreActivity more = startNext(rank, RankMoreActivity.class);
        View list = more.findViewById(R.id.rank_more_xrecycler);
        waitForTexts(list, R.id.rank_more_art_name_txt, "竹子", "山水", "荷花");
        // Praise counts run downward, matching the order of the names above.
        assertEquals(Arrays.asList("2", "1", "0"), texts(list, R.id.rank_more_praise_num_txt));

        more.findViewById(R.id.rank_more_my_rank_txt).performClick();
        MyRankActivity my = startNext(more, MyRankActivity.class);
        waitForTexts(my.findViewById(R.id.my_rank_xrecycler), R.id.rank_more_art_name_txt, "竹子");
        assertEquals("国画", text(my, R.id.my_rank_type_txt));
        // The student's rank screen names the type and the segment of the ranked work.
        assertEquals("中学段", text(my, R.id.my_rank_school_txt));
    }
}
