/*
 * Opens the search screen from the gallery and narrows the released works by a keyword. It then
 * clears the keyword and filters by campus and by type, waiting for each refresh to end before the
 * next change.
 */
package com.briverix.reading.picture;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.picture.SearchActivity;

import org.junit.Test;

/** Search the released works by keyword and by campus, segment and type. */
public class SearchTest extends PictureTestBase {

    @Test
    public void searchByKeywordThenByType() {
        ArtWorksActivity art = openGalleryAs("student");
        art.findViewById(R.id.art_work_search).performClick();
        SearchActivity search = startNext(art, SearchActivity.class);
        View list = search.findViewById(R.id.search_recycler);
        waitForTexts(list, R.id.art_work_name_txt, "荷花", "窗花", "小猫", "山水");
        waitRefreshed(list); // each change asks again; a person waits for the list between them

        ((SearchView) search.findViewById(R.id.search_searchView)).setQuery("荷", true);
        // Submitting 荷 leaves only 荷花.
        waitForTexts(list, R.id.art_work_name_txt, "荷花");

        ((SearchView) search.findViewById(R.id.search_searchView)).setQuery("", false);
        // The keyword is cleared without submitting, so the filters below run with no keyword.
        waitRefreshed(list);
        ((Spinner) search.findViewById(R.id.search_campus_spinner)).setSelection(1);
        // Campus index 1 still returns all four works.
        waitForTexts(list, R.id.art_work_name_txt, "荷花", "窗花", "小猫", "山水");
        waitRefreshed(list);
        ((Spinner) search.findViewById(R.id.search_type_spinner)).setSelection(2);
        // Type index 2 keeps only 荷花 and 山水.
        waitForTexts(list, R.id.art_work_name_txt, "荷花", "山水");
    }
}
