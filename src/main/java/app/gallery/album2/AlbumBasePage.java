/*
 * Gives every album page the same life cycle. The host attaches the page's content view to a
 * container, reloadData loads data in the background and returns the result on the UI thread, and
 * release detaches the view and ends the page for good. Attaching and detaching call the
 * onViewAttached and onViewDetached hooks, so a subclass can pair work such as event registration
 * with them. The released flag ties these paths together: once it is set, no new load starts and a
 * load still running is dropped when it finishes. The album naming and renaming dialogs live here
 * so every page offers them alike.
 */
package app.gallery.album2;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import app.common.gallery.util.task.BackgroundExecutor;
import app.dialog.EditNameDialog;
import app.dialog.NewAlbumDialog;
import app.gallery.core.popup.BasePopup;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.ImageActions;
import app.gallery.menu.MenuItem2;
import photo.view.hd.gallery.R;

/**
 * Base of the album pages: plain objects (not fragments) that a host activity places. A page
 * builds its views itself: the selection header ({@link #titleView} with the back, count and
 * select-all views), the content ({@link #recyclerLayout}) and the selection's bottom bar
 * ({@link #bottomMenuView}); the host shows the content through {@link #attachTo(ViewGroup)} and
 * the other two while the page is selecting. Data is loaded off the UI thread by
 * {@link #reloadData()}: {@link #loadData()} runs in the background and {@link #onDataLoaded}
 * gets its result on the UI thread, unless the page was released meanwhile. A page is the
 * listener of its own popups: it supplies their entries and handles the one tapped.
 */
public abstract class AlbumBasePage implements View.OnClickListener, BasePopup.DismissListener, Runnable {

    /**
     * The host activity. It is also the context of the dialogs and toasts here, and its destroyed
     * flag decides whether a finished load is still shown.
     */
    protected final BaseActivity activity;
    /** The kind of media or album the page shows, for pages built with one. */
    protected int type;
    /** An album to scroll to once the albums are loaded, cleared when done. */
    protected GroupEntity scrollTarget;

    /**
     * Subclasses set these when they build their views. On a page that builds none they stay null,
     * and the getters below then return null.
     */
    protected View titleView;
    protected View selectBackView;
    protected TextView selectCountView;
    protected View selectAllView;
    /**
     * Without this view attachTo does nothing, so a page must build it before it is attached.
     */
    protected View recyclerLayout;
    protected View bottomMenuView;

    /**
     * The container the content view was put in, kept so release can take the view out again; null
     * before attachTo and after release.
     */
    private ViewGroup container;
    /**
     * Set once by release and never cleared, so a released page stays released. It is read again
     * on the UI thread when each load finishes.
     */
    private boolean released;

    public AlbumBasePage(BaseActivity activity) {
        this.activity = activity;
    }

    public AlbumBasePage(BaseActivity activity, int type) {
        this(activity);
        this.type = type;
    }

