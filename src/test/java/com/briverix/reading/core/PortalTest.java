package com.briverix.reading.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.checkOnWork.CheckOnWorkActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12, job 4: a portal page and the native helpers its JavaScript asks for. */
public class PortalTest extends CoreTestBase {

    private OtherWebViewActivity portal;
    private Object js;

    private void open(String url) {
        portal = start(OtherWebViewActivity.class, "url", url);
        android.webkit.WebView web = inner(portal.findViewById(R.id.web_view));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        js = shadowOf(web).getJavascriptInterface("JavascriptInterface");
    }

    /** What the page's script calls on window.JavascriptInterface. */
    private void call(String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        js.getClass().getMethod(method, types).invoke(js, (Object[]) args);
        idle();
    }

    @Test
    public void pageHelpersCallOpenAndSign() throws Exception {
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        String page = fetch(attendance);

        call("callPhone", "13912345678");
        assertTrue(page.contains("callPhone('13912345678')"));
        dialogButton(waitMessage("13912345678"), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());

        call("goNewPage", "/app/timetable?userId=1001");
        assertEquals(server.base("ice") + "/app/timetable?userId=1001", next(portal, OtherWebViewActivity.class).getStringExtra("url"));

        String picture = server.base("file") + "/upload/1.jpg";
        call("addImage", picture);
        call("openImage", picture);
        Intent browse = next(portal, PhotoBrowserActivity.class);
        assertArrayEquals(new String[]{picture}, browse.getStringArrayExtra("imageUrls"));

        call("scanCodeSign");
        Intent scan = answer(portal, Activity.RESULT_OK, null);
        assertEquals(CheckOnWorkActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("90011", scan.getStringExtra("requestType"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }
}
