package com.briverix.reading.dictation;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the dictation tests share: screens started by the Intent their caller builds, taps, popup
 * and tree picks, screens opened for a result, and dictations set or marked as the screens do it.
 */
public abstract class DictationTestBase extends ServerTestBase {

    private ShadowActivity.IntentForResult pending;

    @Before
    public void playAnyWordAndWriteStorage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }

    protected static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void waitRows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** The row view the list's adapter makes for position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The first view under v (v included) that is a TextView showing text, or null. */
    protected static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Picks the row showing text in the list of the popup window shown last. */
    protected static void pick(String text) {
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (find(row(lv, i), text) != null) {
                tapRow(lv, i);
                return;
            }
        }
        fail("no row " + text);
    }

    /** Picks subject, publisher and grade on a tree screen (tree_acticity) and waits for its tree. */
    protected static void chooseBook(Activity a, String subject, String publisher) {
        ListView tree = (ListView) a.findViewById(R.id.id_tree);
        if (text(a, R.id.subject_tv).length() > 0) {
            // the screen restored the last choice and loads that tree first
            waitFor(() -> tree.getAdapter() != null);
        }
        tap(a, R.id.subject_tv);
        pick(subject);
        tap(a, R.id.publish_tv);
        pick(publisher);
        tap(a, R.id.grad_tv);
        pick("三年级");
        waitFor(() -> tree.getAdapter() != null);
    }

    /** Opens every group of a tree list and ticks the leaves named, or every leaf when none is named. */
    protected static void tick(ListView tree, String... names) {
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Node n = (Node) tree.getAdapter().getItem(i);
            if (!n.isLeaf() && !n.isExpanded()) {
                tapRow(tree, i);
            }
        }
        TreeAdapter adapter = (TreeAdapter) tree.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Node n = (Node) adapter.getItem(i);
            if (n.isLeaf() && (wanted.isEmpty() || wanted.contains(n.getText()))) {
                ((CheckBox) row(tree, i).findViewById(R.id.tree_checkbox)).performClick();
            }
        }
        idle();
    }

    /** The screen caller started for a result, created and resumed. */
    protected <T extends Activity> T forResult(Activity caller, Class<T> cls) {
        pending = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), pending.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, pending.intent).setup().get();
    }

    /** Hands the result the screen opened by forResult finished with back to caller. */
    protected void returnTo(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(pending.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    // ---- state set up as the screens would, straight through the server

    /** A request to the server replacement (group study) as a form post, answered as JSON. */
    protected JSONObject ask(String pathAndAction, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int k = 0; k < params.length; k += 2) {
                form.append(k == 0 ? "" : "&").append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.base("study") + pathAndAction).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    b.write(buf, 0, n);
                }
                return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher (1001) sets a Chinese dictation of the word node ids rids for class 31. */
    protected void teacherSets(String rids, String remark) {
        ask("/ListeningAction.a?doSave", "id", "1001", "rids", rids, "cids", "31", "type", "1", "subType", "1", "remark", remark);
    }

    /** The student marks the newest unfinished dictation, the characters in wrong written wrong; returns its disposeId. */
    protected String studentMarks(String studentId, String wrong) throws Exception {
        String id = ask("/ListeningAction.a?searchUnFinishedListByStu", "id", studentId, "pageNo", "1", "pageSize", "15")
                .getJSONObject("content").getJSONObject("unfinish").getJSONArray("pageElements").getJSONObject(0).getString("id");
        JSONArray work = ask("/ListeningAction.a?seekMyWork", "id", id, "disposeId", id).getJSONObject("content").getJSONArray("work");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < work.length(); i++) {
            JSONArray words = new JSONArray(work.getJSONObject(i).getString("words"));
            for (int j = 0; j < words.length(); j++) {
                JSONObject w = words.getJSONObject(j);
                marks.append(marks.length() == 0 ? "" : ",").append(w.getString("wordid")).append('@')
                        .append(work.getJSONObject(i).getString("id")).append(wrong.contains(w.getString("word")) ? "@2" : "@1");
            }
        }
        ask("/ListeningAction.a", "id", id, "disposeId", id, "personId", studentId, "hiddeninputvalue", marks.toString());
        return id;
    }
}
