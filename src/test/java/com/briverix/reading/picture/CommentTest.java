/*
 * Follows one student through commenting on and praising 窗花 from its comment screen, checking each
 * step on the server's browse list. It then undoes both from the comments-and-praises screen,
 * reached through the boom menu, until that screen lists nothing.
 */
package com.briverix.reading.picture;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.CommentActivity;
import com.briverix.reading.activity.picture.CommentAndPraiseActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Comment on a work; my comments and praises: delete a comment, cancel a praise. */
public class CommentTest extends PictureTestBase {

    @Test
    public void commentThenDeleteItAndCancelAPraiseAmongMine() {
        ArtWorksActivity art = openGalleryAs("student");
        View works = worksTab(art);
        waitForTexts(works, R.id.art_work_name_txt, "荷花", "窗花", "小猫", "山水");
        // The comment count in the 窗花 row opens its comment screen.
        inRow(works, R.id.art_work_name_txt, "窗花", R.id.art_work_comment_count_txt).performClick();
        CommentActivity comment = startNext(art, CommentActivity.class);
        // a comment sent while the first load is out asks for no fresh list: wait for that load
        waitFor(() -> withText(comment.findViewById(R.id.comment_recyclerview), "没有数据了") != null);
        EditText edit = comment.findViewById(R.id.comment_edit);
        // 51 characters, one over the limit, must be refused with a banner.
        edit.setText(String.join("", Collections.nCopies(51, "好")));
        comment.findViewById(R.id.comment_send_txt).performClick();
        assertEquals("评论限制50字以内", banner(comment));
        edit.setText("剪得真细");
        comment.findViewById(R.id.comment_send_txt).performClick();
        waitForTexts(comment.findViewById(R.id.comment_recyclerview), R.id.comment_content_txt, "剪得真细");
        // The server is read as person 2001, the id the tests pass to uploaded() as the student.
        waitForServer("2001", "窗花", "commentCount", "1");
        comment.findViewById(R.id.comment_heart_btn).performClick();
        waitForServer("2001", "窗花", "ispraise", "1");

        // Index 6 is the seventh and last boom menu entry.
        CommentAndPraiseActivity mine = (CommentAndPraiseActivity) menu(art, 6);
        View rows = mine.findViewById(R.id.comment_praise_xrecycler);
        waitForTexts(rows, R.id.comment_praise_type_txt, "点赞", "回复");
        inRow(rows, R.id.comment_praise_comment_txt, "剪得真细", R.id.comment_praise_delete_txt).performClick();
        // The negative button confirms the delete here: the count drops to 0 only after it.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForServer("2001", "窗花", "commentCount", "0");
        inRow(rows, R.id.comment_praise_type_txt, "点赞", R.id.comment_praise_praise_btn).performClick();
        waitForServer("2001", "窗花", "ispraise", "0");
        // With the comment deleted and the praise cancelled, no row is left.
        assertEquals(Arrays.asList(), texts(rows, R.id.comment_praise_type_txt));
    }
}
