package com.briverix.reading.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.checkOnWork.CheckOnWorkActivity;
import com.briverix.reading.webView.OtherWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12, job 4: a portal page and the native helpers its JavaScript asks for. */
public class PortalTest extends CoreTestBase {

    private OtherWebViewActivity portal;
    private Object js;

    private void open(String url) {
        portal = start(OtherWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherWebViewActivity.class)
                .putExtra("url", url));
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) portal.findViewById(R.id.web_view)).getView();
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
        String page = page(attendance);

        call("callPhone", "13912345678");
        assertEquals(true, page.contains("callPhone('13912345678')"));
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
        ShadowActivity.IntentForResult scan = shadowOf(portal).getNextStartedActivityForResult();
        assertEquals(CheckOnWorkActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("90011", scan.intent.getStringExtra("requestType"));
        shadowOf(portal).receiveResult(scan.intent, Activity.RESULT_OK, null);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dutySignTakesAFixAndAPhotoButNeedsAnAddress() throws Exception {
        loginAs("teacher");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        File photo = File.createTempFile("duty", ".jpg");
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(media);
        open(server.base("ice") + "/app/attendance?userId=1001");

        call("dutySign", "1", "116.397128", "39.916527");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9165);
        fix.setLongitude(116.3971);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        long deadline = System.currentTimeMillis() + 20000;
        while (camera[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            camera[0] = shadowOf(portal).getNextStartedActivityForResult();
        }
        Dialog dd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DBG dialog " + dd + " " + (dd == null ? "" : ((android.widget.TextView) dd.findViewById(android.R.id.message)).getText()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].intent.getAction());
        shadowOf(portal).receiveResult(camera[0].intent, Activity.RESULT_OK, null);
        Dialog alert = waitMessage("未获取到定位地址");
        alert.getWindow();
    }
}
