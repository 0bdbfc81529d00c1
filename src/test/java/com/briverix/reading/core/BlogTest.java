package com.briverix.reading.core;

import android.content.Intent;

import com.briverix.reading.EditBlogActivity;
import com.briverix.reading.R;
import com.briverix.reading.webView.WebViewCommon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12, job 2: the teacher writes a blog post and publishes it, then edits it from the blog list into a draft. */
public class BlogTest extends CoreTestBase {

    /** Picks a category, fills the editor and sends with the chosen action (0 draft, 1 publish). */
    private static void write(EditBlogActivity editor, String title, String content, int action) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(editor, R.id.edit_blog_classify);
        dialogItem(1);
        assertEquals("读书笔记", text(editor, R.id.edit_blog_classify_text));
        setText(editor, android.R.id.text1, title);
        setText(editor, android.R.id.text2, content);
        ShadowToast.reset();
        tap(editor, R.id.edit_blog_send);
        dialogItem(action);
        waitToast("成功");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void postIsPublishedThenEditedIntoADraft() throws Exception {
        loginAs("teacher");
        // as the home tile 1007 opens the editor
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), EditBlogActivity.class)
                .putExtra("TITLE_PARAM", "").putExtra("CONTENT_PARAM", "")
                .putExtra("TITLE_PLACEHOLDER_PARAM", "标题").putExtra("CONTENT_PLACEHOLDER_PARAM", "内容").putExtra("EDITOR_PARAM", 1);
        write(start(EditBlogActivity.class, tile), "读《草房子》有感", "<p>桑桑的故事让人感动。</p>", 1);
        assertTrue(fetch(server.base("ice") + "/index/findNewBlog?userId=1001").contains("读《草房子》有感"));

        // as the "my" tab's blog row (1005) opens the list
        String list = server.base("ice") + "/me/blogList?userId=1001";
        WebViewCommon blogs = start(WebViewCommon.class, "url", list, "web_view_type", "3");
        String logId = link(fetch(list), "读《草房子》有感").replaceAll(".*logId=(\\d+).*", "$1");
        Object js = shadowOf(inner(blogs.findViewById(R.id.webview_common))).getJavascriptInterface("JavascriptInterface");
        js.getClass().getMethod("toEditBlog", String.class, String.class).invoke(js, "1001", logId);
        EditBlogActivity editor = start(EditBlogActivity.class, waitNext(blogs));
        assertEquals("读《草房子》有感", text(editor, android.R.id.text1));
        write(editor, "读《草房子》有感（修改中）", "<p>还要再想想。</p>", 0);

        String mine = fetch(list);
        assertTrue(mine.contains("读《草房子》有感（修改中）</a> （草稿）"));
        assertFalse(fetch(server.base("ice") + "/index/findNewBlog?userId=1001").contains("草房子"));
    }
}
