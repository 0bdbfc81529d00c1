package com.briverix.reading.arithmetic;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;

import org.json.JSONObject;

import java.net.URLEncoder;

/** Ways into the arithmetic screens, and the teacher's and student's calls for the setup of a test. */
abstract class ArithmeticTestBase extends ServerTestBase {

    /** The teacher opens the hub (TeaMainActivity) and taps 口算. */
    protected TeaArithmeticIndexActivity teacherHome() {
        TeaMainActivity main = startAs("teacher", TeaMainActivity.class);
        main.findViewById(R.id.title_tv3).performClick();
        return startNext(main);
    }

    /** A student signs in and taps 口算 on the student home. */
    protected StuArithmeticIndexActivity studentHome(String loginName) {
        Activity main = loginAs(loginName);
        main.findViewById(R.id.stu_title_tv3).performClick();
        return startNext(main);
    }

    /** The text of a view of row position of list. */
    protected static String rowText(ListView list, int position, int viewId) {
        return text(list.getAdapter().getView(position, null, list), viewId);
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

    /** A request to the study group (query only), checked to be answered with code 01. */
    protected JSONObject call(String pathAndQuery) throws Exception {
        JSONObject reply = new JSONObject(fetch(server.base("study") + pathAndQuery));
        if (!"01".equals(reply.getString("code"))) {
            throw new AssertionError(pathAndQuery + " -> " + reply);
        }
        return reply;
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
