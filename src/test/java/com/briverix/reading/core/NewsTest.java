/*
 * Covers the news form that the teacher hub's tile opens: publishing with pictures and the checks
 * the form runs before sending. form() returns only once the column spinner holds three entries,
 * so the tests never act on a half-loaded form. pick() chooses pictures through the grid's last
 * tile and answers the picker screen it starts. The publishing test removes one of three pictures
 * in the photo viewer and then reads the published notice back from server pages. The refusal
 * tests read the latest toast after each send.
 */
package com.briverix.reading.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import com.briverix.reading.R;
import com.briverix.reading.activity.Activity_News;
import com.briverix.reading.activity.PhotoActivity2;
import com.briverix.reading.activity.ShowImageActivity;
import com.briverix.reading.activity.TeaMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher publishes news with pictures; the form refuses a missing title or a short body. */
public class NewsTest extends CoreTestBase {

    /**
     * 110 null chars, each replaced by the same character, make a body of 110 characters, above
     * the 100-character minimum the short-body test runs into.
     */
    private static final String BODY = new String(new char[110]).replace('\0', '字');

    /** The news form as TeaMainActivity's tile opens it, with its columns and types loaded. */
    private Activity_News form() {
        TeaMainActivity hub = startAs("teacher", TeaMainActivity.class);
        tap(hub, R.id.title_tv4);
        Activity_News news = start(Activity_News.class, next(hub, Activity_News.class));
        Spinner columns = news.findViewById(R.id.news_spinner_title);
        // Three entries means the columns request has answered; before that the adapter may be
        // null.
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 3);
        return news;
    }

    /** Picks pictures in the picker the grid's add tile opens. */
    private static void pick(Activity_News news, String... paths) {
        GridView grid = news.findViewById(R.id.news_imgGridView);
        // Has the grid build its item views so that the position click below reaches a real child.
        shadowOf(grid).populateItems();
        // The last position is the add tile, which opens the picker.
        shadowOf(grid).performItemClick(grid.getCount() - 1);
        ArrayList<String> chosen = new ArrayList<>();
        for (String p : paths) {
            chosen.add(p);
        }
        // The chosen paths go back under the extra key "dataList"; the returned intent shows which
        // screen the tile had started.
        Intent picker = answer(news, Activity.RESULT_OK, new Intent().putExtra("dataList", chosen));
        assertEquals(ShowImageActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void newsWithPicturesIsPublishedInItsColumn() throws Exception {
        // On a phone the app's private files folder exists; the form compresses pictures into it.
        new File("/data/data/com.briverix.reading/files").mkdirs();
        Activity_News news = form();
        pick(news, pngFile("news1.png").getPath(), pngFile("news2.png").getPath(), pngFile("news3.png").getPath());
        // the first is deleted in the viewer the grid opens: two are sent
        GridView grid = news.findViewById(R.id.news_imgGridView);
        // Position 0 is the first picked picture; clicking it opens the viewer where it is
        // deleted.
        shadowOf(grid).performItemClick(0);
        Intent shown = next(news, PhotoActivity2.class);
        // as Android starts it: the list in the Intent is copied, not the form's own list
        PhotoActivity2 viewer = start(PhotoActivity2.class,
                new Intent(shown).putStringArrayListExtra("pathes", new ArrayList<>(shown.getStringArrayListExtra("pathes"))));
        tap(viewer, R.id.photo2_delete);
        tap(viewer, R.id.photo2_back);
        // Hands the viewer's result back to the form, so the grid and the upload list drop the
        // deleted picture.
        returnResult(news, viewer);
        setText(news, R.id.news_title, "春季运动会通知");
        setText(news, R.id.news_key1, "运动会");
        setText(news, R.id.news_key2, "春季");
        setText(news, R.id.news_key3, "通知");
        setText(news, R.id.news_editcontent, BODY);
        tap(news, R.id.news_chb_isNo);
        tap(news, R.id.new_btn_send);
        waitDialog("发布成功");

        // Finds the new notice's link by its title in the user's notice list, then fetches that
        // detail page.
        String detail = fetch(link(fetch(server.base("ice") + "/me/noticeList?userId=1001"), "春季运动会通知"));
        assertTrue(detail.contains("通知公告") && detail.contains("运动会,春季,通知") && detail.contains(BODY));
        // Splitting on "<img " gives one piece more than there are tags: three picked minus one
        // deleted leaves two, so three pieces.
        assertEquals(2, detail.split("<img ").length - 1);
        assertTrue(fetch(server.base("ice") + "/index/findNotice").contains("春季运动会通知"));
    }

    @Test
    public void missingTitleOrShortBodyIsRefused() {
        Activity_News news = form();
        tap(news, R.id.new_btn_send);
        // With the whole form empty, the title check is the first to refuse.
        assertEquals("必须填写新闻标题", ShadowToast.getTextOfLatestToast());
        setText(news, R.id.news_title, "标题");
        setText(news, R.id.news_key1, "一");
        setText(news, R.id.news_key2, "二");
        setText(news, R.id.news_key3, "三");
        // Title and all three keywords are set, so only the two-character body is left to fail.
        setText(news, R.id.news_editcontent, "太短");
        tap(news, R.id.new_btn_send);
        assertEquals("新闻内容至少100字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOddNumberOfPicturesIsRefused() throws Exception {
        Activity_News news = form();
        // Seven is odd; with a valid title, keywords and a 110-character body, the picture count
        // is the only rule left to break.
        String[] seven = new String[7];
        for (int i = 0; i < seven.length; i++) {
            seven[i] = pngFile("odd" + i + ".png").getPath();
        }
        pick(news, seven);
        setText(news, R.id.news_title, "标题");
        setText(news, R.id.news_key1, "一");
        setText(news, R.id.news_key2, "二");
        setText(news, R.id.news_key3, "三");
        setText(news, R.id.news_editcontent, BODY);
        tap(news, R.id.new_btn_send);
        assertEquals("选择图片必须是偶数个", ShadowToast.getTextOfLatestToast());
    }
}
