/*
 * Exercises the blog editor end to end and checks the results through the pages and JSON the test
 * server returns. write() adds to send() a wait for the success toast and a check that the editor
 * closed; send() picks category 1, fills the title and optionally the content, taps send and
 * chooses the action from the resulting list. Picture tests register a content provider for the
 * "media" authority that answers from the media map, insert pictures through the picker, wait for
 * the editor's upload status text and then check that the published content points at server
 * copies whose bytes match.
 */
package com.briverix.reading.core;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briverix.reading.EditBlogActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.webView.WebViewCommon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher writes a blog post and publishes it, then edits it from the blog list into a draft.
 * Pictures picked from the media store are uploaded and published with their server addresses.
 */
public class BlogTest extends CoreTestBase {

    /** Picks a category, fills the editor and sends with the chosen action (0 draft, 1 publish); waits for 成功. */
    private static void write(EditBlogActivity editor, String title, String content, int action) {
        send(editor, title, content, action);
        waitToast("成功");
        // A successful send closes the editor, so a still-open editor fails the test.
        assertTrue(editor.isFinishing());
    }

    /** Picks a category, fills the editor (the content unless null) and taps the action (0 draft, 1 publish). */
    private static void send(EditBlogActivity editor, String title, String content, int action) {
        // Waits until the most recent dialog has closed, so the taps below reach the editor rather
        // than a dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(editor, R.id.edit_blog_classify);
        // Item 1 of the category list is expected to be 读书笔记, as the next line checks.
        dialogItem(1);
        assertEquals("读书笔记", text(editor, R.id.edit_blog_classify_text));
        // The title and the content are edited in views carrying the platform ids text1 and text2.
        setText(editor, android.R.id.text1, title);
        if (content != null) {
            setText(editor, android.R.id.text2, content);
        }
        // Clearing the earlier toasts means a toast from before this send cannot satisfy the check
        // that follows it.
        ShadowToast.reset();
        tap(editor, R.id.edit_blog_send);
        dialogItem(action);
    }

