package com.briverix.reading.analysis;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.analysis.StuAnalysisHomeworkListActivity;
import com.briverix.reading.activity.analysis.StuAnalysisIndexActivity;
import com.briverix.reading.activity.analysis.TeaAnalysisIndexActivity;
import com.briverix.reading.activity.analysis.TeaSettingAnalysisHomeworkActivity;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.read.StudyTestBase;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1 and 2: the analysis index screens with points and ranking; the teacher sets an analysis homework. */
public class AnalysisHomeworkTest extends StudyTestBase {

    @Test
    public void teacherAndStudentSeeAnalysisPointsAndOpenTheRankings() {
        teacherSetsAnalysis("口述解题思路");
        studentAnswers("2001");
        loginAs("teacher");
        TeaAnalysisIndexActivity teacher = start(TeaAnalysisIndexActivity.class);
        TextView points = teacher.findViewById(R.id.analysis_integration);
        waitFor(() -> !"0分".equals(points.getText().toString()) && points.getText().toString().endsWith("分"));
        tap((android.view.View) withText(teacher.getWindow().getDecorView(), "我的积分:").getParent());
        Intent ranking = shadowOf(teacher).getNextStartedActivity();
        assertEquals(IntegrationRankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertTrue(ranking.getStringExtra("urlRanking").contains("teacherIntegralRanking&personId=1001&type=1000"));

        loginAs("student");
        StuAnalysisIndexActivity student = start(StuAnalysisIndexActivity.class);
        TextView mine = student.findViewById(R.id.read_integration);
        waitFor(() -> !"0分".equals(mine.getText().toString()) && mine.getText().toString().endsWith("分"));
        tap(student, R.id.read_layout);
        assertTrue(shadowOf(student).getNextStartedActivity().getStringExtra("urlRanking").contains("personId=2001&type=1000"));
        tap(student, R.id.stu_ld_tv);
        assertEquals(StuAnalysisHomeworkListActivity.class.getName(),
                shadowOf(student).getNextStartedActivity().getComponent().getClassName());
    }

    private static void chooseClass(TeaSettingAnalysisHomeworkActivity set) {
        tap(set, R.id.bj_txt);
        tapRow((ListView) popup().findViewById(R.id.level_listview), 0);
        tap(popup().findViewById(R.id.ok_btn));
    }

    @Test
    public void teacherSetsAnAnalysisHomeworkWithAProblemPhoto() throws Exception {
        loginAs("teacher");
        TeaAnalysisIndexActivity index = start(TeaAnalysisIndexActivity.class);
        tap(withText(index.getWindow().getDecorView(), "布置作业"));
        TeaSettingAnalysisHomeworkActivity set = next(index);
        chooseClass(set);
        ((EditText) set.findViewById(R.id.zysm_txt)).setText("讲出解题步骤");

        tap(set, R.id.class_out_choose_img);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        choices.performItemClick(null, 1, 1);                 // 相册
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "problem.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(set).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        tap(set, R.id.button);
        waitToast("保存成功");

        JSONObject row = ask("/AnalysisMathAction.a?searchHomeWorkListToPage", "id", "1001", "pageNo", "1",
                "pageSize", "20", "type", "1").getJSONArray("content").getJSONObject(0);
        assertEquals("讲出解题步骤", row.getString("worktitle"));
        assertEquals(1, ask("/AnalysisMathAction.a?searchDetail", "id", "1001", "workid", row.getString("id"))
                .getJSONObject("content").getJSONArray("picList").length());
    }

    @Test
    public void homeworkWithoutClassOrRemarkIsRefused() {
        loginAs("teacher");
        TeaSettingAnalysisHomeworkActivity set = start(TeaSettingAnalysisHomeworkActivity.class);
        tap(set, R.id.button);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        chooseClass(set);
        tap(set, R.id.button);
        assertEquals("请输入作业说明", ShadowToast.getTextOfLatestToast());
    }
}
