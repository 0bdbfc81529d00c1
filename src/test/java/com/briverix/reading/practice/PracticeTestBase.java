package com.briverix.reading.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.practice.stu.StuPracticeActivity;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.server.State;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the practice tests share: the two practice homes reached from the main screens, taps on
 * lists and dialogs, the alert banner, and homework or hand-ins arranged as the screens send them.
 */
public abstract class PracticeTestBase extends ServerTestBase {

    protected static final String TEACHER = "1001", STUDENT = "2001", STUDENT2 = "2002";

    /** As on a phone where the pickers were allowed before: no permission question comes up. */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
    }

    /** The teacher signs in, opens TeaMainActivity as HomeFragment's tile 1001 does, then 同步练习. */
    protected TeaPracticeActivity teacherPractice() {
        Activity tab = loginAs("teacher");
        TeaMainActivity main = Robolectric.buildActivity(TeaMainActivity.class, new Intent(tab, TeaMainActivity.class)).setup().get();
        tap(main.findViewById(R.id.title_action));
        return (TeaPracticeActivity) startNext(main);
    }

    /** A student signs in (StuMainActivity) and opens 同步练习. */
    protected StuPracticeActivity studentPractice(String loginName) {
        Activity main = loginAs(loginName);
        tap(main.findViewById(R.id.stu_title_practice_txt));
        return (StuPracticeActivity) startNext(main);
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The title of the alert banner the screen shows now, or null. */
    protected static String alert(Activity a) {
        View v = a.getWindow().getDecorView().findViewWithTag("alerter_title");
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static void waitAlert(Activity a, String title) {
        waitFor(() -> title.equals(alert(a)));
    }

    /** Waits until the list holds n rows, then lays them out. */
    protected static void waitRows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Waits until the recycler holds n rows, then lays them out so they can be tapped. */
    protected static void waitRows(RecyclerView rv, int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

    /** The view id of row i of a laid-out recycler (the row itself when id is 0). */
    protected static View row(RecyclerView rv, int i, int id) {
        View row = rv.getChildAt(i);
        return id == 0 ? row : row.findViewById(id);
    }

    /** Every text of a view tree, for checking what a row or screen shows. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of a class in a view tree (the EditText a dialog was given, ...). */
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the AlertDialog (platform or support) shown last. */
    protected static void tapDialogButton(int which) {
        Dialog d = latestDialog();
        tap(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which));
    }

    /** Taps a view of the menu dialog shown last. */
    protected static void tapInDialog(int id) {
        tap(latestDialog().findViewById(id));
    }

    /**
     * Records for a few seconds in the recording popup the screen opened last (RecordMP3Util).
     * Robolectric leaves a popup's window marked invisible, which stops its chronometer; the popup
     * is told it is shown, as the window manager tells it on a phone.
     */
    protected static void record(int seconds) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        tap(popup.findViewById(R.id.start_record_txt));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        tap(popup.findViewById(R.id.start_record_txt));
    }

    /** Answers the picture picker the screen opened last with one new file of the given kind. */
    protected static void pick(Activity a, String fileName, boolean video) throws Exception {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = new File(a.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        LocalMedia m = new LocalMedia(f.getPath(), video ? "video/mp4" : "image/jpeg",
                video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage());
        m.setCompressPath(f.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(m);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        idle();
    }

    // ------------------------------------------------------------------ the server, as the screens ask it

    /** A request to the practice group, answered as JSON. */
    protected JSONObject prac(String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int k = 0; k < params.length; k += 2) {
                form.append(k == 0 ? "" : "&").append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.base("prac") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    b.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher gives a class homework (text forms only) to the class, as MakeWorkActivity posts it. */
    protected void classHomework(String name) {
        prac("/teacher/homework/save", "json", "{\"workName\":\"" + name + "\",\"workDescrip\":\"说明\",\"endTime\":\"2099-01-01\","
                + "\"workSubject\":9603001,\"createPersonId\":1001,\"classOrCourseId\":[\"" + classId() + "\"],"
                + "\"practiceHomeworkForms\":[{\"formType\":9605004}]}");
    }

    /** The teacher makes a group of the given students, as GroupManageActivity does; returns its id. */
    protected String group(String name, String... stuIds) {
        String[] params = new String[4 + stuIds.length * 2];
        params[0] = "personId";
        params[1] = TEACHER;
        params[2] = "groupName";
        params[3] = name;
        for (int i = 0; i < stuIds.length; i++) {
            params[4 + 2 * i] = "stuIds";
            params[5 + 2 * i] = stuIds[i];
        }
        prac("/teacher/group/save", params);
        try {
            JSONArray tree = prac("/teacher/student/group/list", "personId", TEACHER).getJSONArray("data");
            for (int i = 0; i < tree.length(); i++) {
                if (name.equals(tree.getJSONObject(i).getString("name"))) {
                    return tree.getJSONObject(i).getString("id");
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no group " + name);
    }

    /** The teacher gives a group homework with one task per group, as MakeWorkActivity posts it. */
    protected void groupHomework(String name, String... groupIds) {
        StringBuilder tasks = new StringBuilder();
        for (String g : groupIds) {
            tasks.append(tasks.length() == 0 ? "" : ",").append("{\"taskName\":\"任务").append(g).append("\",\"endTime\":\"2099-01-01\",")
                    .append("\"practiceTaskForms\":[{\"formType\":9605004}],\"practiceGroups\":[{\"groupIdStr\":\"").append(g).append("\"}]}");
        }
        prac("/teacher/homework/save", "json", "{\"workName\":\"" + name + "\",\"endTime\":\"2099-01-01\",\"workSubject\":9603002,"
                + "\"createPersonId\":1001,\"classOrCourseId\":[\"" + classId() + "\"],\"practiceTasks\":[" + tasks + "]}");
    }

    /** The first unfinished row of a student (StuCheckWorkActivity's request). */
    protected JSONObject unfinished(String stuId) {
        try {
            return prac("/student/unfinish/list", "personId", stuId).getJSONObject("data").getJSONArray("content").getJSONObject(0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A student hands in text for the first unfinished work, as OnePersonWorkUnFinishActivity posts it; returns the submitId. */
    protected String handIn(String stuId, String text) {
        try {
            String submitId = unfinished(stuId).getString("submitId");
            prac("/student/work/save", "submitId", submitId, "personId", stuId, "workContent", text);
            return submitId;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of a screen, read as the screen holds it. */
    protected static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher's (and the students') class. */
    protected String classId() {
        return server.state.classes.get(0).cid;
    }

    protected State.Person person(String id) {
        return server.state.person(id);
    }
}
