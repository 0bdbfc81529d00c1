package com.briverix.reading.practice;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * What the practice tests share: the two practice homes reached from the main screens, rows of
 * recyclers, menu dialogs, pictures picked, and homework or hand-ins arranged as the screens send
 * them.
 */
public abstract class PracticeTestBase extends ServerTestBase {

    protected static final String TEACHER = "1001", STUDENT = "2001", STUDENT2 = "2002";

    /** As on a phone where the pickers were allowed before: no permission question comes up. */
    @Before
    public void grantStorage() {
        grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** The teacher opens the hub (TeaMainActivity) and then 同步练习. */
    protected TeaPracticeActivity teacherPractice() {
        TeaMainActivity main = startAs("teacher", TeaMainActivity.class);
        tap(main, R.id.title_action);
        return startNext(main);
    }

    /** A student signs in (StuMainActivity) and opens 同步练习. */
    protected StuPracticeActivity studentPractice(String loginName) {
        Activity main = loginAs(loginName);
        tap(main, R.id.stu_title_practice_txt);
        return startNext(main);
    }

    protected static void waitAlert(Activity a, String title) {
        waitFor(() -> title.equals(alert(a)));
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
        return find(v, cls, t -> true);
    }

    /** Taps a view of the menu dialog shown last. */
    protected static void tapInDialog(int id) {
        tap(latestDialog().findViewById(id));
    }

    /** Answers the picture picker the screen opened last with one new file of the given kind. */
    protected static void pick(Activity a, String fileName, boolean video) throws Exception {
        File f = new File(a.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        LocalMedia m = new LocalMedia(f.getPath(), video ? "video/mp4" : "image/jpeg",
                video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage());
        m.setCompressPath(f.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(m);
        answer(a, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        idle();
    }

    // ------------------------------------------------------------------ the server, as the screens ask it

    /** A form POST to the practice group, answered as JSON. */
    protected JSONObject prac(String path, String... params) {
        return json(postForm(server.base("prac") + path, params));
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

    protected State.Person person(String id) {
        return server.state.person(id);
    }
}
