package com.briverix.reading.dictation;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * What the dictation tests share: rows of lists as their adapters make them, popup and tree picks,
 * and dictations set or marked as the screens do it.
 */
public abstract class DictationTestBase extends ServerTestBase {

    @Before
    public void playAnyWordAndWriteStorage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO);
    }

    /** The row view the list's adapter makes for position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the row showing text in the list of the popup window shown last. */
    protected static void pick(String text) {
        ListView lv = (ListView) popup();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (withText(row(lv, i), text) != null) {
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

    // ---- state set up as the screens would, straight through the server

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
