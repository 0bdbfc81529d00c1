package com.briverix.reading.read;

import android.content.Intent;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.read.CheckHomeworkInClassActivity;
import com.briverix.reading.activity.read.CheckHomeworkOutClassActivity;
import com.briverix.reading.activity.read.TeaCheckHomeworkInClassDetail;
import com.briverix.reading.activity.read.TeaCheckHomeworkOutClassDetail;
import com.briverix.reading.activity.search.SearchActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4, job 4: the teacher lists, filters, searches and deletes reading homework. */
public class CheckReadingHomeworkTest extends StudyTestBase {

    @Test
    public void teacherListsFiltersSearchesAndDeletesHomework() throws Exception {
        teacherSetsReading("1", "");
        teacherSetsReading("2", "背诵古诗");
        teacherSetsReading("2", "朗读课文");
        
        CheckHomeworkInClassActivity inClass = startAs("teacher", CheckHomeworkInClassActivity.class);
        ListView inList = inClass.findViewById(R.id.selectll_listview);
        waitRows(inList, 1);
        tapRow(inList, 0);
        Intent detail = next(inClass, TeaCheckHomeworkInClassDetail.class);
        assertEquals("0/2", detail.getStringExtra("finishNum"));
        tap(inClass, R.id.search);
        assertEquals("1000", shadowOf(inClass).getNextStartedActivity().getStringExtra("seacherType"));

        CheckHomeworkOutClassActivity outOfClass = start(CheckHomeworkOutClassActivity.class);
        ListView outList = outOfClass.findViewById(R.id.select_kw_listview);
        waitRows(outList, 2);
        setText(outOfClass, R.id.search_txt, "古诗");
        assertEquals(1, outList.getAdapter().getCount());
        tap(outOfClass, R.id.search);
        Intent search = next(outOfClass, SearchActivity.class);
        assertEquals("1001", search.getStringExtra("seacherType"));

        tapRow(outList, 0);
        TeaCheckHomeworkOutClassDetail outDetail = start(TeaCheckHomeworkOutClassDetail.class,
                next(outOfClass, TeaCheckHomeworkOutClassDetail.class));
        waitRows((ListView) outDetail.findViewById(R.id.detail_list), 2);

        longPressRow(outList, 0);
        dialogItem(0);                                   // 删除作业
        waitFor(() -> outList.getAdapter().getCount() == 0);
        setText(outOfClass, R.id.search_txt, "");        // the filter cleared: the deleted homework stays gone
        assertEquals(1, outList.getAdapter().getCount());
        assertEquals(1, ask("/WorkAction.a?searchWorkListToPage", "id", "1001", "pageNo", "1", "pageSize", "20",
                "type", "2").getJSONArray("content").length());
    }

    @Test
    public void homeworkAStudentHasDoneIsNotDeleted() {
        teacherSetsReading("2", "朗读课文");
        studentHandsIn("2001", "2");
        CheckHomeworkOutClassActivity outOfClass = startAs("teacher", CheckHomeworkOutClassActivity.class);
        ListView outList = outOfClass.findViewById(R.id.select_kw_listview);
        waitRows(outList, 1);
        longPressRow(outList, 0);
        dialogItem(0);
        waitToast("已有学生完成作业,无法删除");
        assertEquals(1, outList.getAdapter().getCount());
    }
}
