package com.briverix.reading.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.checkOnWork.CheckOnWorkActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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

    @Test
    public void dutySignLocatesThenAsksForAPhotoButNeedsAnAddress() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        assertTrue(fetch(attendance).contains("dutySign('1','116.397128','39.916527')"));

        call("dutySign", "1", "116.397128", "39.916527");
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating instanceof ProgressDialog);
        LocationManager lm = portal.getSystemService(LocationManager.class);
        waitFor(() -> {   // the phone's GPS reports about once a second until AMap hands over its fix
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9165);
            fix.setLongitude(116.3971);
            shadowOf(lm).simulateLocation(fix);
            pass(1);
            return !locating.isShowing();
        });
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(portal, Activity.RESULT_OK, null).getAction());
        // AMap fills in the address only from its own servers, which are not reachable here.
        dialogButton(waitMessage("未获取到定位地址"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(portal.isFinishing());
    }
}