    /**
     * Puts the content view into the container (taking it out of a previous one) and tells the
     * page through {@link #onViewAttached(ViewGroup)}.
     */
    public void attachTo(ViewGroup container) {
        // A page with no content view has nothing to show and gets no attach callback.
        if (recyclerLayout == null) {
            return;
        }
        // A view can have only one parent and addView fails on a view that still has one, so
        // moving the page to another container takes the view out of the old one first.
        if (recyclerLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) recyclerLayout.getParent()).removeView(recyclerLayout);
        }
        this.container = container;
        container.addView(recyclerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onViewAttached(container);
    }

    /**
     * Ends the page: takes the content view out of its container and drops results still being
     * loaded.
     */
    public void release() {
        // A second call does nothing, so onViewDetached and onDestroy run at most once.
        if (released) {
            return;
        }
        released = true;
        // The detach hook runs only for a page that was attached, so it follows an earlier
        // onViewAttached; onDestroy runs either way.
        if (container != null) {
            container.removeView(recyclerLayout);
            onViewDetached();
            container = null;
        }
        onDestroy();
    }

    /**
     * The content view was placed in the container.
     */
    public void onViewAttached(ViewGroup container) {
    }

    /**
     * The content view was taken out of its container.
     */
    public void onViewDetached() {
    }

    /**
     * The page is released; close what it opened.
     */
    public void onDestroy() {
    }

    /**
     * Loads the page's data again in the background.
     */
    public void reloadData() {
        // The page itself is the task, so the executor calls run below off the UI thread. Every
        // call submits a new load, and each load posts its own result.
        if (!released) {
            BackgroundExecutor.getInstance().execute(this);
        }
    }

    @Override
    public void run() {
        // loadData runs on the executor's thread, so it must not touch views.
        final Object data = loadData();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the result arrives, not when the load started: if the page was
                // released or the activity destroyed meanwhile, the data is dropped instead of
                // shown.
                if (!released && !activity.destroyed) {
                    onDataLoaded(data);
                }
            }
        });
    }

    /**
     * Runs in the background; returns what {@link #onDataLoaded(Object)} shows.
     */
    protected Object loadData() {
        // A page that loads nothing gets null in onDataLoaded.
        return null;
    }

    /**
     * Runs on the UI thread with the result of {@link #loadData()}.
     */
    protected void onDataLoaded(Object data) {
    }

    /**
     * Redraws the list from the data it already has.
     */
    public void onDataRefresh() {
    }

    public boolean isSelecting() {
        return false;
    }

    /**
     * An album to scroll to once the albums are loaded next (e.g. opened from a shortcut).
     */
    public void setScrollTarget(GroupEntity scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    /**
     * The selection header the host shows instead of its toolbar while the page is selecting.
     */
    public View getTitleView() {
        return titleView;
    }

    /**
     * The selection's bottom bar the host shows while the page is selecting.
     */
    public View getBottomMenuView() {
        return bottomMenuView;
    }

    /**
     * Asks for a name and makes a new album of that name, then lets the user pick the pictures
     * to put in it.
     */
    public void createNewAlbum() {
        // The dialog hands back a path rather than a bare name. Only a GroupEntity describing the
        // album is built here, and it goes to the picture picker together with the page's type.
        NewAlbumDialog dialog = new NewAlbumDialog(activity, new NewAlbumDialog.AlbumNameListener() {
            @Override
            public void onEditTextReady(EditText editText) {
                // The default name is preset and fully selected on focus, so typing replaces it,
                // and the keyboard opens at once.
                editText.setText(FileUtils.getDefaultAlbumName(activity));
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, activity);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String albumPath) {
                dialog.dismiss();
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(albumPath);
                // The bucket name is taken from the path, so the two fields of the new entry
                // agree.
                group.setBucketName(FileUtils.getBucketNameFromPath(albumPath));
                AddSelectPictureActivity.start(activity, group, type);
            }
        });
        // If the dialog fails to show, the failure is only logged and the call ends with nothing
        // started.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a new display name of the album; a name given leaves select mode.
     */
    public void renameAlbum(final GroupEntity group) {
        EditNameDialog dialog = new EditNameDialog(activity, 1, new EditNameDialog.FolderNameListener() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, activity);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String name) {
                // Surrounding spaces are dropped before any check, so "  Trip  " becomes "Trip".
                String newName = name.trim();
                // A blank name shows a hint toast and returns before dismiss, so the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.show(activity, R.string.new_album_name);
                    return;
                }
                dialog.dismiss();
                // An unchanged name only closes the dialog. Select mode ends only when renameAlbum
                // reports success, so a failed rename keeps the selection for another action.
                if (!newName.equals(group.getBucketName()) && ImageActions.renameAlbum(group, newName)) {
                    onExitSelection();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves select mode.
     */
    public void onExitSelection() {
    }

    /**
     * @return whether the page consumed the back press (for example to leave select mode)
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The host's main menu entries while this page is shown.
     */
    public List<MenuItem2> getMainMenu() {
        // A new list on each call, so a caller may add entries without touching another caller's
        // list.
        return new ArrayList<>();
    }

    /**
     * The entries of the selection's "more" popup.
     */
    public List<MenuItem2> getSelectionMenu() {
        return new ArrayList<>();
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        // Popups this page listens to show the selection entries.
        return getSelectionMenu();
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
    }
}
