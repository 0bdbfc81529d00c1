package com.briverix.reading.read;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.briverix.reading.R;
import com.briverix.reading.activity.UpLoad_record;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.activity.read.TeaUpLoadRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 4, job 3: the teacher records a model reading and files it in the library under a lesson. */
public class UploadModelReadingTest extends StudyTestBase {

    @Test
    public void recordedModelReadingIsFiledUnderTheLesson() {
        TeaReadIndexActivity index = startAs("teacher", TeaReadIndexActivity.class);
        tap(index, R.id.load_title_tv);
        TeaUpLoadRecordActivity upload = startNext(index);

        tap(upload, R.id.upload_course_information_txt);
        Intent pick = answer(upload, Activity.RESULT_OK, new Intent().putExtra("treeId", "102").putExtra("TreeText", "小河"));
        assertEquals(UpLoad_record.class.getName(), pick.getComponent().getClassName());
        setText(upload, R.id.upload_lysm_et, "小河 老师范读");
        record(upload.findViewById(R.id.my_redio_tv), 5);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.file_layout).getVisibility());
        tap(upload, R.id.upload_btn);
        waitToast("录音上传成功");

        String tree = ask("/ResourceAction.a?showTree", "id", "1001", "type", "6", "publisher", "语文(人教版)",
                "grade", "三年级").optString("content");
        assertTrue(tree.contains("\"pid\":\"102\",\"isparent\":\"0\",\"name\":\"小河 老师范读\""));
    }

    @Test
    public void takeOfTwoSecondsOrNoTakeIsRefused() {
        TeaUpLoadRecordActivity upload = startAs("teacher", TeaUpLoadRecordActivity.class);
        tap(upload, R.id.upload_course_information_txt);
        answer(upload, Activity.RESULT_OK, new Intent().putExtra("treeId", "101").putExtra("TreeText", "春天"));
        setText(upload, R.id.upload_lysm_et, "春天");
        tap(upload, R.id.upload_btn);
        assertEquals("请录音", ShadowToast.getTextOfLatestToast());
        record(upload.findViewById(R.id.my_redio_tv), 2);
        assertEquals("录音时间太短，请大于2秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upload.findViewById(R.id.file_layout).getVisibility());
    }
}
