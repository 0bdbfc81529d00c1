package com.briverix.reading.picture;

import android.app.Activity;
import android.app.Dialog;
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

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The picture gallery (作品展播) as its users reach it: the teacher from home tile 1010, a student
 * (whose home has no such tile) by the Intent HomeFragment builds, after a real login. The screen
 * is tall so that the lists lay out every row they hold.
 */
@Config(qualifiers = "w480dp-h6000dp")
public abstract class PictureTestBase extends ServerTestBase {

    /** Logs in as a student and opens the gallery as HomeFragment does (no extras). */
    protected ArtWorksActivity openGalleryAs(String loginName) {
        loginAs(loginName);
        InitDataValues.artWorkType = null;
        ArtWorksActivity art = start(ArtWorksActivity.class);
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
    protected static String banner(Activity activity) {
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

    /**
     * Waits until an XRecyclerView has no refresh out (its refresh row no longer reads 正在刷新...):
     * until then it ignores the next refresh, as after a new search or filter.
     */
    protected static void waitRefreshed(View list) {
        waitFor(() -> withText(list, "正在刷新...") == null);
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

    /** Picks the guiding teacher on ChooseTeaActivity, from a screen that opened it by tapping. */
    protected static void chooseTeacher(Activity caller, String search, String name) {
        ChooseTeaActivity choose = startNext(caller, ChooseTeaActivity.class);
        ((android.support.v7.widget.SearchView) choose.findViewById(R.id.search_searchView)).setQuery(search, true);
        View recycler = choose.findViewById(R.id.search_recycler);
        waitFor(() -> texts(recycler, R.id.choose_item_name_txt).contains(name));
        inRow(recycler, R.id.choose_item_name_txt, name, R.id.choose_item_layout).performClick();
        returnResult(caller, choose);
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
        } catch (org.json.JSONException e) {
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
    protected String post(String path, String... pairs) {
        return postForm(server.base("picture") + path, pairs);
    }

    /** A work the student uploaded earlier (type id; auditState "3" also releases it). */
    protected void uploaded(String stuId, String workName, String typeId, String auditState) throws IOException {
        String reply = multipart(server.base("picture") + "/picturegallery/updateStu", "imgFile", "a.png",
                java.nio.file.Files.readAllBytes(pictureFile("guohua.png").toPath()),
                "workName", workName, "pictureType", typeId, "stuId", stuId, "teaId", "1001",
                "schoolzoneId", "5014001", "className", "三年级一班", "schoolSegmentId", "5015002",
                "auditState", auditState, "submitPersonId", stuId);
        assertTrue(reply, reply.contains("\"01\""));
    }
}