    @Test
    public void postIsPublishedThenEditedIntoADraft() throws Exception {
        loginAs("teacher");
        // as the home tile 1007 opens the editor
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), EditBlogActivity.class)
                .putExtra("TITLE_PARAM", "").putExtra("CONTENT_PARAM", "")
                .putExtra("TITLE_PLACEHOLDER_PARAM", "标题").putExtra("CONTENT_PLACEHOLDER_PARAM", "内容").putExtra("EDITOR_PARAM", 1);
        // Publishing (action 1) must put the post into the newest-post list fetched for user 1001.
        write(start(EditBlogActivity.class, tile), "读《草房子》有感", "<p>桑桑的故事让人感动。</p>", 1);
        assertTrue(fetch(server.base("ice") + "/index/findNewBlog?userId=1001").contains("读《草房子》有感"));

        // as the "my" tab's blog row (1005) opens the list
        String list = server.base("ice") + "/me/blogList?userId=1001";
        WebViewCommon blogs = start(WebViewCommon.class, "url", list, "web_view_type", "3");
        // Keeps only the digits after logId= in the link. For example, ".../edit?logId=42" becomes
        // "42".
        String logId = link(fetch(list), "读《草房子》有感").replaceAll(".*logId=(\\d+).*", "$1");
        Object js = shadowOf(inner(blogs.findViewById(R.id.webview_common))).getJavascriptInterface("JavascriptInterface");
        // Calls the page's JavaScript bridge method toEditBlog directly with user 1001 and the
        // post's id, just as the list page would.
        js.getClass().getMethod("toEditBlog", String.class, String.class).invoke(js, "1001", logId);
        EditBlogActivity editor = start(EditBlogActivity.class, waitNext(blogs));
        // The editor opened from the list comes filled with the stored post, starting with its
        // title.
        assertEquals("读《草房子》有感", text(editor, android.R.id.text1));
        // Action 0 saves the changed post as a draft instead of publishing it.
        write(editor, "读《草房子》有感（修改中）", "<p>还要再想想。</p>", 0);

        String mine = fetch(list);
        // The list marks drafts with " （草稿）" right after the link text.
        assertTrue(mine.contains("读《草房子》有感（修改中）</a> （草稿）"));
        // Once saved as a draft, the post must leave the newest-post list; both titles contain
        // 草房子, so neither may appear.
        assertFalse(fetch(server.base("ice") + "/index/findNewBlog?userId=1001").contains("草房子"));
    }

    /** The phone's media store, as far as the editor asks it: a picture's row holds the path of its file. */
    private final Map<Uri, String> media = new HashMap<>();

    /** A picture in the media store whose file holds bytes. */
    private Uri picture(String bytes) throws Exception {
        // JUnit makes a new test instance per test, so the map starts empty and the provider is
        // registered once in each test that adds a picture.
        if (media.isEmpty()) {
            ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
                @Override public boolean onCreate() { return true; }
                @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                    MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                    // Every query returns one row whose DATA column holds the file path stored for
                    // that uri; an unknown uri gives a null path.
                    c.addRow(new Object[]{media.get(uri)});
                    return c;
                }
                @Override public String getType(Uri uri) { return "image/png"; }
                @Override public Uri insert(Uri uri, ContentValues values) { return null; }
                @Override public int delete(Uri uri, String where, String[] args) { return 0; }
                @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
            });
        }
        // Uris are numbered from 1 and files from 0. The first picture gets ".../media/1" backed
        // by picture0.png, the second ".../media/2" backed by picture1.png.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (media.size() + 1));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + media.size() + ".png");
        // The text is written as UTF-8 bytes, so fetching the uploaded copy later must return the
        // same text.
        Files.write(f.toPath(), bytes.getBytes("UTF-8"));
        media.put(uri, f.getPath());
        return uri;
    }

    /** Taps 插入图片, picks 选择图片 from the menu and answers the picker with picked (null: cancelled). */
    private static void insertPicture(EditBlogActivity editor, Uri picked) {
        tap(withText(editor.getWindow().getDecorView(), "插入图片"));
        // The menu's first entry must read 选择图片, and item 0 is then chosen.
        assertEquals("选择图片", ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
        dialogItem(0);
        // Replies to the editor's pending request. A null pick answers as cancelled with no data;
        // otherwise the picked uri is sent as the result's data.
        Intent chooser = answer(editor, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        // The editor launched a chooser that wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Lets the editor handle the result, inserting the picture and starting its upload, before
        // the caller continues.
        idle();
    }

    /** Signs in as the teacher and opens the editor from the home grid's 写博客. */
    private EditBlogActivity openEditor() {
        Activity tabs = loginAs("teacher");
        tap(homeTile(tabs, "写博客"));
        return startNext(tabs, EditBlogActivity.class);
    }

    private static void waitStatus(EditBlogActivity editor, String status) {
        // A status is any view in the editor's window showing that exact text, so it is polled
        // until one appears.
        waitFor(() -> withText(editor.getWindow().getDecorView(), status) != null);
    }

    @Test
    public void picturesAreUploadedAndPublishedWithTheirServerAddresses() throws Exception {
        EditBlogActivity editor = openEditor();
        setText(editor, android.R.id.text2, "<p>春游</p>");
        insertPicture(editor, null);
        // Cancelling the pick must leave the content exactly as typed.
        assertEquals("<p>春游</p>", text(editor, android.R.id.text2));

        Uri first = picture("first picture"), second = picture("second picture");
        insertPicture(editor, first);
        assertTrue(text(editor, android.R.id.text2).contains("<img src=\"" + first + "\""));
        waitStatus(editor, "上传完成");
        // Blanking the first status text means the next wait can only be met by the second
        // upload's status.
        withText(editor.getWindow().getDecorView(), "上传完成").setText("");
        insertPicture(editor, second);
        waitStatus(editor, "上传完成");
        // A null content keeps the editor's text, which now contains both pictures.
        write(editor, "春游", null, 1);

        String list = fetch(server.base("ice") + "/me/blogList?userId=1001");
        String logId = link(list, "春游").replaceAll(".*logId=(\\d+).*", "$1");
        // The stored body is read from the detail JSON at content.content.
        String content = json(fetch(server.base("ice") + "/me/getBlogDetail?logId=" + logId)).getJSONObject("content").getString("content");
        // After publishing, no local uri may remain; the content is passed as the message so a
        // failure shows it.
        assertFalse(content, content.contains("content://"));
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(content);
        assertTrue(img.find());
        assertEquals("first picture", fetch(img.group(1)));
        assertTrue(img.find());
        // The img sources appear in insertion order, and each fetched copy returns the bytes
        // written for that picture.
        assertEquals("second picture", fetch(img.group(1)));
    }

    @Test
    public void aFailedUploadHoldsThePostUntilItsRetrySucceeds() throws Exception {
        EditBlogActivity editor = openEditor();
        // Redirects picture uploads to /blog/down, where the upload ends in the retry status 点击重试.
        CommonDebugUtil.setDebugBlogUploadUrl(editor, server.base("ice") + "/blog/down");
        insertPicture(editor, picture("a picture"));
        waitStatus(editor, "点击重试");
        // send() is used instead of write() because publishing is refused while a picture has not
        // uploaded, so the editor stays open.
        send(editor, "重试", null, 1);
        waitToast("请图片上传完成后在发布");

        CommonDebugUtil.setDebugBlogUploadUrl(editor, server.base("ice") + "/blog/upload");
        // Once the real upload address is restored, tapping the retry text uploads the picture
        // again.
        tap(withText(editor.getWindow().getDecorView(), "点击重试"));
        waitStatus(editor, "上传完成");
        write(editor, "重试", null, 1);
        assertTrue(fetch(server.base("ice") + "/me/blogList?userId=1001").contains("重试"));
    }
}
