/*
 * Drives OtherWebViewActivity on school portal pages and calls the methods of its script bridge as
 * the page's JavaScript would. open() starts the screen, checks the URL it loaded, and keeps the
 * platform WebView and the bridge object in fields that call(), locate() and chooseFile() rely on,
 * so each test opens a page first. Camera results are produced by writing a bitmap to the output
 * Uri the camera intent carried. Location is produced by handing a fix straight to the listener
 * inside the activity's location helper, reached by reflection. Outcomes are read from the
 * server's attendance page and from the WebView's reload count.
 */
package com.briverix.reading.core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.briverix.reading.R;
import com.briverix.reading.activity.PhotoBrowserActivity;
import com.briverix.reading.activity.checkOnWork.CheckOnWorkActivity;
import com.briverix.reading.util.FileUtil;
import com.briverix.reading.webView.OtherWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A portal page and the native helpers its JavaScript asks for: duty sign-in, the page's file
 * input, face and scan-code sign-in.
 */
public class PortalTest extends CoreTestBase {

    /**
     * These three are set by open and read by the helpers below.
     */
    private OtherWebViewActivity portal;
    private android.webkit.WebView web;
    private Object js;

    private void open(String url) {
        portal = start(OtherWebViewActivity.class, "url", url);
        // The platform WebView that inner finds in the layout's web view; its shadow records
        // loads, reloads and the objects added as JavaScript interfaces.
        web = inner(portal.findViewById(R.id.web_view));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Looked up by the name the page script uses, window.JavascriptInterface; a different
        // registration name would leave js null.
        js = shadowOf(web).getJavascriptInterface("JavascriptInterface");
    }

    /** What the page's script calls on window.JavascriptInterface. */
    private void call(String method, String... args) throws Exception {
        callBridge(js, method, args);
        // Lets work the bridge method posted to the main looper run before the test checks its
        // effects.
        idle();
    }

