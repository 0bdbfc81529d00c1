/*
 * Tests for the analysis homework screens. The teacher's and student's index screens show points
 * and open rankings, and the teacher's setting screen saves homework with photos picked through
 * the image picker. Each test drives the screens through the StudyTestBase helpers and then checks
 * the server's records with ask. Setup steps depend on order: a homework must be set before a
 * student can answer it.
 */
package com.briverix.reading.analysis;

import android.content.Intent;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analysis index screens with points and ranking; the teacher sets an analysis homework. */
public class AnalysisHomeworkTest extends StudyTestBase {

    @Test
    public void teacherAndStudentSeeAnalysisPointsAndOpenTheRankings() {
        // The homework is set before student 2001 answers it, so both index screens have non-zero
        // points to wait for.
        teacherSetsAnalysis("口述解题思路");
        studentAnswers("2001");
        TeaAnalysisIndexActivity teacher = startAs("teacher", TeaAnalysisIndexActivity.class);
        TextView points = teacher.findViewById(R.id.analysis_integration);
        // The wait ends only when the text ends in 分 and is no longer "0分", that is, once a
        // non-zero total has been loaded.
        waitFor(() -> !"0分".equals(points.getText().toString()) && points.getText().toString().endsWith("分"));
        // The tap goes to the parent of the 我的积分: label, the container that opens the ranking.
        tap((android.view.View) withText(teacher.getWindow().getDecorView(), "我的积分:").getParent());
        Intent ranking = next(teacher, IntegrationRankingActivity.class);
        // The teacher's ranking URL names person 1001 and type 1000; the student's ranking below
        // names 2001 with the same type.
        assertTrue(ranking.getStringExtra("urlRanking").contains("teacherIntegralRanking&personId=1001&type=1000"));

        StuAnalysisIndexActivity student = startAs("student", StuAnalysisIndexActivity.class);
        TextView mine = student.findViewById(R.id.read_integration);
        waitFor(() -> !"0分".equals(mine.getText().toString()) && mine.getText().toString().endsWith("分"));
        tap(student, R.id.read_layout);
        assertTrue(shadowOf(student).getNextStartedActivity().getStringExtra("urlRanking").contains("personId=2001&type=1000"));
        tap(student, R.id.stu_ld_tv);
        next(student, StuAnalysisHomeworkListActivity.class);
    }

    @Test
    public void teacherSetsAnAnalysisHomeworkWithAProblemPhoto() throws Exception {
        TeaAnalysisIndexActivity index = startAs("teacher", TeaAnalysisIndexActivity.class);
        tap(withText(index.getWindow().getDecorView(), "布置作业"));
        // startNext takes the activity that the 布置作业 tap asked to start.
        TeaSettingAnalysisHomeworkActivity set = startNext(index);
        // The class in position 0 of the bj_txt choices is picked.
        pickClasses(set, R.id.bj_txt, 0);
        setText(set, R.id.zysm_txt, "讲出解题步骤");

        tap(set, R.id.class_out_choose_img);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        choices.performItemClick(null, 1, 1);                 // 相册
        ImageItem item = new ImageItem();
        item.path = pngFile("problem.png").getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker result is handed back to the screen; the Intent returned is the one the
        // screen started, which must name ImageGridActivity.
        Intent pick = answer(set, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        tap(set, R.id.button);
        waitToast("保存成功");

        // The teacher's homework list (id 1001, type 1) is read from the server; row 0 is expected
        // to be the homework just saved.
        JSONObject row = ask("/AnalysisMathAction.a?searchHomeWorkListToPage", "id", "1001", "pageNo", "1",
                "pageSize", "20", "type", "1").getJSONArray("content").getJSONObject(0);
        assertEquals("讲出解题步骤", row.getString("worktitle"));
        // The saved homework keeps exactly the one photo that was picked.
        assertEquals(1, ask("/AnalysisMathAction.a?searchDetail", "id", "1001", "workid", row.getString("id"))
                .getJSONObject("content").getJSONArray("picList").length());
    }

    @Test
    public void photosTakenOneByOneStayWhenTheAlbumIsOpened() throws Exception {
        TeaSettingAnalysisHomeworkActivity set = startAs("teacher", TeaSettingAnalysisHomeworkActivity.class);
        pickClasses(set, R.id.bj_txt, 0);
        setText(set, R.id.zysm_txt, "两张照片");
        for (String photo : new String[]{"first.png", "second.png"}) {
            choosePhotos(set, 0);                            // 拍照
            // Each photo comes back as its own picker result, so two separate takes are held
            // before the album opens.
            answer(set, ImagePicker.RESULT_CODE_ITEMS, picked(pngFile(photo)));
        }
        choosePhotos(set, 1);                                // 相册, confirmed as it opens
        // The album is opened, confirmed without picking anything and its result returned; the
        // count of 2 below shows this did not drop the earlier takes.
        ImageGridActivity album = startForResult(set, ImageGridActivity.class);
        // The button is matched by the prefix 完成 rather than by its whole text.
        tap(find(album.getWindow().getDecorView(), Button.class, b -> b.getText().toString().startsWith("完成")));
        returnResult(set, album);
        tap(set, R.id.button);
        waitToast("保存成功");

        String work = ask("/AnalysisMathAction.a?searchHomeWorkListToPage", "id", "1001", "pageNo", "1",
                "pageSize", "20", "type", "1").getJSONArray("content").getJSONObject(0).getString("id");
        assertEquals(2, ask("/AnalysisMathAction.a?searchDetail", "id", "1001", "workid", work)
                .getJSONObject("content").getJSONArray("picList").length());
    }

    @Test
    public void aPhotoThatCannotBeCompressedLeavesTheScreenUsable() throws Exception {
        TeaSettingAnalysisHomeworkActivity set = startAs("teacher", TeaSettingAnalysisHomeworkActivity.class);
        pickClasses(set, R.id.bj_txt, 0);
        setText(set, R.id.zysm_txt, "讲出解题步骤");
        choosePhotos(set, 1);                                // 相册
        File photo = pngFile("gone.png");
        answer(set, ImagePicker.RESULT_CODE_ITEMS, picked(photo));
        assertTrue(photo.delete());                          // the photo is gone from the device before saving
        tap(set, R.id.button);
        // A photo deleted before saving makes compression fail; the test then waits for loading to
        // end and checks that the save button accepts taps again.
        waitToast("压缩图片失败");
        waitLoaded(set);
        assertTrue(set.findViewById(R.id.button).isClickable());
    }

    /** Taps 添加图片 and picks 拍照 (0) or 相册 (1) in the dialog it opens. */
    private static void choosePhotos(TeaSettingAnalysisHomeworkActivity set, int which) {
        tap(set, R.id.class_out_choose_img);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // The dialog row is clicked with its position also passed as its id.
        choices.performItemClick(null, which, which);
    }

    /** What a picker hands back for this photo. */
    private static Intent picked(File photo) {
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
    }

    @Test
    public void homeworkWithoutClassOrRemarkIsRefused() {
        TeaSettingAnalysisHomeworkActivity set = startAs("teacher", TeaSettingAnalysisHomeworkActivity.class);
        tap(set, R.id.button);
        // With nothing filled in, the class is checked first; only once a class is picked does the
        // missing remark raise its own toast.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        pickClasses(set, R.id.bj_txt, 0);
        tap(set, R.id.button);
        assertEquals("请输入作业说明", ShadowToast.getTextOfLatestToast());
    }
}
