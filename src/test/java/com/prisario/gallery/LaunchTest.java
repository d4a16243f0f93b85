/*
 * Drives the welcome screen through its start-up flow and checks where it leads: consent to the
 * policy, then the answer to the storage permission, then either the main screen or a settings
 * dialog. Before every test the sample pictures are written and registered in the media store, so
 * the main screen has five pictures to count.
 */
package com.prisario.gallery;

import static com.prisario.gallery.GalleryTestSupport.agreeToPolicy;
import static com.prisario.gallery.GalleryTestSupport.answerPermissions;
import static com.prisario.gallery.GalleryTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: policy consent, storage permission, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.registerMediaStore(GalleryTestSupport.writeSamplePictures());
    }

    @Test
    public void agreeingAndGrantingReachesMainScreen() throws Exception {
        WelcomeActivity welcome = launch().get();
        agreeToPolicy();
        answerPermissions(welcome, true);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen is finishing once it has started the main screen, so it does not stay
        // beneath it.
        assertTrue(welcome.isFinishing());

        // The main screen is built from the very intent the welcome screen sent, and settle lets
        // its media loading finish before the count is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GalleryTestSupport.settle();
        assertEquals(5, main.getImageCount());
    }

    @Test
    public void refusingPermissionShowsSettingsDialogAndStays() {
        WelcomeActivity welcome = launch().get();
        agreeToPolicy();
        // Kept so that the next dialog can be told apart from the policy dialog, since
        // getLatestDialog returns whichever dialog was shown last.
        Dialog policy = ShadowDialog.getLatestDialog();
        answerPermissions(welcome, false);

        Dialog settings = ShadowDialog.getLatestDialog();
        // A refusal shows a second, different dialog instead of moving on, and no screen is
        // started.
        assertTrue(settings != policy && settings.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void secondLaunchDoesNotAskForPolicyAgain() {
        WelcomeActivity first = launch().get();
        agreeToPolicy();
        answerPermissions(first, true);
        // Clears the record of shown dialogs, so a null latest dialog below means the second
        // launch showed none at all.
        ShadowDialog.reset();

        WelcomeActivity second = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        // With consent remembered from the first launch, the hand-over to the main screen needs no
        // tap; idling lets it run.
        GalleryTestSupport.idle();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
