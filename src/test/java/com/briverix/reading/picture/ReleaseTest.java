/*
 * Walks a student through releasing unreleased works. The release screen opens a chooser from its
 * "+" tile, and the chosen works come back as the chooser's result. The release is checked by
 * banner and by the student's own works list. Further tests cover the chooser's nine-work limit
 * and a release the server refuses because a chosen work was released elsewhere; removing that
 * tile lets the rest go through.
 */
package com.briverix.reading.picture;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.ChooseArtActivity;
import com.briverix.reading.activity.picture.MyArtListActivity;
import com.briverix.reading.activity.picture.ReleaseArtActivity;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A student releases chosen works (nine at most) and lists the own works. */
public class ReleaseTest extends PictureTestBase {

    @Test
    public void chosenWorksAreReleasedAndListedAsMine() throws Exception {
        // auditState 0 leaves both works unreleased, so they are what the chooser offers.
        uploaded("2001", "竹子", "5016002", "0");
        uploaded("2001", "梅花", "5016002", "0");
        ArtWorksActivity art = openGalleryAs("student");
        // Index 2 of the boom menu is the release entry.
        ReleaseArtActivity release = (ReleaseArtActivity) menu(art, 2);
        Intent started = openChooser(release);
        ChooseArtActivity choose = chooser(started);
        View list = choose.findViewById(R.id.choose_art_recycler);
        waitForTexts(list, R.id.choose_art_name_txt, "梅花", "竹子");
        tick(list, "竹子");
        tick(list, "梅花");
        // The confirm button ends the choice; returnResult carries the result back to the release
        // screen.
        choose.findViewById(R.id.choose_art_txt).performClick();
        returnResult(release, choose);
        release.findViewById(R.id.release_art_txt).performClick();
        waitFor(() -> banner(release).equals("发布成功"));

        // Index 5 is my works, where both released works must now appear.
        MyArtListActivity mine = (MyArtListActivity) menu(art, 5);
        waitForTexts(mine.findViewById(R.id.guidance_xrecycler), R.id.my_art_work_name_txt, "梅花", "竹子");
    }

    @Test
    public void aTenthWorkIsRefused() throws Exception {
        String[] names = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        for (String n : names) {
            // Ten unreleased works, one more than the chooser accepts.
            uploaded("2001", n, "5016002", "0");
        }
        ArtWorksActivity art = openGalleryAs("student");
        ReleaseArtActivity release = (ReleaseArtActivity) menu(art, 2);
        ChooseArtActivity choose = chooser(openChooser(release));
        View list = choose.findViewById(R.id.choose_art_recycler);
        waitFor(() -> texts(list, R.id.choose_art_name_txt).size() == 10);
        for (int i = 0; i < 9; i++) {
            tick(list, names[i]);
        }
        TextView ok = choose.findViewById(R.id.choose_art_txt);
        // The button counts the picks against the limit of nine.
        assertEquals("确定(9/9)", ok.getText().toString());
        tick(list, "十");
        assertEquals("最多选择9个作品", banner(choose));
        // The tenth tick is refused with a banner and the count stays at nine.
        assertEquals("确定(9/9)", ok.getText().toString());
    }

    @Test
    public void afterARefusedReleaseTheRestCanStillBeReleased() throws Exception {
        uploaded("2001", "竹子", "5016002", "0");
        uploaded("2001", "梅花", "5016002", "0");
        ArtWorksActivity art = openGalleryAs("student");
        ReleaseArtActivity release = (ReleaseArtActivity) menu(art, 2);
        ChooseArtActivity choose = chooser(openChooser(release));
        View list = choose.findViewById(R.id.choose_art_recycler);
        waitForTexts(list, R.id.choose_art_name_txt, "梅花", "竹子");
        tick(list, "竹子");
        tick(list, "梅花");
        choose.findViewById(R.id.choose_art_txt).performClick();
        returnResult(release, choose);
        // 梅花 was released meanwhile from the student's other phone, so the server refuses this release
        ArrayList<PictureGalleryItemBean> picked = shadowOf(choose).getResultIntent().getParcelableArrayListExtra("imglist");
        // picked.get(1) is 梅花, the second work ticked, released straight on the server.
        post("/artWorks/releaseArtWorks", "personId", "2001", "picIds", picked.get(1).id);
        release.findViewById(R.id.release_art_txt).performClick();
        waitFor(() -> banner(release).startsWith("发布失败"));

        // Three tiles: the two picked works and the "+" tile.
        RecyclerView tiles = waitRows((RecyclerView) release.findViewById(R.id.release_art_recycler), 3);
        // Removes the second tile, the work already released, leaving one work and the "+" tile.
        tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.release_art_delete_txt).performClick();
        waitRows(tiles, 2);
        release.findViewById(R.id.release_art_txt).performClick();
        waitFor(() -> banner(release).equals("发布成功"));
    }

    /** Taps the "+" tile; returns the Intent that opens the chooser. */
    private static Intent openChooser(ReleaseArtActivity release) {
        ArrayList<View> tiles = new ArrayList<>();
        collect(release.findViewById(R.id.release_art_recycler), View.class, tiles);
        for (View v : tiles) {
            // Only the first such view is clicked, so a single Intent is started.
            if (v.getId() == R.id.release_art_img) {
                v.performClick();
                break;
            }
        }
        // Robolectric records the started Intent rather than running the screen; chooser() starts
        // it.
        return shadowOf(release).getNextStartedActivity();
    }

    /**
     * The chooser as Android starts it: the list in the Intent is copied when the screen is
     * started, before ReleaseArtActivity puts its "+" tile back into that same list.
     */
    private static ChooseArtActivity chooser(Intent started) {
        // Copying keeps the release screen's own list untouched by the removal below.
        ArrayList<PictureGalleryItemBean> sent = new ArrayList<>(started.<PictureGalleryItemBean>getParcelableArrayListExtra("imglist"));
        // Drops the "+" tile entries, whose id is -1, as the copy made at start would not hold
        // them.
        sent.removeIf(b -> "-1".equals(b.id));
        // new Intent(started) keeps the component and extras; only imglist is replaced.
        Intent copy = new Intent(started).putParcelableArrayListExtra("imglist", sent);
        return start(ChooseArtActivity.class, copy);
    }

    /** A finger's tap on the work's check box. */
    private static void tick(View list, String workName) {
        View box = inRow(list, R.id.choose_art_name_txt, workName, R.id.choose_art_check);
        // The box is held pressed during the click, as under a finger.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }
}