    /** Answers the camera a screen started last as the camera does: the picture goes to the file it was handed. */
    private static void photograph(Activity a, Bitmap picture) throws Exception {
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera was handed an output Uri, so the picture is written to that file rather than
        // returned in the result.
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture);
        // The data is null, as a camera returns it when it has written to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    private static void write(Uri media, Bitmap picture) throws Exception {
        File f = FileUtil.getFileByUri(media, RuntimeEnvironment.getApplication());
        // The folder behind the Uri may not exist yet in the test file system.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality argument of 100, so the size read back is
            // exactly the one drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A plain grey picture with no code in it: scan sign finds nothing to read in it, and the
     * 30-pixel album width later tells it apart from 64-pixel sign photos.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        return b;
    }

    /** A QR code of text, as the school prints its sign code. */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Copies the 200 by 200 matrix one pixel per module bit, black for set and white
                // for clear.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /**
     * Hands the app's location listener a fix at this point with its address, as the AMap
     * location service does once its servers have filled the address in.
     */
    private void locate(double latitude, double longitude) throws Exception {
        // Reflection depends on the field names locationUtils and listener; renaming either in the
        // app breaks this helper.
        Field utils = OtherWebViewActivity.class.getDeclaredField("locationUtils");
        utils.setAccessible(true);
        Object locationUtils = utils.get(portal);
        Field listener = locationUtils.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAddress("北京市东城区东华门街道实验小学");
        // An error code of 0 marks the fix as successful in the AMap location API.
        fix.setErrorCode(0);
        ((AMapLocationListener) listener.get(locationUtils)).onLocationChanged(fix);
        idle();
    }

    /**
     * Asks for a file as the page's file input does, then picks item of the app's 相册/拍照 choice;
     * returns what the page gets once the started screen answered with resultCode and data.
     */
    private Uri[] chooseFile(int item, int resultCode, Intent data) {
        com.tencent.smtt.sdk.WebView x5 = portal.findViewById(R.id.web_view);
        // A one-element array lets the lambda store the callback's value where this method can
        // read it afterwards.
        Uri[][] chosen = new Uri[1][];
        // The file-chooser params are null; the app answers with its album/camera choice dialog,
        // picked by dialogItem next.
        x5.getWebChromeClient().onShowFileChooser(x5, uris -> chosen[0] = uris, null);
        dialogItem(item);
        answer(portal, resultCode, data);
        // Stays null unless the callback got an array; the cancelled camera below expects exactly
        // that.
        return chosen[0];
    }

    @Test
    public void pageHelpersCallOpenAndSign() throws Exception {
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        // The page is fetched directly so each bridge call can be matched to the script call the
        // page really holds.
        String page = fetch(attendance);

        call("callPhone", "13912345678");
        assertTrue(page.contains("callPhone('13912345678')"));
        // Dialing waits for the confirmation dialog showing the number; only its positive button
        // starts ACTION_CALL with a tel: Uri.
        dialogButton(waitMessage("13912345678"), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());

        // A relative path is joined to the server base before the new page screen starts.
        call("goNewPage", "/app/timetable?userId=1001");
        assertEquals(server.base("ice") + "/app/timetable?userId=1001", next(portal, OtherWebViewActivity.class).getStringExtra("url"));

        String picture = server.base("file") + "/upload/1.jpg";
        call("addImage", picture);
        call("openImage", picture);
        Intent browse = next(portal, PhotoBrowserActivity.class);
        // openImage opens the browser with the images registered by addImage; one added picture
        // gives a one-element array.
        assertArrayEquals(new String[]{picture}, browse.getStringArrayExtra("imageUrls"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        com.tencent.smtt.sdk.WebView x5 = portal.findViewById(R.id.web_view);
        // Returning true means the web view does not load the outside link itself: an ACTION_VIEW
        // intent goes out and the last loaded URL stays the attendance page.
        assertTrue(x5.getWebViewClient().shouldOverrideUrlLoading(x5, "https://www.example.org/"));
        Intent browser = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/", browser.getDataString());
        assertEquals(attendance, shadowOf(web).getLastLoadedUrl());

        String timetable = server.base("ice") + "/app/timetable?userId=1001";
        x5.getWebViewClient().shouldOverrideUrlLoading(x5, timetable);   // the school's own pages stay here
        assertEquals(timetable, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void dutySignIsListedAndAFarFixRefused() throws Exception {
        // Sign-in needs the location permissions for the fix and mounted storage for the camera's
        // output file.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        // The page passes the school point as longitude first, then latitude, while locate takes
        // latitude first.
        assertTrue(fetch(attendance).contains("dutySign('1','116.397128','39.916527')"));

        call("dutySign", "1", "116.397128", "39.916527");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);   // 正在定位……
        // About 0.00003 degrees off in each axis, a few metres from the school point, well inside
        // 500 m.
        locate(39.9165, 116.3971);
        photograph(portal, picture(64, 48));
        dialogButton(waitMessage(m -> m.startsWith("上班签到成功：")), DialogInterface.BUTTON_NEGATIVE);
        // One reload shows the page refreshed after the successful sign.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(fetch(attendance).contains("<li>上班 "));
        assertTrue(fetch(attendance).contains("北京市东城区东华门街道实验小学</li>"));

        // The page's file input after that sign photo, and after a cancelled camera: the album's picture.
        Uri album = portal.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        write(album, picture(30, 20));
        Uri[] picked = chooseFile(0, Activity.RESULT_OK, new Intent().setData(album));
        // Width 30 rather than 64 shows the page got the album picture, not the sign photo taken
        // just before.
        assertEquals(30, BitmapFactory.decodeFile(FileUtil.getFileByUri(picked[0], portal).getPath()).getWidth());
        // Item 1 is the camera; cancelling it hands the page null.
        assertNull(chooseFile(1, Activity.RESULT_CANCELED, null));
        // Picking from the album again after the cancel checks that the cancelled camera left
        // nothing behind.
        picked = chooseFile(0, Activity.RESULT_OK, new Intent().setData(album));
        assertEquals(30, BitmapFactory.decodeFile(FileUtil.getFileByUri(picked[0], portal).getPath()).getWidth());

        call("dutySign", "2", "116.397128", "39.916527");
        // 39.9345 minus 39.916527 is about 0.018 degrees of latitude, roughly 2 km at 111 km per
        // degree.
        locate(39.9345, 116.3971);   // 2 km north of the school
        photograph(portal, picture(64, 48));
        dialogButton(waitMessage("签到失败：距离学校500米以外"), DialogInterface.BUTTON_NEGATIVE);
        // The refused sign leaves no off-duty entry on the page.
        assertFalse(fetch(attendance).contains("<li>下班 "));
    }

    @Test
    public void faceAndScanSignsAppearOnTheReloadedPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("teacher");
        String attendance = server.base("ice") + "/app/attendance?userId=1001";
        open(attendance);
        String page = fetch(attendance);
        assertTrue(page.contains("gosign('1','1')"));

        call("gosign", "1", "1");
        // Builds the sign screen from the intent the portal started for a result, so returnResult
        // can hand its answer back.
        CheckOnWorkActivity face = startForResult(portal, CheckOnWorkActivity.class);
        tap(face, R.id.check_on_work_sign);
        photograph(face, picture(64, 48));
        waitFor(face::isFinishing);
        // The result goes back to the portal, which reloads the page once.
        returnResult(portal, face);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(fetch(attendance).contains("<li>教职工例会 签到 面部识别 "));

        call("scanCodeSign");
        CheckOnWorkActivity scan = startForResult(portal, CheckOnWorkActivity.class);
        tap(scan, R.id.check_on_work_sign);
        photograph(scan, picture(64, 48));
        // The grey picture holds no code, so the screen asks for another shot and stays open.
        dialogButton(waitMessage("未识别到签到码，请对准签到码重新拍摄"), DialogInterface.BUTTON_NEGATIVE);
        tap(scan, R.id.check_on_work_sign);
        // A readable code that the server never issued is refused by the server, not the scanner.
        photograph(scan, qrCode("QD-not-issued"));
        dialogButton(waitMessage("签到失败：签到码无效或已过期"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(scan.isFinishing());
        // The offset 9 is the length of the marker, six characters before <b> plus the three of
        // <b>, so the substring is just the code up to the next </b>.
        String code = page.substring(page.indexOf("今日签到码：<b>") + 9, page.indexOf("</b>", page.indexOf("今日签到码：<b>")));
        tap(scan, R.id.check_on_work_sign);
        photograph(scan, qrCode(code));
        waitFor(scan::isFinishing);
        returnResult(portal, scan);
        waitToast("签到成功");
        // The reload count is cumulative: one after the face sign and one after the scan sign.
        assertEquals(2, shadowOf(web).getReloadInvocations());
        assertTrue(fetch(attendance).contains("<li>扫码签到 "));
    }

    @Test
    public void faceSignWorksWhenTheScreenIsRebuiltBehindTheCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("teacher");
        // The extras are built here, so the sign screen starts without the portal in front of it.
        Intent sign = new Intent(RuntimeEnvironment.getApplication(), CheckOnWorkActivity.class)
                .putExtra("subjectId", "1").putExtra("type", "1").putExtra("requestType", "90010");
        ActivityController<CheckOnWorkActivity> face = Robolectric.buildActivity(CheckOnWorkActivity.class, sign).setup();
        tap(face.get(), R.id.check_on_work_sign);
        face.recreate();   // as a phone short of memory does while the camera is in front
        // The camera result goes to the rebuilt instance from face.get(), which has to finish the
        // sign from what it carried over from the first instance.
        photograph(face.get(), picture(64, 48));
        waitFor(face.get()::isFinishing);
        // Without a portal to reload, the sign is checked on the server's attendance page.
        assertTrue(fetch(server.base("ice") + "/app/attendance?userId=1001").contains("<li>教职工例会 签到 面部识别 "));
    }
}
