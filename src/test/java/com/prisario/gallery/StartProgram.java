/*
 * Runs the app from its welcome screen through every screen it goes on to start, saving a numbered
 * PNG of each one. start() first picks the picture source and the material folder, then launches
 * WelcomeActivity. It answers a policy dialog if one is still showing, and a permission request if
 * one is pending. After that it follows each activity's next started intent, building that
 * activity and taking its shot. shot and save share the screens folder and the running count, so
 * the files sort in the order the screens were reached.
 */
package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command (see README): runs the program as the phone would, over the pictures in
 * -Dpictures (default: a few generated ones), agreeing to the policy and granting the permission
 * as a user would, serves material downloads from -Dmaterials on 127.0.0.1, and writes a PNG of
 * each screen it reaches into -Dscreens (default target/screens). Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /**
     * Absolute folder the PNGs go into; it is set at the start of start(), before any save.
     */
    private File screens;
    /**
     * Number of screens saved so far; save increments it before use, so the first file is numbered
     * 01.
     */
    private int count;

    @Test
    public void start() throws Exception {
        // An empty value means no -Dpictures was given, and the line below then writes generated
        // pictures instead.
        String pictures = System.getProperty("pictures", "");
        screens = new File(System.getProperty("screens", "target/screens")).getAbsoluteFile();
        GalleryTestSupport.registerMediaStore(pictures.isEmpty() ? GalleryTestSupport.writeSamplePictures() : new File(pictures));
        // material downloads go to a file server on this machine, over -Dmaterials (default: none)
        File materials = new File(System.getProperty("materials", "target/materials")).getAbsoluteFile();
        // Makes sure the folder exists before it is served; the result is ignored if it is already
        // there.
        materials.mkdirs();
        GalleryTestSupport.serveMaterials(materials, null);

        WelcomeActivity welcome = GalleryTestSupport.launch().get();
        shot(welcome);
        // Only a dialog that is still showing is saved and answered, so a run with no policy
        // dialog goes straight on to the permission check.
        Dialog policy = ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing()) {
            save("WelcomeActivity-policy", policy.getWindow().getDecorView());
            GalleryTestSupport.agreeToPolicy();
        }
        // Answers only when the activity asked for a permission; true grants it.
        if (shadowOf(welcome).getLastRequestedPermission() != null) {
            GalleryTestSupport.answerPermissions(welcome, true);
        }
        Activity current = welcome;
        Intent next;
        // Each built activity is asked for its own next started intent, so the loop ends at the
        // first screen that starts nothing. getNextStartedActivity consumes the intent, so each
        // one is built only once.
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            // Loads the component's class by name and checks it is an Activity; asSubclass throws
            // ClassCastException otherwise.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the lifecycle to resumed with the intent, and settle lets pending work
            // finish before the shot.
            current = Robolectric.buildActivity(type, next).setup().get();
            GalleryTestSupport.settle();
            shot(current);
        }
        System.out.println("screens written to " + screens);
    }

    private void shot(Activity activity) throws Exception {
        System.out.println("activity: " + activity.getClass().getName());
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void save(String name, android.view.View view) throws Exception {
        // For example, the third save of WelcomeActivity gives "03-WelcomeActivity.png"; %02d pads
        // to two digits and widens past 99.
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        GalleryTestSupport.saveScreen(view, file);
        System.out.println("screen: " + file);
    }
}
