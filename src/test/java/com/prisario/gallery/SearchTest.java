/*
 * Drives the search screen under Robolectric against the sample gallery that
 * ManageSupport.setUpGallery prepares. Each test starts with an emptied search history and a newly
 * opened SearchActivity. It then types into the search box or taps rows, chips and buttons, and
 * reads back the results adapter, which panel is visible, the stored history and DataManager's
 * album groups. The helpers all work on the one screen held in the field, so they are only usable
 * between setUp and tearDown. Every text change is followed by a settle so the results match the
 * query before anything is asserted.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.longPressRow;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.gallery.album.AlbumHelper;
import app.gallery.core.adapter.PanelHost;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * The search screen as the main menu's search item opens it (a plain intent): the day groups, a
 * search by name with its albums and pictures, the history kept and cleared, a search by a day
 * group, and an album action from the results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The screen under test, opened anew by each setUp and closed by tearDown through
     * ManageSupport.closeScreens.
     */
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        ManageSupport.setUpGallery();
        // The history is stored outside the screen and would carry over between tests. Emptying it
        // before the screen opens is what lets the single-entry and empty-history assertions hold.
        AlbumHelper.saveSearchHistory(Collections.<String>emptyList());
        search = open(SearchActivity.class, new Intent(app(), SearchActivity.class));
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
    }

    /**
     * Looked up on every call rather than cached, so it always returns the box of the screen
     * currently held in search.
     */
    private EditText searchBox() {
        return search.findViewById(R.id.search_edit);
    }

    /**
     * Setting the text is the whole trigger for a search. settle waits for the results to be
     * produced before the caller asserts on them.
     */
    private void type(String text) throws InterruptedException {
        searchBox().setText(text);
        GalleryTestSupport.settle();
    }

    /**
     * Fetched afresh on every call, so each assertion reads whatever adapter the grid holds at
     * that moment. The cast is needed because the group count, image count and image list come
     * from PanelHost.
     */
    private PanelHost results() {
        RecyclerView grid = search.findViewById(R.id.recyclerview);
        return (PanelHost) grid.getAdapter();
    }

    @Test
    public void searchByNameFindsAlbumAndPicturesAndKeepsTheQuery() throws Exception {
        // the five sample pictures were all taken today: one day group, no places known
        RecyclerView days = search.findViewById(R.id.time_recyclerview);
        assertEquals(1, days.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_place_group).getVisibility());

        type("holiday");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
        // In the sample gallery "holiday" matches one album and two of its pictures.
        assertEquals(1, results().getGroupCount());
        assertEquals(2, results().getImageCount());

        // A narrower query matches no album and a single picture, which is identified by the
        // ending of its path.
        type("beach");
        assertEquals(0, results().getGroupCount());
        assertEquals(1, results().getImageCount());
        assertTrue(results().getAllImages().get(0).getPath().endsWith("beach.png"));

        // the keyboard's search key keeps the query in the history
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Collections.singletonList("beach"), AlbumHelper.getSearchHistory());
        FlexboxLayout history = search.findViewById(R.id.history_flex_box);
        // The history box holds one chip per stored entry, so one kept query gives one child.
        assertEquals(1, history.getChildCount());

        // back: the default panel again; the history chip searches for its text
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.findViewById(R.id.default_layout).getVisibility());
        // Clicking the chip runs its text as a search again. settle lets those results arrive
        // before the count is read.
        history.getChildAt(0).performClick();
        GalleryTestSupport.settle();
        assertEquals(1, results().getImageCount());
    }

    @Test
    public void dayGroupSearchesThatDay() throws Exception {
        // Tapping the only day group searches that day, which covers all five sample pictures.
        tapRow(search.findViewById(R.id.time_recyclerview), 0);
        assertEquals(5, results().getImageCount());
    }

    @Test
    public void historyIsCleared() throws Exception {
        // A query has to be kept through the search key first so there is a history to clear. Back
        // then returns to the default panel, where the delete button is.
        type("sea");
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.onBackPressed();
        search.findViewById(R.id.history_delete).performClick();
        // Clearing goes through a confirmation dialog. Only its OK button empties the stored
        // history and hides the history group.
        tapInDialog(R.id.dialog_button_ok);
        assertTrue(AlbumHelper.getSearchHistory().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_group).getVisibility());
    }

    @Test
    public void albumFromResultsIsRenamed() throws Exception {
        type("holiday");
        RecyclerView grid = search.findViewById(R.id.recyclerview);
        // row 0 is the albums header
        longPressRow(grid, 1);
        // The long press has selected the Holiday album, so the rename action opens a dialog for
        // that album.
        search.findViewById(R.id.bottom_album_rename).performClick();
        EditText name = ManageSupport.dialog().findViewById(R.id.dialog_edittext);
        name.setText("Summer");
        tapInDialog(R.id.dialog_confirm);

        // The rename is checked in DataManager's album groups rather than on screen: some group
        // whose path ends in Pictures/Holiday must now be named Summer. Using |= keeps the flag
        // true once any group has matched.
        boolean renamed = false;
        for (GroupEntity group : DataManager.getInstance().getAlbumGroups(false)) {
            renamed |= group.getAlbumPath().endsWith("Pictures/Holiday") && "Summer".equals(group.getBucketName());
        }
        assertTrue(renamed);
    }

    @Test
    public void emptyQueryAndEmptySelectionAreRefused() throws Exception {
        // an empty query is not kept and searches nothing
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AlbumHelper.getSearchHistory().isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.default_layout).getVisibility());

        // an album action with no album selected only says so
        type("holiday");
        RecyclerView grid = search.findViewById(R.id.recyclerview);
        // Long-pressing row 1 and then tapping it again leaves no album selected. The delete
        // action therefore meets an empty selection and only shows the selected_bucket toast.
        longPressRow(grid, 1);
        tapRow(grid, 1);
        search.findViewById(R.id.bottom_album_delete).performClick();
        assertEquals(app().getString(R.string.selected_bucket), ShadowToast.getTextOfLatestToast());
    }
}
