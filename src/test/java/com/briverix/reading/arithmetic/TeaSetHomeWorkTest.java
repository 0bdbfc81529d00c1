/*
 * Covers how a teacher sets arithmetic homework for the class 三年级一班. Equations come from two
 * sources: ticked in the SelectMath tree and generated by rule in CreateMath. Both return into
 * TeaSetHomeWork through startForResult and returnResult. The saved homework is then checked
 * through server calls. Other tests check the save's order of checks (class, then equations) and a
 * class kept from an earlier visit. askFor is shared with StuFreePracticeTest.
 */
package com.briverix.reading.arithmetic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.CreateMath;
import com.briverix.reading.activity.arithmetic.SelectMath;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaSetHomeWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher sets an arithmetic homework for a class. */
public class TeaSetHomeWorkTest extends ArithmeticTestBase {

    @Test
    public void teacherSetsHomeworkFromPickedAndGeneratedEquations() throws Exception {
        TeaArithmeticIndexActivity home = teacherHome();
        home.findViewById(R.id.arithmetic_tv).performClick();
        TeaSetHomeWork set = startNext(home);
        pickClass(set);

        set.findViewById(R.id.arithmetic_select_btn).performClick();
        SelectMath select = startForResult(set, SelectMath.class);
        ListView tree = (ListView) select.findViewById(R.id.arithtree_list);
        waitFor(() -> tree.getAdapter() != null);
        // The unit row and then the lesson row must be opened before their equations appear and
        // can be ticked.
        tapTreeRow(tree, "第一单元 万以内的加减法");
        tapTreeRow(tree, "两位数加两位数");
        tickTreeRow(tree, "23+45");
        tickTreeRow(tree, "37+28");
        select.findViewById(R.id.arithtree_ok_bt).performClick();
        returnResult(set, select);

        set.findViewById(R.id.arithmetic_crate_btn).performClick();
        CreateMath create = startForResult(set, CreateMath.class);
        ListView rules = (ListView) create.findViewById(R.id.arithtree_listview);
        waitFor(() -> rules.getAdapter() != null);
        // The second request for the same rule replaces the first. The result is 3
        // multiplications, not 5: the shown text splits into 4 parts on ×, and the server holds 5
        // equations counting the 2 picked.
        askFor(rules, "表内乘法", "2");
        askFor(rules, "表内乘法", "3");
        create.findViewById(R.id.arithtree_ok_btn).performClick();
        waitFor(create::isFinishing);
        returnResult(set, create);

        String shown = text(set, R.id.arithmetic_ss_et);
        // The picked equations come first, followed by the generated ones.
        assertTrue(shown, shown.startsWith("23+45,37+28,") && shown.split("×").length == 4);
        setText(set, R.id.arithmetic_limit, "10");
        setText(set, R.id.arithmetic_sm_edit, "周末口算");
        set.findViewById(R.id.arithmetic_right_button).performClick();
        waitFor(set::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The newest homework is row 0 of the teacher's list.
        JSONObject row = call("/ArithmeticAction.a?doSearchListToPage&id=1001&pageNo=1&pageSize=20")
                .getJSONObject("content").getJSONArray("Resources").getJSONObject(0);
        assertEquals("周末口算", row.getString("workdesc"));
        assertEquals("2", row.getString("total"));
        assertEquals("10", call("/ArithmeticAction.a?workDetail&id=" + row.getString("id"))
                .getJSONObject("content").getString("timeLimit"));
        JSONArray equations = call("/ArithmeticAction.a?workDetailByEquation&id=" + row.getString("id"))
                .getJSONObject("content").getJSONArray("cmates");
        assertEquals(5, equations.length());
        assertEquals("23+45", equations.getJSONObject(0).getString("name"));
        // Stored equation names use * where the screen shows ×.
        assertTrue(equations.getJSONObject(4).getString("name").contains("*"));
    }

    @Test
    public void savingNeedsAClassAndEquations() {
        TeaArithmeticIndexActivity home = teacherHome();
        home.findViewById(R.id.arithmetic_tv).performClick();
        TeaSetHomeWork set = startNext(home);
        // The class is checked before the equations. With nothing chosen, the toast asks for a
        // class; after picking one, it asks for equations.
        set.findViewById(R.id.arithmetic_right_button).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        pickClass(set);
        set.findViewById(R.id.arithmetic_right_button).performClick();
        assertEquals("请选择算式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyClassPopupKeepsTheSavedClass() {
        TeaArithmeticIndexActivity home = teacherHome();
        home.findViewById(R.id.arithmetic_tv).performClick();
        // The class picked on this first visit is kept, and the second visit opens with it already
        // filled in.
        pickClass(startNext(home));
        home.findViewById(R.id.arithmetic_tv).performClick();
        TeaSetHomeWork set = startNext(home);
        assertEquals("三年级一班", text(set, R.id.arithmetic_bj_edit));
        tap(set, R.id.arithmetic_bj_edit);
        // Confirming the popup without ticking anything keeps 三年级一班. The save then fails on
        // equations, not on class.
        tap(popup().findViewById(R.id.ok_btn));
        set.findViewById(R.id.arithmetic_right_button).performClick();
        assertEquals("请选择算式", ShadowToast.getTextOfLatestToast());
    }

    /** Ticks the only class in the class popup and confirms it. */
    private static void pickClass(TeaSetHomeWork set) {
        // Index 0 is the only class offered in the popup.
        pickClasses(set, R.id.arithmetic_bj_edit, 0);
        assertEquals("三年级一班", text(set, R.id.arithmetic_bj_edit));
    }

    /** Taps 生成 on a rule row and asks for count equations. */
    static void askFor(ListView rules, String rule, String count) {
        // Finds the rule row, taps its tree_btn, and types count into the dialog's edit view
        // before confirming.
        int i = treeRow(rules, rule);
        rules.getAdapter().getView(i, null, rules).findViewById(R.id.tree_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(count);
        dialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
