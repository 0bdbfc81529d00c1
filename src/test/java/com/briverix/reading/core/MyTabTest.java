/*
 * Drives the fourth tab of the bottom-tab screen for a logged-in teacher, against a test server
 * whose state the tests seed and read back. myTab seeds a points record for user 1001 before
 * logging in and waits until the tab shows it, so each test starts from a loaded tab. The tests
 * follow the notices row into a web view and the settings row into the about screen. They also
 * upload a new avatar, checking both the stored file and the URI the tab requests when shown
 * again, and confirm that logout returns to the login screen.
 */
package com.briverix.reading.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.BottomTabActivity;
import com.briverix.reading.activity.Login;
import com.briverix.reading.activity.my.InformationActivity;
import com.briverix.reading.webView.WebViewCommon;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The "my" tab: points and functions, a new avatar, about, log out. */
public class MyTabTest extends CoreTestBase {

    private BottomTabActivity myTab() {
        // Seeded before login so the tab's first load already finds it; the wait below expects the
        // label to read 5, the third argument.
        server.state.award("1001", 1000, 5, "布置朗读作业");
        BottomTabActivity tabs = (BottomTabActivity) loginAs("teacher");
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        waitFor(() -> "5".contentEquals(((TextView) tabs.findViewById(R.id.my_jifen)).getText()));
        return tabs;
    }

    @Test
    public void pointsFunctionsAndAbout() {
        BottomTabActivity tabs = myTab();
        assertEquals("王老师", text(tabs, R.id.my_name));
        // The tap goes to the parent of the matching label, because the row container rather than
        // the text view handles the click.
        tap((View) withText(tabs.findViewById(R.id.my_linear), "我的公告").getParent());
        Intent notices = next(tabs, WebViewCommon.class);
        // The notices link carries the logged-in user's id, the same 1001 seeded in myTab.
        assertEquals(server.base("ice") + "/me/noticeList?userId=1001", notices.getStringExtra("url"));
        assertEquals("2", notices.getStringExtra("web_view_type"));

        tap(tabs, R.id.my_setting);
        InformationActivity about = start(InformationActivity.class, next(tabs, InformationActivity.class));
        assertEquals("V1.0", text(about, R.id.app_version_name));
    }

    @Test
    public void newAvatarIsUploaded() throws Exception {
        BottomTabActivity tabs = myTab();
        File picture = pngFile("head.png");
        tap(tabs, R.id.my_head_img);
        // Item 0 of the dialog is the choice whose result is answered below with the picture's
        // file Uri, as a picker would return it.
        dialogItem(0);
        answer(tabs, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitToast("头像上传成功");
        String header = server.state.person("1001").header;
        assertNotNull(header);
        // Comparing the stored file's byte size with the source picture shows that the upload
        // arrived whole.
        assertEquals(picture.length(), Files.size(server.state.file(header)));

        // 我的 opened again asks for the uploaded picture (held paused, so the request stays to be seen)
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        // Switching to another tab and back makes the tab bind the head image again.
        host.setCurrentTab(0);
        idle();
        // While the loader is paused, the request stays pending, so getLoadingUriForView still
        // reports the URI asked for.
        ImageLoader.getInstance().pause();
        try {
            host.setCurrentTab(3);
            idle();
            String asked = ImageLoader.getInstance().getLoadingUriForView((ImageView) tabs.findViewById(R.id.my_head_img));
            // The requested URI is the server base, then the stored header name, then an
            // underscore suffix; the message argument shows the actual URI if the check fails.
            assertTrue(asked, asked.startsWith(server.base("ice") + header + "_"));
        } finally {
            // Resumed in finally so a failed assertion does not leave the loader singleton paused
            // for later tests.
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        BottomTabActivity tabs = myTab();
        tap(tabs, R.id.my_exit);
        Dialog confirm = waitDialog("是否退出程序");
        // The positive button is the one that leads on to the login screen.
        dialogButton(confirm, DialogInterface.BUTTON_POSITIVE);
        next(tabs, Login.class);
        assertTrue(tabs.isFinishing());
    }
}
