package com.briverix.reading.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.briverix.reading.ServerTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the reading, listening and analysis tests share: starting a screen by the Intent its caller
 * builds, tapping, recording for a while, popups and toasts, and homework a teacher has set
 * (asked of the server as the teacher's screens ask it).
 */
public abstract class StudyTestBase extends ServerTestBase {

    @Before
    public void grantRecordingAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
    }

    /** What the app's media players were asked to play. */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    /** Waits until a media player of the app is asked to play this file under {file}. */
    protected void waitPlayed(String path) {
        DataSource source = DataSource.toDataSource(server.base("file") + path);
        waitFor(() -> played.contains(source));
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen from starts next, created and resumed (ServerTestBase.startNext, typed). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        return (T) startNext(from);
    }

    /**
     * Starts the Chronometers now showing under root. A Chronometer ticks only in a visible
     * window, and Robolectric's window session leaves windows hidden; telling the clock alone
     * spares drawing whole windows (which the legacy graphics shadows make slower every frame).
     */
    private static void clocksShown(View root) {
        if (root instanceof android.widget.Chronometer && root.isShown()) {
            root.dispatchWindowVisibilityChanged(View.VISIBLE);
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                clocksShown(g.getChildAt(i));
            }
        }
    }

    protected static Intent intent(Class<? extends Activity> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (chronometers tick, posted work runs). */
    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps start, records for the given seconds and taps stop. */
    protected static void record(View startStop, int seconds) {
        tap(startStop);
        clocksShown(startStop.getRootView());
        pass(seconds);
        tap(startStop);
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /** Waits until the list shows n rows and lays them out. */
    protected static void waitRows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
    }

    /** Measures and lays out a view (a RecyclerView makes its rows then). */
    protected static <V extends View> V layout(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    /** The view under root showing exactly this text (for views the code wires by android:onClick only). */
    protected static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The title of the Alerter banner shown last in this screen. */
    protected static String alerterTitle(Activity a) {
        View t = a.getWindow().getDecorView().findViewWithTag("alerter_title");
        return t == null ? null : ((android.widget.TextView) t).getText().toString();
    }

    /** The view of one row, laid out afresh. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    protected static void longPressRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    /** Picks an item of the list in the dialog shown last (framework or support AlertDialog). */
    protected static void dialogItem(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        items.performItemClick(null, which, which);
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    protected static void dialogButton(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        tap(b);
    }

    /** A request to the server replacement (group study), answered as JSON. */
    protected JSONObject ask(String pathAndAction, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int k = 0; k < params.length; k += 2) {
                form.append(k == 0 ? "" : "&").append(params[k]).append('=')
                        .append(URLEncoder.encode(params[k + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.base("study") + pathAndAction).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart request to the server replacement (group study) with one file part, answered as JSON. */
    protected JSONObject upload(String pathAndAction, String fileField, byte[] file, String... params) {
        try {
            String boundary = "----study" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int k = 0; k < params.length; k += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[k] + "\"\r\n\r\n"
                        + params[k + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"take.mp3\"\r\nContent-Type: audio/mpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(server.base("study") + pathAndAction).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of the server replacement as text. */
    protected static String fetch(String url) {
        try {
            return read(new URL(url).openStream());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The id of the first model recording in the library of lesson 101 (春天). */
    protected String libraryRecording() {
        try {
            JSONArray tree = new JSONArray(ask("/ResourceAction.a?showTree", "id", "1001", "type", "1",
                    "publisher", "语文(人教版)", "grade", "三年级").getString("content"));
            for (int i = 0; i < tree.length(); i++) {
                if ("0".equals(tree.getJSONObject(i).getString("isparent"))) {
                    return tree.getJSONObject(i).getString("id");
                }
            }
            throw new IllegalStateException("no library recording");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of the teacher's (and the students') class. */
    protected String classId() {
        return server.state.classes.get(0).cid;
    }

    /** The teacher (1001) sets a reading homework for the class as the setting screens do; type 1 in class, 2 out of class. */
    protected void teacherSetsReading(String type, String remark) {
        if ("1".equals(type)) {
            ask("/RecordingAction.a?doSave", "id", "1001", "rid", libraryRecording(), "cid", classId(), "type", "1", "remark", remark);
        } else {
            ask("/RecordingAction.a?doSave", "id", "1001", "cid", classId(), "type", "2", "remark", remark);
        }
    }

    /** A student hands in a recording for a reading homework (type 1 in class, 2 out of class), as the student's screen does. */
    protected void studentHandsIn(String studentId, String type) {
        try {
            String disposeid = studentWork(studentId, "myUnfinishedWork", type).getString("id");
            upload("1".equals(type) ? "/RecordingActionThree.a" : "/RecordingAction.a", "file", new byte[]{1, 2, 3},
                    "fileLength", "5", "id", disposeid, "type", "1", "score", "80", "personId", studentId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row of a student's list (WorkAction.a?myUnfinishedWork / myFinishedWork, type 1 or 2). */
    protected JSONObject studentWork(String studentId, String action, String type) {
        try {
            JSONObject page = ask("/WorkAction.a?" + action, "id", studentId, "type", type, "pageNo", "1", "pageSize", "15")
                    .getJSONObject("content").getJSONObject(action.contains("Unfinished") ? "unfinish" : "finish");
            return page.getJSONArray("pageElements").getJSONObject(0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher (1001) sets an analysis homework with one problem photo for the class, as the setting screen does. */
    protected void teacherSetsAnalysis(String remark) {
        upload("/AnalysisMathAction.a", "file1", new byte[]{(byte) 0x89, 'P', 'N', 'G'},
                "id", "1001", "cid", classId(), "type", "1", "remark", remark);
    }

    /** The first row of a student's analysis list (myUnfinishedWork / myFinishedWork). */
    protected JSONObject analysisWork(String studentId, String action) {
        try {
            JSONObject page = ask("/AnalysisMathAction.a?" + action, "id", studentId, "type", "1", "pageNo", "1",
                    "pageSize", "15").getJSONObject("content").getJSONObject(action.contains("Unfinished") ? "unfinish" : "finish");
            return page.getJSONArray("pageElements").getJSONObject(0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A student records an answer to the newest unfinished analysis homework, as the answer screen does. */
    protected void studentAnswers(String studentId) {
        try {
            upload("/AnalysisMathUploadAction.a", "file", new byte[]{7, 8, 9}, "fileLength", "6",
                    "id", analysisWork(studentId, "myUnfinishedWork").getString("id"), "type", "1", "score", "70",
                    "personId", studentId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A student records the newest finished answer again (a redo), as the redo screen does. */
    protected void studentRedoes(String studentId) {
        try {
            JSONObject w = analysisWork(studentId, "myFinishedWork");
            upload("/AnalysisMathUploadStuAction.a", "stuFile", new byte[]{1, 1, 2}, "fileLength", "7",
                    "id", w.getString("id"), "workId", w.getString("workid"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
