package com.briverix.reading.arithmetic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.adapter.Node;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Ways into the arithmetic screens, and the teacher's and student's calls for the setup of a test. */
abstract class ArithmeticTestBase extends ServerTestBase {

    /** The teacher signs in, opens the teacher home (as HomeFragment does) and taps 口算. */
    protected TeaArithmeticIndexActivity teacherHome() {
        loginAs("teacher");
        TeaMainActivity main = Robolectric.buildActivity(TeaMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeaMainActivity.class)).setup().get();
        main.findViewById(R.id.title_tv3).performClick();
        return (TeaArithmeticIndexActivity) startNext(main);
    }

    /** A student signs in and taps 口算 on the student home. */
    protected StuArithmeticIndexActivity studentHome(String loginName) {
        Activity main = loginAs(loginName);
        main.findViewById(R.id.stu_title_tv3).performClick();
        return (StuArithmeticIndexActivity) startNext(main);
    }

    /** The screen from started for a result, created and resumed. */
    protected static Activity startForResult(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result child finished with back to the screen that started it. */
    protected static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for list to show count rows. */
    protected static ListView rows(Activity a, int listId, int count) {
        ListView list = (ListView) a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The text of a view of row position of list. */
    protected static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The position of the tree row labelled label. */
    protected static int treeRow(ListView tree, String label) {
        Adapter adapter = tree.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(((Node) adapter.getItem(i)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no tree row " + label);
    }

    /** Taps the tree row labelled label (opens or closes a unit or lesson). */
    protected static void tapTreeRow(ListView tree, String label) {
        int i = treeRow(tree, label);
        tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
    }

    /** Ticks the check box of the tree row labelled label. */
    protected static void tickTreeRow(ListView tree, String label) {
        int i = treeRow(tree, label);
        ((CheckBox) tree.getAdapter().getView(i, null, tree).findViewById(R.id.tree_checkbox)).performClick();
    }

    /** Presses a button of a dialog; the dialog hands the press on through the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad keys of answer on the answer screen. */
    protected static void type(Activity a, String answer) {
        for (char c : answer.toCharArray()) {
            int id = c == '.' ? R.id.btn_point : a.getResources().getIdentifier("btn" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
    }

    /** The answer of a shown equation such as 23+45, 6×7 or 56÷8. */
    protected static String solve(String equation) {
        String[] parts = equation.split("(?<=\\d)(?=[+\\-×÷])|(?<=[+\\-×÷])(?=\\d)");
        int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[2]);
        switch (parts[1]) {
            case "+": return String.valueOf(a + b);
            case "-": return String.valueOf(a - b);
            case "×": return String.valueOf(a * b);
            default: return String.valueOf(a / b);
        }
    }

    /** A homework for class 31 as TeaSetHomeWork sends it (rids: answer_equation, ...). */
    protected void setHomework(String remark, String rids, String timeLimit) throws Exception {
        call("/ArithmeticAction.a?doSaveThree&id=1001&cids=31&taskType=1&rids=" + enc(rids)
                + "&timeLimit=" + timeLimit + "&remark=" + enc(enc(remark)));
    }

    /** The student's record of their newest unfinished homework. */
    protected String newestRecord(String studentId) throws Exception {
        return call("/ArithmeticAction.a?searchMyUnFinishedWorkList&pageNo=1&pageSize=15&id=" + studentId)
                .getJSONObject("content").getJSONObject("Resources").getJSONObject("unfinish")
                .getJSONArray("pageElements").getJSONObject(0).getString("disposeId");
    }

    /** Hands in answers (comma list, in the order of the equations) as StuStartArithmeticWork does. */
    protected void handIn(String disposeId, String answers) throws Exception {
        org.json.JSONArray eqs = call("/ArithmeticAction.a?searchMyWorkDetail&id=" + disposeId + "&disposeId=" + disposeId)
                .getJSONObject("content").getJSONArray("Resources");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < eqs.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(eqs.getJSONObject(i).getString("id"));
        }
        call("/ArithmeticAction.a?saveMyWork&usedTime=01-30&id=" + disposeId + "&disposeId=" + disposeId
                + "&answers=" + enc(answers) + "&hiddenAnswers=" + ids);
    }

    protected JSONObject call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base("study") + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            JSONObject reply = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (!"01".equals(reply.getString("code"))) {
                throw new AssertionError(pathAndQuery + " -> " + reply);
            }
            return reply;
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
