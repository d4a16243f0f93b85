/*
 * Deferred work for the grid choice: it runs the owner's imageList through ListUtils.filter with
 * NonImageFilter, sets the main-screen flag when the owner's activity is MainActivity, then opens
 * the collage screen with that same list.
 */
package app.gallery.imageops;

import app.gallery.album.AppInitializer;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.lb.library.ListUtils;

/** Drops the videos from the selection and opens the collage screen. */
class CollageSelectRunnable implements Runnable {
    final CollageDialogCallback owner;

    CollageSelectRunnable(CollageDialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ListUtils.filter(owner.imageList, new NonImageFilter());
        if (owner.activity instanceof MainActivity) {
            AppInitializer.setLaunchedFromMain(true);
        }
        CollageSelectActivity.startCollage(owner.activity, owner.imageList);
    }
}
