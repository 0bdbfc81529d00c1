/*
 * Praises 小猫 from the student's works list, opens its praiser list and takes the praise back. It
 * then praises 山水 from its full-screen detail, checking the list's count and the server each time.
 */
package com.briverix.reading.picture;

import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtDetailActivity;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.PraiseListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Praise and un-praise a work from the list, its praise list, and one work full-screen. */
public class PraiseTest extends PictureTestBase {

    @Test
    public void praiseAndCancelFromTheListThenPraiseFullScreen() {
        ArtWorksActivity art = openGalleryAs("student");
        View works = worksTab(art);
        waitForTexts(works, R.id.art_work_name_txt, "荷花", "窗花", "小猫", "山水");

        inRow(works, R.id.art_work_name_txt, "小猫", R.id.art_work_heart_btn).performClick();
        // count() reads the row's praise-person text, which holds the number; the same view opens
        // the praiser list below.
        waitFor(() -> "1".equals(count(works, "小猫")));
        waitForServer("2001", "小猫", "ispraise", "1");
        inRow(works, R.id.art_work_name_txt, "小猫", R.id.art_work_praise_person_txt).performClick();
        PraiseListActivity praisers = startNext(art, PraiseListActivity.class);
        waitForTexts(praisers.findViewById(R.id.praise_recyclerview), R.id.praise_name_txt, "李小明-同学");

        inRow(works, R.id.art_work_name_txt, "小猫", R.id.art_work_heart_btn).performClick();
        waitFor(() -> "0".equals(count(works, "小猫")));
        waitForServer("2001", "小猫", "praiseCount", "0");

        // Moves the clock on so the detail tap below is not dropped by the one-a-second limit.
        secondLater();
        inRow(works, R.id.art_work_name_txt, "山水", R.id.art_work_pic_img).performClick();
        ArtDetailActivity detail = startNext(art, ArtDetailActivity.class);
        assertEquals("山水", text(detail, R.id.art_detail_art_name_txt));
        assertEquals("张小红(东校区)三年级一班", text(detail, R.id.art_detail_stu_txt));
        detail.findViewById(R.id.art_detail_praise_btn).performClick();
        // The server's count for 山水 must reach 2 after this one praise.
        waitForServer("2001", "山水", "praiseCount", "2");
        // The list's count is checked only after the detail's result is handed back to the
        // gallery.
        returnResult(art, detail);
        waitFor(() -> "2".equals(count(works, "山水")));
    }

    private static String count(View works, String workName) {
        return ((TextView) inRow(works, R.id.art_work_name_txt, workName, R.id.art_work_praise_person_txt)).getText().toString();
    }
}
