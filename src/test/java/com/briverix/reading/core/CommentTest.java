/*
 * Follows a notice from the teacher's notice list to its page, then to the comment screen, and
 * checks the comment box's length and empty checks before a comment is stored. follow() hands a
 * link to the web view client as a tap would, and next() returns the activity each screen started.
 * A second test calls the notice page's bridge method callPhone on its own thread and checks the
 * dial intent. A third test shows that news which takes no comments answers the comment button
 * with a toast.
 */
package com.briverix.reading.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.briverix.reading.R;
import com.briverix.reading.webView.CommentWebViewActivity;
import com.briverix.reading.webView.DetailsWebViewActivity;
import com.briverix.reading.webView.WebViewCommon;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notice list, a notice's page, a comment on it; the comment box's checks and news closed to comments. */
public class CommentTest extends CoreTestBase {

    /** Opens a page's link the way the X5 web view hands a tapped link to the screen. */
    private static void follow(View x5, String url) {
        android.webkit.WebView web = inner(x5);
        // The screen's own web view client decides what a link opens, here the notice's detail
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void noticeIsReadAndCommented() throws Exception {
        loginAs("teacher");
        String list = server.base("ice") + "/me/noticeList?userId=1001";
        WebViewCommon notices = start(WebViewCommon.class, "url", list, "web_view_type", "2");
        // Opened with web_view_type "2", the list shows its edit button.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.web_edit_btn).getVisibility());
        follow(notices.findViewById(R.id.webview_common), link(fetch(list), "期中考试安排"));
        DetailsWebViewActivity detail = start(DetailsWebViewActivity.class, next(notices, DetailsWebViewActivity.class));

        tap(detail, R.id.web_detail_comment);
        Intent open = next(detail, CommentWebViewActivity.class);
        String comments = open.getStringExtra("url");
        // The comments address carries the notice's tId 501, columnId 1 and the signed-in user
        // 1001.
        assertEquals(server.base("ice") + "/im/lookNewsComments?tId=501&columnId=1&userId=1001", comments);
        CommentWebViewActivity screen = start(CommentWebViewActivity.class, open);
        assertEquals(comments, shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview_comment)).getLastLoadedUrl());

        tap(screen, R.id.web_edit);
        // Submitting an empty box is refused before any request is sent.
        tap(popup().findViewById(R.id.popup_submit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) popup().findViewById(R.id.popup_edit)).setText(new String(new char[101]).replace('\0', '好'));
        tap(popup().findViewById(R.id.popup_submit));
        assertEquals("内容不得大于100字", ShadowToast.getTextOfLatestToast());
        ((EditText) popup().findViewById(R.id.popup_edit)).setText("请家长督促复习");
        tap(popup().findViewById(R.id.popup_submit));
        waitToast("评论成功");
        String shown = fetch(comments);
        // The stored comment shows both its text and the commenter's name, 王老师.
        assertTrue(shown.contains("请家长督促复习") && shown.contains("王老师"));
    }

    @Test
    public void aNumberOnANoticePageIsDialledWithItsLeadingZero() throws Exception {
        loginAs("teacher");
        WebViewCommon notices = start(WebViewCommon.class, "url", server.base("ice") + "/me/noticeList?userId=1001", "web_view_type", "2");
        Object js = shadowOf(inner(notices.findViewById(R.id.webview_common))).getJavascriptInterface("JavascriptInterface");
        // Runs on a separate thread as the web view's bridge would, so the dialog must be posted
        // back to the screen.
        callBridge(js, "callPhone", "02088886666");
        dialogButton(waitMessage("02088886666"), DialogInterface.BUTTON_POSITIVE);
        // Once the dialog is confirmed, the dial intent keeps the leading zero of the number.
        assertEquals("tel:02088886666", shadowOf(notices).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsClosedToCommentsSaysSo() throws Exception {
        loginAs("teacher");
        String url = link(fetch(server.base("ice") + "/im/info?userId=1001"), "秋季运动会圆满结束");
        DetailsWebViewActivity detail = start(DetailsWebViewActivity.class, "url", url, "web_view_type", "1");
        tap(detail, R.id.web_detail_comment);
        // This news item takes no comments, so tapping the comment button only shows the toast
        // "不可评论".
        assertEquals("不可评论", ShadowToast.getTextOfLatestToast());
    }
}
