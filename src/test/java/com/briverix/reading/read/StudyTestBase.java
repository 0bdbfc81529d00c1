package com.briverix.reading.read;

import android.media.AudioRecord;
import android.os.Environment;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;

import com.briverix.reading.ServerTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the reading, listening and analysis tests share: media the app plays, rows of lists as
 * they are laid out, and homework a teacher has set (asked of the server as the teacher's screens
 * ask it).
 */
public abstract class StudyTestBase extends ServerTestBase {

    @Before
    public void grantRecordingAndStorage() {
        grant(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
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

    /** The microphone the app read from last, and how often the app has read from a microphone. */
    private volatile AudioRecord microphone;
    private final AtomicInteger microphoneReads = new AtomicInteger();

    /** From now on the microphone hears a steady loud tone (a take of it scores 80 or more). */
    protected void loudMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            microphoneReads.incrementAndGet();
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                    Arrays.fill(audio, offset, offset + size, (short) 15000);
                    return size;
                }
            };
        });
    }

    /** Whether the microphone the app read from last (loudMicrophone) is still open. */
    protected boolean microphoneOpen() {
        return microphone != null && microphone.getState() == AudioRecord.STATE_INITIALIZED;
    }

    /** As record, with the take stopped only after the screen has been told what the microphone (loudMicrophone) heard. */
    protected void recordHeard(View startStop, int seconds) {
        int before = microphoneReads.get();
        tap(startStop);
        waitFor(() -> microphoneReads.get() > before + 1);   // the level of the first read is queued
        find(startStop.getRootView(), Chronometer.class, View::isShown).dispatchWindowVisibilityChanged(View.VISIBLE);
        pass(seconds);
        tap(startStop);
    }

    /** The view of one row, laid out afresh. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** A multipart request to the server replacement (group study) with one file part, answered as JSON. */
    protected JSONObject upload(String pathAndAction, String fileField, byte[] file, String... params) {
        return json(multipart(server.base("study") + pathAndAction, fileField, "take.mp3", file, params));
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
