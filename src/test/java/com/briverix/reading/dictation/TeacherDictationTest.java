/*
 * Covers the teacher's dictation screens. These are the index with points and rank, setting
 * homework from the word tree and the class error book, and the refusals when words or a class are
 * missing. They also include the list with its search and delete, and the per-student and per-word
 * detail screens. Fixtures are seeded through teacherSets and studentMarks before the screen under
 * test starts. Setting homework is checked by signing in as another student. chooseClass must run
 * before the error book will open.
 */
package com.briverix.reading.dictation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.briverix.reading.Activity_ErrorPerson;
import com.briverix.reading.R;
import com.briverix.reading.activity.integration.IntegrationRankingActivity;
import com.briverix.reading.activity.integration.TeaIntegrationOfClassRankingActivity;
import com.briverix.reading.activity.dictation.StuDictationCheckActivity;
import com.briverix.reading.activity.dictation.StuDictationIndexActivity;
import com.briverix.reading.activity.dictation.TeaDictationCheckActivity;
import com.briverix.reading.activity.dictation.TeaDictationDetailActivity;
import com.briverix.reading.activity.dictation.TeaDictationDetailByPersonActivity;
import com.briverix.reading.activity.dictation.TeaDictationIndexActivity;
import com.briverix.reading.activity.dictation.TeaDictationSelectTreeActivity;
import com.briverix.reading.activity.dictation.TeaErrorBooksActivity;
import com.briverix.reading.activity.dictation.TeaSettingDictationHomeworkActivity;
import com.briverix.reading.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherDictationTest extends DictationTestBase {

    @Test
    public void indexScreensShowPointsRankAndOpenTheRankings() {
        // With one dictation set, the teacher's index shows 2 points and first place.
        teacherSets("1011", "");
        TeaDictationIndexActivity index = startAs("teacher", TeaDictationIndexActivity.class);
        waitFor(() -> "2分".equals(text(index, R.id.dictation_integration)));
        assertEquals("第1名", text(index, R.id.dictation_ranking));
        tap(index, R.id.dictation_layout);
        Intent ranking = next(index, IntegrationRankingActivity.class);
        // The ranking URL carries person 1001 and type 2000, the same type later passed to the
        // class ranking and to search.
        assertTrue(ranking.getStringExtra("urlRanking").endsWith("teacherIntegralRanking&personId=1001&type=2000"));
        tap(index, R.id.dictation_integration_ic_txt);
        Intent byClass = next(index, TeaIntegrationOfClassRankingActivity.class);
        assertEquals("2000", byClass.getStringExtra("type"));

        StuDictationIndexActivity stu = startAs("student", StuDictationIndexActivity.class);
        // The student sees one unfinished dictation and 0 points; the rank text is only checked to
        // begin with 第.
        assertEquals("1", text(stu, R.id.dictation_dictationNum));
        waitFor(() -> "0分".equals(text(stu, R.id.dictation_integration)) && text(stu, R.id.dictation_ranking).startsWith("第"));
    }

    @Test
    public void teacherSetsWordsFromTheTreeAndTheClassErrorBook() throws Exception {
        teacherSets("1011,1012", "");
        // Student 2001 marks 风 wrong, which puts 春风 into the class error book offered below.
        studentMarks("2001", "风");
        TeaSettingDictationHomeworkActivity set = startAs("teacher", TeaSettingDictationHomeworkActivity.class);
        chooseClass(set);

        tap(set, R.id.ch_error_books);
        TeaErrorBooksActivity book = startForResult(set, TeaErrorBooksActivity.class);
        tap(book, R.id.subject_tv);
        pick("语文");
        ListView bookTree = (ListView) book.findViewById(R.id.error_books_list);
        waitRows(bookTree, 1);
        // Polls until the error book has loaded before ticking a word in it.
        waitLoaded(book); // the book is loaded up to three times
        tick(bookTree, "春风");
        tap(book, R.id.error_books_confirm);
        returnResult(set, book);

        tap(set, R.id.ch_change);
        TeaDictationSelectTreeActivity tree = startForResult(set, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "语文", "人教版");
        tick((ListView) tree.findViewById(R.id.id_tree), "河水");
        tap(tree, R.id.right_btn);
        returnResult(set, tree);
        // Words from both pickers are joined with commas in the order they were added, error book
        // first.
        assertEquals("春风,河水", text(set, R.id.ch_et));

        setText(set, R.id.sm_et, "复习听写");
        tap(set, R.id.right_button);
        waitToast("保存成功");

        // Another student of the class sees the new homework next to the earlier one, with its
        // description 复习听写 in the first row.
        StuDictationCheckActivity list = startAs("student2", StuDictationCheckActivity.class);
        ListView unfinished = (ListView) list.findViewById(R.id.complete_list);
        waitRows(unfinished, 2);
        assertNotNull(withText(row(unfinished, 0), "复习听写"));
    }

    @Test
    public void settingIsRefusedWithoutWordsOrClass() {
        TeaSettingDictationHomeworkActivity set = startAs("teacher", TeaSettingDictationHomeworkActivity.class);
        tap(set, R.id.right_button);
        // Saving checks for words first. Opening the error book checks for a class and shows an
        // alert rather than a toast.
        assertEquals("请选择词汇", ShadowToast.getTextOfLatestToast());
        tap(set, R.id.ch_error_books);
        assertEquals("请选择班级", alert(set));

        tap(set, R.id.ch_change);
        TeaDictationSelectTreeActivity tree = startForResult(set, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "英语", "外研版");
        tick((ListView) tree.findViewById(R.id.id_tree), "apple");
        tap(tree, R.id.right_btn);
        returnResult(set, tree);
        tap(set, R.id.right_button);
        // Once words are chosen, saving checks for a class next, this time with a toast.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

        chooseClass(set);
        tap(set, R.id.ch_error_books);
        TeaErrorBooksActivity book = startForResult(set, TeaErrorBooksActivity.class);
        tap(book, R.id.error_books_confirm);
        // Confirming the error book with nothing ticked raises an alert and leaves the picker
        // open.
        assertEquals("请选择词组", alert(book));
        assertTrue(!book.isFinishing());
    }

    @Test
    public void confirmingTheTreeWithOnlyALessonTickedKeepsItOpen() {
        TeaSettingDictationHomeworkActivity set = startAs("teacher", TeaSettingDictationHomeworkActivity.class);
        tap(set, R.id.ch_change);
        TeaDictationSelectTreeActivity tree = startForResult(set, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "语文", "人教版");
        ListView words = (ListView) tree.findViewById(R.id.id_tree);
        ((CheckBox) row(words, treeRow(words, "小河")).findViewById(R.id.tree_checkbox)).performClick();
        tick(words, "河水", "石头");
        tap(tree, R.id.right_btn);
        assertFalse(tree.isFinishing());
    }

    @Test
    public void confirmingTheClassPopupWithNoneTickedKeepsTheSavedClass() {
        chooseClass(startAs("teacher", TeaSettingDictationHomeworkActivity.class));
        // This second screen starts with the class saved by the first. Confirming the class popup
        // with none ticked keeps that class, so the error book opens without the class alert.
        TeaSettingDictationHomeworkActivity set = start(TeaSettingDictationHomeworkActivity.class);
        pickClasses(set, R.id.bj_edit);
        tap(set, R.id.ch_error_books);
        assertNull(alert(set));
        startForResult(set, TeaErrorBooksActivity.class);
    }

    /**
     * Ticks the first class in the popup and checks that its name 三年级一班 is shown.
     */
    private static void chooseClass(TeaSettingDictationHomeworkActivity set) {
        pickClasses(set, R.id.bj_edit, 0);
        assertEquals("三年级一班", text(set, R.id.bj_edit));
    }

    @Test
    public void teacherListsFiltersSearchesAndDeletesDictations() throws Exception {
        teacherSets("1011", "第一次听写");
        teacherSets("1012", "第二次听写");
        studentMarks("2001", "");
        TeaDictationCheckActivity check = startAs("teacher", TeaDictationCheckActivity.class);
        ListView list = (ListView) check.findViewById(R.id.listview);
        waitRows(list, 2);
        // Asking for more returns false, so no further page is fetched beyond these two rows.
        assertFalse(check.onBGARefreshLayoutBeginLoadingMore(check.findViewById(R.id.modulename_refresh)));
        // The first row shows 1/2 after student 2001 submitted it; that is also the row that
        // refuses deletion below.
        assertNotNull(withText(row(list, 0), "1/2"));
        // The search box filters as the text changes: 第一 leaves one row, and clearing the text
        // restores both.
        setText(check, R.id.search_text, "第一");
        waitRows(list, 1);
        setText(check, R.id.search_text, "");
        waitRows(list, 2);

        longPressRow(list, 0);
        // Item 0 of the long-press menu deletes. A dictation a student has already completed is
        // refused, while the other is removed.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitToast("已有学生完成作业,无法删除");
        longPressRow(list, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitRows(list, 1);
        assertNotNull(withText(row(list, 0), "第二次听写"));

        tap(check, R.id.search);
        Intent search = next(check, SearchActivity.class);
        assertEquals("2000", search.getStringExtra("seacherType"));
        // The captured intent is replayed to start the search screen. Submitting 第二 finds the
        // remaining dictation and opens its detail with subType 1.
        SearchActivity found = start(SearchActivity.class, search);
        ((SearchView) found.findViewById(R.id.search_search)).setQuery("第二", true);
        tapRow(waitRows((ListView) found.findViewById(R.id.search_listview), 1), 0);
        assertEquals("1", next(found, TeaDictationDetailActivity.class).getStringExtra("subType"));
    }

    @Test
    public void teacherChecksOneDictationByStudentAndByWord() throws Exception {
        teacherSets("1011,1012", "");
        studentMarks("2001", "风");
        TeaDictationCheckActivity check = startAs("teacher", TeaDictationCheckActivity.class);
        ListView works = (ListView) check.findViewById(R.id.listview);
        waitRows(works, 1);
        tapRow(works, 0);
        Activity detail = startNext(check, TeaDictationDetailActivity.class);
        waitRows((ListView) detail.findViewById(R.id.word_group_list), 2);

        // The student tab shows 正确率75% for the student who marked 风 wrong, the same score the
        // student side reports.
        tap(detail, R.id.xstj_title_tv);
        ListView students = (ListView) detail.findViewById(R.id.stu_tj_listview);
        waitRows(students, 2);
        assertNotNull(withText(row(students, 0), "正确率75%"));
        tapRow(students, 0);
        Activity byPerson = startNext(detail, TeaDictationDetailByPersonActivity.class);
        ListView marked = (ListView) byPerson.findViewById(R.id.error_word_list);
        waitRows(marked, 2);
        assertEquals(Color.MAGENTA, withText(row(marked, 0), "风").getCurrentTextColor());

        tap(detail, R.id.cztj_title_tv);
        ListView words = (ListView) detail.findViewById(R.id.person_tj_listview);
        waitRows(words, 2);
        TextView feng = withText(row(words, 0), "风");
        ((android.view.View) feng.getParent()).performClick();
        Activity who = startNext(detail, Activity_ErrorPerson.class);
        // Only student 2001 marked 风 wrong, so one row is expected.
        waitRows((ListView) who.findViewById(R.id.error_list_person), 1);
    }
}
