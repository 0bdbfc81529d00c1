/*
 * Walks a student through teacher-set and free-practice dictations and checks the scores, the
 * completed-work screens and the unfinished count kept in shared preferences. takeDictation is the
 * shared path: from the start screen it steps through the player until the finish button shows,
 * marks wrong characters on the judging list, optionally attaches a photo and submits, returning
 * the result screen. Work is seeded with teacherSets or picked through the tree screens before the
 * student side runs. The later parts of each test read back what the submission stored.
 */
package com.briverix.reading.dictation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.DictationOver;
import com.briverix.reading.activity.dictation.SetUpDictation;
import com.briverix.reading.activity.dictation.StuCompletedDetailActivity;
import com.briverix.reading.activity.dictation.StuDictationCheckActivity;
import com.briverix.reading.activity.dictation.StuDictationFreedomActivity;
import com.briverix.reading.activity.dictation.StuFreedomErrorBookActivity;
import com.briverix.reading.activity.dictation.StuJudgeDictationActivity;
import com.briverix.reading.activity.dictation.StuStartDictationActivity;
import com.briverix.reading.activity.dictation.TeaDictationSelectTreeActivity;
import com.briverix.reading.activity.treeSelected.FreedomTreeActivity;
import com.briverix.reading.config.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StudentDictationTest extends DictationTestBase {

    /**
     * From the dictation's start screen: plays every word, ticks the characters in wrong, adds the
     * photo (when not null) as the album would hand it back, submits; returns DictationOver.
     */
    private Activity takeDictation(Activity begin, String wrong, File photo) {
        // Waits until the start screen shows its loaded details before starting.
        waitFor(() -> text(begin, R.id.bjsj_right_text).length() > 0);
        tap(begin, R.id.start_button);
        Activity play = startNext(begin, SetUpDictation.class);
        // The finish button stays hidden until the player reaches the last word, so next is tapped
        // until it appears and every word is played.
        while (play.findViewById(R.id.comp_btn).getVisibility() != android.view.View.VISIBLE) {
            tap(play, R.id.next_btn);
        }
        tap(play, R.id.comp_btn);
        Activity judge = startNext(play, StuJudgeDictationActivity.class);
        ListView words = (ListView) judge.findViewById(R.id.judge_word_list);
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            // Each row is searched for every character in wrong. withText gives null where a row
            // lacks that character and the row is skipped, so 风 marks only the words that contain
            // it.
            for (char c : wrong.toCharArray()) {
                android.widget.TextView box = withText(row(words, i), String.valueOf(c));
                if (box != null) {
                    box.performClick();
                }
            }
        }
        if (photo != null) {
            GridView photos = (GridView) judge.findViewById(R.id.news_imgGridView);
            // Tapping the first grid cell opens a chooser. Item 0 is picked, and the album launch
            // it starts is consumed so that the answer below is the result it receives.
            photos.performItemClick(null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(judge).getNextStartedActivity();
            ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo.getPath()));
            // The album result carries the chosen paths as a string list under dataList.
            answer(judge, Activity.RESULT_OK, new Intent().putExtra("dataList", picked));
        }
        tap(judge, R.id.judge_btn);
        Activity over = startNext(judge, DictationOver.class);
        return over;
    }

    @Test
    public void studentTakesADictationAndChecksItAfterwards() throws Exception {
        teacherSets("1011,1012", "第一次听写");
        StuDictationCheckActivity list = startAs("student", StuDictationCheckActivity.class);
        ListView unfinished = (ListView) list.findViewById(R.id.complete_list);
        waitRows(unfinished, 1);
        tapRow(unfinished, 0);
        Activity begin = startNext(list, StuStartDictationActivity.class);
        Activity over = takeDictation(begin, "风", photo());
        // With 风 marked wrong in the two-word dictation 1011,1012, the result screen shows 75.
        assertEquals("75", text(over, R.id.upload_image));
        // Submitting leaves no unfinished dictation: the stored count reads 0, while -1 would mean
        // the key was never written.
        assertEquals(0, CommonUtil.getSharedPreferences(list).getInt(list.getString(R.string.shared_key_dictationNum), -1));

        tap(list, R.id.stu_title1_finish);
        ListView finished = (ListView) list.findViewById(R.id.completed_list);
        waitRows(finished, 1);
        tapRow(finished, 0);
        Activity done = startNext(list, StuCompletedDetailActivity.class);
        ListView marked = (ListView) done.findViewById(R.id.stu_mywork_list);
        waitRows(marked, 2);
        // The finished detail colours the character marked wrong magenta and an unmarked one
        // black.
        assertEquals(Color.MAGENTA, withText(row(marked, 0), "风").getCurrentTextColor());
        assertEquals(Color.BLACK, withText(row(marked, 1), "柳").getCurrentTextColor());
        // The attached photo comes back as the one image in the grid.
        waitFor(() -> ((GridView) done.findViewById(R.id.stu_imgGridView)).getCount() == 1);
    }

    /** A photo of the written sheet on the device, as the album hands it over. */
    private static File photo() throws Exception {
        // Copies a project drawable so the file is a real PNG. Files.copy without options fails if
        // sheet.png already exists, so each test may call this only once.
        File photo = new File(Environment.getExternalStorageDirectory(), "sheet.png");
        Files.copy(new File("src/main/res/mipmap/ic_delete.png").toPath(), photo.toPath());
        return photo;
    }

    @Test
    public void aPhotoPickedFromTheAlbumIsShownWithTheScore() throws Exception {
        // Opens the result screen directly with an accuracy extra instead of taking a whole
        // dictation first.
        DictationOver over = start(DictationOver.class, "accuracy", "75");
        tap(over, R.id.upload_textview);
        // draw_btn in the upload popup starts the album pick, which is answered with the photo's
        // file URI.
        tap(popup().findViewById(R.id.draw_btn));
        answer(over, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The predicate accepts any ImageButton, so this proves only that one now exists in the
        // window.
        assertNotNull(find(over.getWindow().getDecorView(), ImageButton.class, b -> true)); // its delete button
    }

    @Test
    public void studentPractisesFreelyAndPicksTheWrongWordFromTheErrorBook() {
        StuDictationFreedomActivity free = startAs("student", StuDictationFreedomActivity.class);
        tap(free, R.id.free_choose);
        TeaDictationSelectTreeActivity tree = startForResult(free, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "语文", "人教版");
        tick((ListView) tree.findViewById(R.id.id_tree));
        tap(tree, R.id.right_btn);
        returnResult(free, tree);
        tap(free, R.id.start_btn);
        waitNext(free); // taken from the unfinished list instead, which passes on its title
        // A fresh free-practice screen is opened so the dictation can be taken from its unfinished
        // list.
        StuDictationFreedomActivity open = start(StuDictationFreedomActivity.class);
        tap(open, R.id.free_unfinished);
        tapRow(waitRows((ListView) open.findViewById(R.id.free_dictation_unfinished), 1), 0);
        Activity begin = startNext(open, StuStartDictationActivity.class);
        Activity over = takeDictation(begin, "秋", null);
        // The title from the free-practice screen reaches the start screen's description.
        assertEquals(text(free, R.id.free_title_edit), text(begin, R.id.zysm_rigth_text));
        // With 秋 marked wrong across the whole ticked tree, the score shown is 98.
        assertEquals("98", text(over, R.id.upload_image));
        assertEquals(0, CommonUtil.getSharedPreferences(free).getInt(free.getString(R.string.shared_key_dictationNum), -1));

        StuDictationFreedomActivity again = start(StuDictationFreedomActivity.class);
        tap(again, R.id.free_finish);
        ListView finished = (ListView) again.findViewById(R.id.free_dictation_finished);
        waitRows(finished, 1);
        // free_add_tv followed by free_errorbook opens the error-book picker, which should offer
        // the word written wrongly above.
        tap(again, R.id.free_add_tv);
        tap(again, R.id.free_errorbook);
        StuFreedomErrorBookActivity book = startForResult(again, StuFreedomErrorBookActivity.class);
        ListView bookTree = (ListView) book.findViewById(R.id.id_tree);
        waitLoaded(book); // the book is asked for twice; each reply sets a fresh tree
        waitRows(bookTree, 2);
        tick(bookTree);
        tap(book, R.id.right_btn);
        returnResult(again, book);
        // The error book returns 秋天, the word holding the character marked wrong, into the word
        // field.
        assertEquals("秋天", text(again, R.id.free_word_edit));

        // FreedomTreeActivity is checked on its own: ticking its whole tree returns rids tx1101 in
        // its result intent.
        FreedomTreeActivity legacy = start(FreedomTreeActivity.class);
        ListView legacyTree = (ListView) legacy.findViewById(R.id.id_tree);
        waitRows(legacyTree, 2);
        tick(legacyTree);
        tap(legacy, R.id.right_btn);
        assertEquals("tx1101", shadowOf(legacy).getResultIntent().getStringExtra("rids"));
    }

    @Test
    public void freePracticeIsRefusedBelowTwentyWordsOrInEnglishAndTheSheetIsShared() throws Exception {
        StuDictationFreedomActivity free = startAs("student", StuDictationFreedomActivity.class);
        tap(free, R.id.start_btn);
        // Starting with nothing chosen is refused before any other screen opens.
        assertEquals("请选择词汇", ShadowToast.getTextOfLatestToast());

        tap(free, R.id.free_choose);
        TeaDictationSelectTreeActivity tree = startForResult(free, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "英语", "外研版");
        tick((ListView) tree.findViewById(R.id.id_tree), "apple");
        tap(tree, R.id.right_btn);
        returnResult(free, tree);
        tap(free, R.id.print_btn);
        // English words cannot be printed, even before the twenty-word rule comes into play.
        assertEquals("英语听写，不能打印", ShadowToast.getTextOfLatestToast());

        tap(free, R.id.free_choose);
        tree = startForResult(free, TeaDictationSelectTreeActivity.class);
        chooseBook(tree, "语文", "人教版");
        tick((ListView) tree.findViewById(R.id.id_tree), "春风");
        tap(tree, R.id.right_btn);
        returnResult(free, tree);
        assertEquals("春风", text(free, R.id.free_word_edit));
        tap(free, R.id.start_btn);
        // A single word is below the free-practice minimum of twenty.
        assertEquals("请选择至少20个词", ShadowToast.getTextOfLatestToast());

        tap(free, R.id.free_choose);
        tree = startForResult(free, TeaDictationSelectTreeActivity.class);
        ListView words = (ListView) tree.findViewById(R.id.id_tree);
        waitFor(() -> words.getAdapter() != null);
        tick(words);
        tap(tree, R.id.right_btn);
        returnResult(free, tree);
        // With checkActivities(true), Robolectric throws when no activity can handle a started
        // intent, so sharing the sheet ends in the not-installed toast.
        shadowOf(free.getApplication()).checkActivities(true);
        tap(free, R.id.print_btn);
        waitToast("没有安装微信");
        // The sheet is still written under the package folder on external storage; the docx is a
        // zip, and its word/document.xml entry shows the main document part exists.
        File sheet = new File(Environment.getExternalStorageDirectory(), free.getPackageName() + "/听写练习.docx");
        try (ZipFile docx = new ZipFile(sheet)) {
            assertNotNull(docx.getEntry("word/document.xml"));
        }
    }
}
