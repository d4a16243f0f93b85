/*
 * Drives the app's lock screens under Robolectric by tapping digit keys and drawing patterns.
 * After each step it checks the PIN, pattern, question, answer and lock style stored in AppPrefs,
 * the toasts shown, and which screens were started or finished. Each test starts from
 * ManageSupport.setUpGallery and ends with closeScreens. The helpers find a window's LockView by
 * walking its views, tap keys by their digit label, and idle the main looper after each entry so
 * that posted work has run before the asserts. The timed rules, the wrong-try wait and the lock on
 * return, are driven by moving the main looper's clock forward with idleFor.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.find;
import static com.prisario.gallery.ManageSupport.next;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.activity.LockActivtiy;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.view.lock.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * The privacy lock: the first password (from the privacy tab and from the hide flow) and the
 * security question, unlocking, the wrong-password lock-out, the forgotten password, the security
 * settings, and the lock coming back when the user returns to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins from the shared gallery set-up, so AppPrefs starts with no PIN,
        // question or answer unless the test stores one.
        ManageSupport.setUpGallery();
        // the screens' storage request is answered, so the next screen started is theirs
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    @After
    public void tearDown() {
        // Closes the screens opened during the test so that none carries over into the next test.
        ManageSupport.closeScreens();
    }

    @Test
    public void firstPasswordFromPrivacyTabThenSecurityQuestion() throws Exception {
        // With no PIN stored, opening the main screen shows the lock in its "new PIN" state, which
        // asks for the first entry and then a confirming one.
        MainActivity main = open(MainActivity.class);
        LockView lock = lockView(main);
        assertShows(lock, R.string.lock_new_pin);
        enterPin(lock, "2580");
        assertShows(lock, R.string.lock_confirm_pin);
        enterPin(lock, "2580");

        // The PIN is saved only after the second, matching entry; the toast and the start of
        // SetSecurityActivity follow from that same save.
        assertEquals("2580", AppPrefs.getInstance().getSafeNumberPassword());
        assertEquals(app().getString(R.string.pwd_save_success), ShadowToast.getTextOfLatestToast());
        // The PIN save starts the security question screen. The test then builds that screen
        // itself from the started intent, in the next steps.
        Intent question = next(main, SetSecurityActivity.class);
        GalleryTestSupport.idle();
        // Once the first PIN is saved, the privacy tab opens without asking for it again, so no
        // LockView is left anywhere in the main window.
        assertNull("the privacy tab is open", lockView(main));

        SetSecurityActivity security = open(SetSecurityActivity.class, question);
        EditText questionEdit = security.findViewById(R.id.secrecy_question_edit);
        // On a first set-up the question field is pre-filled with the first stock question,
        // secrecy_0, and only the answer is typed.
        assertEquals(app().getString(R.string.secrecy_0), questionEdit.getText().toString());
        ((EditText) security.findViewById(R.id.secrecy_answer_edit)).setText("Rex");
        security.findViewById(R.id.confirm_button).performClick();
        assertEquals(app().getString(R.string.secrecy_0), AppPrefs.getInstance().getQuestion());
        assertEquals("Rex", AppPrefs.getInstance().getAnswer());
        assertEquals(app().getString(R.string.secrecy_successed), ShadowToast.getTextOfLatestToast());
        // The question screen reports RESULT_OK to its caller and closes itself after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
        assertTrue(security.isFinishing());
    }

    @Test
    public void firstPasswordFromHideFlowRefusesMismatchedSecondEntry() throws Exception {
        MainActivity main = open(MainActivity.class);
        // SetPasswordActivity.start is the entry used by the hide flow. openNext takes the intent
        // it started and opens that screen.
        SetPasswordActivity.start(main);
        SetPasswordActivity set = openNext(main, SetPasswordActivity.class);
        LockView lock = set.findViewById(R.id.lock_view);

        enterPin(lock, "1111");
        enterPin(lock, "2222");
        // With a mismatched second entry nothing is stored: the lock shows the mismatch text and
        // falls back to "new PIN", and the screen stays open for a fresh pair.
        assertNull(AppPrefs.getInstance().getSafeNumberPassword());
        assertShows(lock, R.string.lock_pin_mismatch);
        assertShows(lock, R.string.lock_new_pin);
        assertFalse(set.isFinishing());

        enterPin(lock, "1357");
        enterPin(lock, "1357");
        assertEquals("1357", AppPrefs.getInstance().getSafeNumberPassword());
        // A matching pair saves the PIN, closes the password screen and starts the question screen
        // from it.
        SetSecurityActivity security = openNext(set, SetSecurityActivity.class);
        assertTrue(set.isFinishing());

        // the first visit offers to skip the question
        Toolbar bar = security.findViewById(R.id.custom_toolbar_layout);
        // The skip entry is an action view, so the click goes to that view rather than through the
        // menu item. Skipping stores no question and clears the first-visit flag, so the skip
        // offer is not made again.
        bar.getMenu().findItem(R.id.menu_skip).getActionView().performClick();
        assertTrue(security.isFinishing());
        assertNull(AppPrefs.getInstance().getQuestion());
        assertFalse(AppPrefs.getInstance().isFirstSetSecurity());
    }

    @Test
    public void rightPasswordUnlocksPrivacyTabAndLockScreen() throws Exception {
        // A stored PIN turns the lock into "enter PIN" mode; the same PIN opens both the privacy
        // tab and the separate lock screen.
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        MainActivity main = open(MainActivity.class);
        LockView lock = lockView(main);
        assertShows(lock, R.string.lock_enter_pin);
        enterPin(lock, "2580");
        assertNull("the privacy tab is open", lockView(main));

        LockActivtiy.start(main);
        LockActivtiy lockScreen = openNext(main, LockActivtiy.class);
        enterPin(lockScreen.findViewById(R.id.lock_view), "2580");
        // A right PIN on the lock screen only finishes that screen, which uncovers whatever was
        // beneath it.
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void wrongPasswordsAreRefusedThenLockInputForAWhile() throws Exception {
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        MainActivity main = open(MainActivity.class);
        LockView lock = lockView(main);
        // The first four wrong tries only show the wrong-password text; the keys stay enabled, and
        // the tab stays locked.
        for (int i = 0; i < 4; i++) {
            enterPin(lock, "0000");
            assertShows(lock, R.string.lock_wrong_password);
            assertTrue(key(lock, "1").isEnabled());
        }
        assertNotNull("still locked", lockView(main));
        enterPin(lock, "0000");
        // The fifth wrong try starts a 30-second wait. The lock shows the try-again text formatted
        // with 30, and disables its keys.
        assertNotNull(find(lock, app().getString(R.string.lock_try_again_later, 30)));
        assertFalse(key(lock, "1").isEnabled());

        // the wait also holds on the lock screen, which counts its own wrong tries
        LockActivtiy.start(main);
        // The lock screen is built straight from the intent that MainActivity started, so it runs
        // next to the still-locked main window.
        LockActivtiy lockScreen = Robolectric.buildActivity(LockActivtiy.class, next(main, LockActivtiy.class)).setup().get();
        LockView screenLock = lockScreen.findViewById(R.id.lock_view);
        // The wait started on the privacy tab also holds here: the new lock screen opens with its
        // keys already disabled.
        assertFalse(key(screenLock, "1").isEnabled());

        // Moving the main looper 31 seconds ahead passes the 30-second wait, so both locks enable
        // their keys again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(key(lock, "1").isEnabled());
        assertTrue(key(screenLock, "1").isEnabled());
        // The lock screen keeps its own count, so five wrong tries here start a new wait; the
        // screen still stays open.
        for (int i = 0; i < 5; i++) {
            enterPin(screenLock, "9999");
        }
        assertFalse(key(screenLock, "1").isEnabled());
        assertFalse(lockScreen.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetByTheSecurityQuestion() throws Exception {
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        // secrecy_1 is stored as the question, so the check screen can be seen to show the stored
        // question and not the default secrecy_0.
        AppPrefs.getInstance().setQuestion(app().getString(R.string.secrecy_1));
        AppPrefs.getInstance().setAnswer("Paris");
        MainActivity main = open(MainActivity.class);
        find(lockView(main), app().getString(R.string.lock_forgot_password)).performClick();
        SetSecurityActivity check = openNext(main, SetSecurityActivity.class);
        EditText questionEdit = check.findViewById(R.id.secrecy_question_edit);
        assertEquals(app().getString(R.string.secrecy_1), questionEdit.getText().toString());
        // In check mode the question can only be read, and only the answer field is typed into.
        assertFalse(questionEdit.isEnabled());

        EditText answer = check.findViewById(R.id.secrecy_answer_edit);
        answer.setText("Rome");
        check.findViewById(R.id.confirm_button).performClick();
        assertEquals(app().getString(R.string.secrecy_failed), ShadowToast.getTextOfLatestToast());
        // A wrong answer shows the failed toast, starts no screen and keeps the check open, so the
        // user can try again.
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());

        answer.setText("Paris");
        check.findViewById(R.id.confirm_button).performClick();
        // The right answer opens the password screen with the "is_reset" extra. That screen goes
        // straight to "new PIN" without asking for the forgotten one.
        SetPasswordActivity reset = openNext(check, SetPasswordActivity.class);
        assertTrue(reset.getIntent().getBooleanExtra("is_reset", false));
        LockView lock = reset.findViewById(R.id.lock_view);
        assertShows(lock, R.string.lock_new_pin);
        enterPin(lock, "4321");
        enterPin(lock, "4321");
        assertEquals("4321", AppPrefs.getInstance().getSafeNumberPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(reset.isFinishing());
        // The main window's lock is still up beneath these screens; the reset PIN is what now
        // opens it.
        enterPin(lockView(main), "4321");
        assertNull("the privacy tab is open", lockView(main));
    }

    @Test
    public void securitySettingsChangePasswordAndQuestion() throws Exception {
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        AppPrefs.getInstance().setQuestion(app().getString(R.string.secrecy_0));
        AppPrefs.getInstance().setAnswer("Rex");
        SecuritySettingActivity settings = openSettings();

        settings.findViewById(R.id.change_password_layout).performClick();
        SetPasswordActivity change = openNext(settings, SetPasswordActivity.class);
        LockView lock = change.findViewById(R.id.lock_view);
        // When the PIN is changed, the current PIN is asked first. A wrong one is refused and the
        // lock stays on "enter PIN"; the right one moves on to "new PIN".
        assertShows(lock, R.string.lock_enter_pin);
        enterPin(lock, "1111");
        assertShows(lock, R.string.lock_wrong_password);
        enterPin(lock, "2580");
        assertShows(lock, R.string.lock_new_pin);
        enterPin(lock, "8642");
        enterPin(lock, "8642");
        assertEquals("8642", AppPrefs.getInstance().getSafeNumberPassword());
        assertEquals(app().getString(R.string.pwd_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        settings.findViewById(R.id.change_security_layout).performClick();
        // Changing the question goes through the password screen first: the current PIN must be
        // entered before SetSecurityActivity opens.
        SetPasswordActivity verify = openNext(settings, SetPasswordActivity.class);
        enterPin(verify.findViewById(R.id.lock_view), "8642");
        SetSecurityActivity question = openNext(verify, SetSecurityActivity.class);
        ((EditText) question.findViewById(R.id.secrecy_question_edit)).setText("Favourite colour?");
        ((EditText) question.findViewById(R.id.secrecy_answer_edit)).setText("Green");
        question.findViewById(R.id.confirm_button).performClick();
        assertEquals("Favourite colour?", AppPrefs.getInstance().getQuestion());
        assertEquals("Green", AppPrefs.getInstance().getAnswer());
        assertEquals(app().getString(R.string.secrecy_modify_successed), ShadowToast.getTextOfLatestToast());

        // the pattern style needs a pattern first: the screen asks for it
        settings.findViewById(R.id.pattern_lock_style_layout).performClick();
        // With no pattern stored, choosing the pattern style only opens the password screen with
        // "is_set_other". The stored style stays 1, the number lock, until a pattern is set.
        Intent other = next(settings, SetPasswordActivity.class);
        assertTrue(other.getBooleanExtra("is_set_other", false));
        assertEquals(1, AppPrefs.getInstance().getLockStyle());
    }

    @Test
    public void otherLockStyleIsSetAfterTheCurrentPassword() throws Exception {
        // the pattern lock (dots 0-8 row by row) is in use; the number lock has no PIN yet
        AppPrefs.getInstance().setLockStyle(0);
        // setPassword holds the pattern and setSafeNumberPassword holds the PIN; here only the
        // pattern exists, and style 0 puts it in use.
        AppPrefs.getInstance().setPassword("03678");
        SecuritySettingActivity settings = openSettings();
        assertTrue(settings.findViewById(R.id.pattern_lock_style_icon).isSelected());

        settings.findViewById(R.id.number_lock_style_layout).performClick();
        SetPasswordActivity other = openNext(settings, SetPasswordActivity.class);
        assertTrue(other.getIntent().getBooleanExtra("is_set_other", false));
        LockView lock = other.findViewById(R.id.lock_view);
        // The "set other" screen first asks for the password of the style in use (the pattern
        // here) and only then for the new PIN.
        assertShows(lock, R.string.lock_enter_pattern);
        drawPattern(lock, 0, 3, 6, 7, 8);
        assertShows(lock, R.string.lock_new_pin);
        enterPin(lock, "9753");
        enterPin(lock, "9753");

        assertEquals("9753", AppPrefs.getInstance().getSafeNumberPassword());
        // Adding the PIN leaves the pattern as it was and switches the style to 1; the settings
        // screen marks the number icon as selected.
        assertEquals("03678", AppPrefs.getInstance().getPassword());
        assertEquals(1, AppPrefs.getInstance().getLockStyle());
        assertTrue(settings.findViewById(R.id.number_lock_style_icon).isSelected());
        // with both passwords kept, the style switches back at once
        settings.findViewById(R.id.pattern_lock_style_layout).performClick();
        // Now that both passwords exist, choosing the pattern style sets style 0 at once and
        // starts no password screen.
        assertEquals(0, AppPrefs.getInstance().getLockStyle());
    }

    @Test
    public void returningToTheAppLocksAgain() throws Exception {
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        // The main screen is kept under its controller so that leaveAndReturn can pause, stop and
        // restart it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        GalleryTestSupport.settle();
        enterPin(lockView(main), "2580");
        assertNull(lockView(main));

        // lock later (the start): back within a minute stays open, after more than a minute locks
        leaveAndReturn(mainController, 45);
        // With lock-later mode, 45 seconds away is within the minute, so no LockView appears; 61
        // seconds is past it, and the lock comes back.
        assertNull("open after 45 s", lockView(main));
        leaveAndReturn(mainController, 61);
        assertNotNull("locked after 61 s", lockView(main));

        enterPin(lockView(main), "2580");
        SecuritySettingActivity settings = openSettings();
        settings.findViewById(R.id.lock_when_leave_app_layout).performClick();
        // One tap on the "lock when leaving" row turns on lock-immediately and marks its icon as
        // selected.
        assertTrue(AppPrefs.getInstance().isLockImmediately());
        assertTrue(settings.findViewById(R.id.lock_when_leave_app_icon).isSelected());
        // The settings screen is closed first, so that only the main screen goes through the leave
        // and return; after 1 second it is locked.
        ManageSupport.closeScreens();
        leaveAndReturn(mainController, 1);
        assertNotNull("locked at once", lockView(main));
    }

    @Test
    public void returningToAPrivacyScreenOpensTheLockScreen() throws Exception {
        AppPrefs.getInstance().setSafeNumberPassword("2580");
        AppPrefs.getInstance().setLockImmediately(true);
        // A bare Activity starts the security settings, as the privacy page's item does, and is
        // then destroyed, so that the settings screen is the one that leaves and returns.
        ActivityController<Activity> menu = Robolectric.buildActivity(Activity.class).setup();
        com.lb.library.AndroidUtil.start(menu.get(), SecuritySettingActivity.class);
        ActivityController<SecuritySettingActivity> controller =
                Robolectric.buildActivity(SecuritySettingActivity.class, next(menu.get(), SecuritySettingActivity.class)).setup();
        menu.pause().stop().destroy();
        leaveAndReturn(controller, 1);
        // With lock-immediately set, a privacy screen that comes back does not show its own
        // LockView; it starts LockActivtiy over itself.
        Intent lock = next(controller.get(), LockActivtiy.class);

        // backing out of the lock screen closes the privacy screen under it
        LockActivtiy lockScreen = Robolectric.buildActivity(LockActivtiy.class, lock).setup().get();
        // Backing out of the lock screen finishes it and the privacy screen under it, so no
        // privacy screen is left without the lock.
        lockScreen.onBackPressed();
        assertTrue(lockScreen.isFinishing());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    private static SecuritySettingActivity openSettings() throws InterruptedException {
        // the privacy page's "security settings" item
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        com.lb.library.AndroidUtil.start(page.get(), SecuritySettingActivity.class);
        SecuritySettingActivity settings = openNext(page.get(), SecuritySettingActivity.class);
        // The host page is torn down once the settings screen is open, so the test holds only the
        // settings screen.
        page.pause().stop().destroy();
        return settings;
    }

    /** The user leaves the app (the screen goes to the background) and comes back after seconds. */
    private static void leaveAndReturn(ActivityController<?> screen, int seconds) throws InterruptedException {
        // The screen is paused and stopped before the clock moves, so the time away counts against
        // the lock's timeout.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // restart() starts the screen again too
        screen.restart().resume();
        GalleryTestSupport.settle();
    }

    /** The lock view the screen shows, or null when none. */
    private static LockView lockView(Activity activity) {
        // Searches the whole window from the decor view, so it finds a LockView in any fragment or
        // overlay.
        return findLock(activity.getWindow().getDecorView());
    }

    private static LockView findLock(View view) {
        // A depth-first walk that returns the first LockView it meets, and null if the tree has
        // none.
        if (view instanceof LockView) {
            return (LockView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LockView found = findLock(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View key(LockView lock, String digit) {
        // Keys are found by their digit label; the assert stops the test at once if the label is
        // absent, for example when the pattern lock is shown.
        View key = find(lock, digit);
        assertNotNull("no key " + digit, key);
        return key;
    }

    /** Draws the pattern over the lock's dots (numbered 0-8 row by row) with one finger. */
    private static void drawPattern(LockView lock, int... dots) {
        ManageSupport.layOut(lock);
        // The pattern view is reached by child positions, the second child of the LockView's
        // second child, so it depends on the LockView's layout order.
        View pattern = ((ViewGroup) lock.getChildAt(1)).getChildAt(1);
        // The dots sit in a square of 85% of the view's shorter side, centred. For a 300 by 400
        // view: side 255, left 22.5, top 72.5, and each cell is 85 wide.
        float side = Math.min(pattern.getWidth(), pattern.getHeight()) * 0.85f;
        float left = (pattern.getWidth() - side) / 2f;
        float top = (pattern.getHeight() - side) / 2f;
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each dot is hit at the centre of its cell. Dot 7 is column 7 % 3 = 1 and row 7 / 3 =
            // 2, so x = 22.5 + 85 × 1.5 = 150 and y = 72.5 + 85 × 2.5 = 285.
            float x = left + side / 3f * (dots[i] % 3 + 0.5f);
            float y = top + side / 3f * (dots[i] / 3 + 0.5f);
            // The first dot gets ACTION_DOWN and the later dots ACTION_MOVE, so the whole path is
            // one stroke. ACTION_UP on the last dot ends the stroke and submits the pattern.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling runs the work the pattern check posts, so the lock's next text is on screen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterPin(LockView lock, String pin) {
        for (char digit : pin.toCharArray()) {
            View key = key(lock, String.valueOf(digit));
            // performClick calls the click listener even when the view is disabled, so disabled
            // keys are skipped to act as a user would. Digits typed during the wait are therefore
            // dropped.
            if (key.isEnabled()) {
                key.performClick();
            }
        }
        // Idling lets the lock finish its check of the full entry, with its text change, toast or
        // screen start, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShows(LockView lock, int text) {
        // Passes when any view in the lock shows the resource's text; the message names the text
        // that was missing.
        assertNotNull("not shown: " + app().getString(text), find(lock, app().getString(text)));
    }
}
