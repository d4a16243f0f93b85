/*
 * Checks that each row of the settings screen writes through to both the static AppConfig fields
 * and the stored AppPrefs, and that screens opened later, or already running, reflect the change.
 * setUp prepares the sample gallery with all-files access and starts SettingActivity through its
 * own start method from a plain host activity, as the menu does. The resulting screen is kept for
 * the click helper, which presses a view on it and settles. tearDown closes the screens and sets
 * the AppConfig fields these tests change back to fixed values.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.find;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * The settings screen as the main menu's setting item opens it (SettingActivity's own start
 * method): each row changes what AppPrefs and AppConfig hold, and the screens that read them show
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Root of the sample gallery. The small-pictures test adds a poster under it.
     */
    private File root;
    private SettingActivity setting;

    @Before
    public void setUp() throws Exception {
        root = ManageSupport.setUpGallery();
        ManageSupport.grantAllFilesAccess();
        // the main menu's "setting" item calls the start method from the screen showing it
        Activity menuScreen = Robolectric.buildActivity(Activity.class).setup().get();
        SettingActivity.startSettingActivity(menuScreen);
        // openNext takes up the SettingActivity that the start method launched from menuScreen, so
        // the test goes through that method's own intent rather than building one itself.
        setting = openNext(menuScreen, SettingActivity.class);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        // These fields are static, so they are reset here: 30 days of trash, 3 seconds per slide,
        // and nothing hidden. That way a value changed by one test does not decide the trash,
        // slide show, tab or picture behaviour seen by another.
        AppConfig.trashTime = 30;
        AppConfig.slideTime = 3;
        AppConfig.hideTrash = false;
        AppConfig.hidePrivacyTab = false;
        AppConfig.hidePic = false;
    }

    /**
     * Every row reacts to a click. settle lets the change, and any dialog it opens, take effect
     * before the caller asserts.
     */
    private void click(int id) throws InterruptedException {
        setting.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    @Test
    public void trashRowsChangeTheTrashOfTheOtherScreens() throws Exception {
        click(R.id.hide_trash_bin_switch);
        assertTrue(AppConfig.hideTrash);
        assertTrue(AppPrefs.getInstance().isHideTrash());

        // The trash-time row opens a dialog of choices. The seven-day entry is found by its
        // formatted label, and the same string is then expected as the row's summary.
        click(R.id.trash_time_view);
        String sevenDays = app().getString(R.string.setting_trash_times_value, "7");
        find(dialog().getWindow().getDecorView(), sevenDays).performClick();
        GalleryTestSupport.settle();
        assertEquals(7, AppConfig.trashTime);
        assertEquals(7, AppPrefs.getInstance().getTrashTime());
        assertEquals(sevenDays, text(setting, R.id.trash_time_text));

        // TrashActivity is opened only after the change, so its auto-clear tag already shows the
        // new period of 7.
        TrashActivity trash = open(TrashActivity.class);
        assertEquals(app().getString(R.string.trash_auto_clear_msg, 7), text(trash, R.id.trash_auto_clear_tag));
    }

    @Test
    public void slideTimeIsKeptAndZeroRefused() throws Exception {
        click(R.id.slide_time_view);
        ((EditText) dialog().findViewById(R.id.slide_time_edit)).setText("5");
        // The value typed into the dialog's field is only taken when the dialog's OK button is
        // tapped.
        tapInDialog(R.id.slide_time_ok);
        assertEquals(5, AppConfig.slideTime);
        assertEquals(5, AppPrefs.getInstance().getSlideTime());
        // The expected summary is built with String.format from the same resource, so the
        // placeholder receives the text 5.
        String fiveSeconds = String.format(app().getString(R.string.setting_slide_time_value), "5");
        assertEquals(fiveSeconds, text(setting, R.id.play_time_text));

        // 0 seconds is no slide show: nothing changes
        click(R.id.slide_time_view);
        ((EditText) dialog().findViewById(R.id.slide_time_edit)).setText("0");
        tapInDialog(R.id.slide_time_ok);
        // After 0 is confirmed, both the config value and the row summary stay at 5.
        assertEquals(5, AppConfig.slideTime);
        assertEquals(fiveSeconds, text(setting, R.id.play_time_text));
    }

    @Test
    public void hiddenPrivacyTabLeavesTheRunningMainScreen() throws Exception {
        // The main screen is opened before the switch is flipped, so the test checks a screen that
        // is already running; it starts with four pages.
        MainActivity main = open(MainActivity.class);
        ViewPager tabs = main.findViewById(R.id.main_pager);
        assertEquals(4, tabs.getAdapter().getCount());
        click(R.id.hide_privacy_tab_switch);
        assertTrue(AppConfig.hidePrivacyTab);
        assertTrue(AppPrefs.getInstance().isHidePrivacyTab());
        // The pager and the tab strip are only checked after the settings screen has been left.
        ManageSupport.leave(setting);
        assertEquals(3, tabs.getAdapter().getCount());
        // The tab strip's first child holds one view per tab, so its child count must match the
        // three pages.
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0)).getChildCount());

        // A new settings screen turns the switch back off, and once it is left the fourth page is
        // back.
        setting = open(SettingActivity.class);
        click(R.id.hide_privacy_tab_switch);
        ManageSupport.leave(setting);
        assertEquals(4, tabs.getAdapter().getCount());
    }

    @Test
    public void hideSmallPicturesLeavesThemOutOfTheAlbumsUntilTurnedOff() throws Exception {
        // A 240 by 320 picture in its own Posters folder, registered with the media store beside
        // the five samples.
        GalleryTestSupport.writePicture(new File(root, "Pictures/Posters/poster.jpg"), Color.BLUE, 240, 320);
        GalleryTestSupport.registerMediaStore(root);
        click(R.id.hide_pic_switch);
        assertTrue(AppPrefs.getInstance().isHidePic());
        // With small pictures hidden, only the poster is left. The five samples fall under the
        // hiding rule, which leaves one album and one image.
        assertEquals(Collections.singletonList("Posters"), folderNames());
        assertEquals(1, DataManager.getInstance().getAllImages().size());

        click(R.id.hide_pic_switch);
        // Turning the switch off again brings back the Camera and Holiday albums and all six
        // pictures.
        assertEquals(Arrays.asList("Camera", "Holiday", "Posters"), folderNames());
        assertEquals(6, DataManager.getInstance().getAllImages().size());
    }

    /**
     * Album names from DataManager's groups, sorted so the comparison does not depend on the order
     * the groups come in.
     */
    private static List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (GroupEntity group : DataManager.getInstance().getAlbumGroups(false)) {
            names.add(group.getBucketName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void languageOptionIsKept() throws Exception {
        // The starting value is read rather than assumed, so the test only checks that one click
        // flips it.
        boolean before = AppPrefs.getInstance().isUseEnglish();
        click(R.id.language_option_switch);
        assertEquals(!before, AppPrefs.getInstance().isUseEnglish());
    }

    @Test
    public void privacyPolicyPageOpens() throws Exception {
        // The policy screen is taken up as the activity the click started. Its title must match
        // the resource and its body must not be empty.
        click(R.id.privacy_policy_view);
        PrivacyPolicyActivity policy = openNext(setting, PrivacyPolicyActivity.class);
        assertEquals(app().getString(R.string.privacy_policy_title), text(policy, R.id.privacy_title));
        assertFalse(text(policy, R.id.privacy_text).isEmpty());
    }
}
