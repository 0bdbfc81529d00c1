package com.briverix.reading.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.ChooseTeaActivity;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.briverix.server.State;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture gallery (作品展播) as its users reach it: the teacher from home tile 1010, a student
 * (whose home has no such tile) by the Intent HomeFragment builds, after a real login. The screen
 * is tall so that the lists lay out every row they hold.
 */
@Config(qualifiers = "w480dp-h6000dp")
public abstract class PictureTestBase extends ServerTestBase {

    /** Logs in as a student and opens the gallery as HomeFragment does (no extras). */
    protected ArtWorksActivity openGalleryAs(String loginName) {
        Activity home = loginAs(loginName);
        InitDataValues.artWorkType = null;
        ArtWorksActivity art = Robolectric.buildActivity(ArtWorksActivity.class,
                new Intent(home, ArtWorksActivity.class)).setup().get();
        waitFor(() -> InitDataValues.artWorkType != null);
        return art;
    }

    /** Opens the boom menu and taps entry index; returns the screen it starts. */
    protected Activity menu(ArtWorksActivity art, int index) {
        art.findViewById(R.id.art_work_boom_menu_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<BoomButton> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), BoomButton.class, buttons);
        buttons.get(index).performClick();
        return startNext(art);
    }

    /** The title and text of the alert banner now shown on the screen ("" when none). */
    protected static String alert(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        View title = decor.findViewWithTag("alerter_title");
        View text = decor.findViewWithTag("alerter_text");
        return (title == null ? "" : ((TextView) title).getText().toString())
                + (text == null ? "" : ((TextView) text).getText().toString());
    }

    /** The texts of every shown TextView with this id under root, top to bottom. */
    protected static List<String> texts(View root, int id) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            if (v.getId() == id && v.isShown()) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    /** The shown view with this id in the row whose TextView rowTextId reads rowText. */
    protected static View inRow(View root, int rowTextId, String rowText, int id) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (v.getId() == rowTextId && v.isShown() && rowText.contentEquals(v.getText())) {
                for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                    View found = row.findViewById(id);
                    if (found != null && found.isShown()) {
                        return found;
                    }
                }
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    /** Waits until the TextViews with this id read exactly these texts. */
    protected static void waitForTexts(View root, int id, String... expected) {
        List<String> want = java.util.Arrays.asList(expected);
        waitFor(() -> texts(root, id).equals(want));
    }

    protected static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Starts the screen from's last start asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Activity a = startNext(from);
        assertTrue(a.getClass().getName(), type.isInstance(a));
        return type.cast(a);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Picks the guiding teacher on ChooseTeaActivity, from a screen that opened it by tapping. */
    protected static void chooseTeacher(Activity caller, String search, String name) {
        Intent started = shadowOf(caller).peekNextStartedActivity();
        ChooseTeaActivity choose = next(caller, ChooseTeaActivity.class);
        ((android.support.v7.widget.SearchView) choose.findViewById(R.id.search_searchView)).setQuery(search, true);
        View recycler = choose.findViewById(R.id.search_recycler);
        waitFor(() -> texts(recycler, R.id.choose_item_name_txt).contains(name));
        inRow(recycler, R.id.choose_item_name_txt, name, R.id.choose_item_layout).performClick();
        returnResult(caller, started, choose);
    }

    /** CommonAPI opens a detail at most once a second; lets the app's clock pass that second. */
    protected static void secondLater() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
    }

    /** A picture file as the gallery picker would hand it over. */
    protected static File pictureFile(String seedName) throws IOException {
        File f = File.createTempFile("art", ".png");
        try (InputStream in = State.class.getResourceAsStream("picture/" + seedName); OutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        return f;
    }

    // ---- fixtures: what other clients of the school's server did before a test ------------------

    /** The view of a pager's page, once its fragment exists (null before). */
    protected static View page(android.support.v4.view.ViewPager pager, int i) {
        android.support.v4.app.Fragment f = ((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) pager.getAdapter()).getPage(i);
        return f == null ? null : f.getView();
    }

    /** The gallery's first tab (作品), once it is there. */
    protected static View worksTab(ArtWorksActivity art) {
        android.support.v4.view.ViewPager pager = art.findViewById(R.id.viewpager);
        waitFor(() -> page(pager, 0) != null);
        return page(pager, 0);
    }

    /** A released work as the browse list shows it to personId (null when it is not there). */
    protected org.json.JSONObject browsed(String personId, String workName) {
        try {
            org.json.JSONArray data = new org.json.JSONObject(post("/artWorks/artWorksList", "personId", personId, "pageNo", "1"))
                    .getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (workName.equals(data.getJSONObject(i).getString("workName"))) {
                    return data.getJSONObject(i);
                }
            }
            return null;
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the server's browse list shows field of the work as value (to personId). */
    protected void waitForServer(String personId, String workName, String field, String value) {
        waitFor(() -> {
            try {
                return value.equals(browsed(personId, workName).getString(field));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A form POST to the picture server; returns its reply. */
    protected String post(String path, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.base("picture") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    /** A work the student uploaded earlier (type id; auditState "3" also releases it). */
    protected void uploaded(String stuId, String workName, String typeId, String auditState) throws IOException {
        String boundary = "----picturetest";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"workName", workName, "pictureType", typeId, "stuId", stuId, "teaId", "1001",
                "schoolzoneId", "5014001", "className", "三年级一班", "schoolSegmentId", "5015002",
                "auditState", auditState, "submitPersonId", stuId};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(java.nio.file.Files.readAllBytes(pictureFile("guohua.png").toPath()));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.base("picture") + "/picturegallery/updateStu").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        String reply = read(c);
        assertTrue(reply, reply.contains("\"01\""));
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
