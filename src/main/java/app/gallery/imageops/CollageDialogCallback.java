/*
 * Handles the three kinds of choice in the collage dialog. Each handler first checks the selection
 * size against its limit, which is 9 for freestyle and editor layouts and 18 for the grid. Over
 * the limit, it shows a toast and returns false. Otherwise it hands a Runnable to
 * AppInitializer.runAction and returns true at once, so the screen opens only when that Runnable
 * runs.
 */
package app.gallery.imageops;

import app.gallery.album.AlbumHelper;
import app.gallery.album.AppInitializer;
import app.dialog.CollageDialog;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.TemplateParams;

import java.util.List;

import photo.view.hd.gallery.R;

class CollageDialogCallback implements CollageDialog.CollageChoiceListener {
    /**
     * The same list the caller passed in; the grid path hands it to CollageSelectRunnable, which
     * filters it before use.
     */
    final List imageList;
    final BaseActivity activity;

    CollageDialogCallback(List list, BaseActivity baseActivity) {
        this.imageList = list;
        this.activity = baseActivity;
    }

    @Override
    public boolean onFreestyleChosen() {
        if (this.imageList.size() > 9) {
            ToastUtils.show(this.activity, this.activity.getString(R.string.collages_max_count, new Object[]{9}));
            return false;
        }
        AppInitializer.runAction(this.activity, false, new Runnable() {
            @Override
            public void run() {
                // Marks the launch as coming from the main screen only when the host activity is
                // MainActivity.
                if (CollageDialogCallback.this.activity instanceof MainActivity) {
                    AppInitializer.setLaunchedFromMain(true);
                }
                CollageSelectActivity.startFreestyle(CollageDialogCallback.this.activity, CollageDialogCallback.this.imageList);
            }
        });
        return true;
    }

    @Override
    public boolean onEditorChosen(final int type) {
        // The stitch, multi-fit and template editors accept up to 9 items, as freestyle does.
        if (this.imageList.size() > 9) {
            ToastUtils.show(this.activity, this.activity.getString(R.string.collages_max_count, new Object[]{9}));
            return false;
        }
        AppInitializer.runAction(this.activity, false, new Runnable() {
            @Override
            public void run() {
                // Type 5 opens the template editor without the selected list, saving into
                // AlbumHelper.collagesPath; any other type opens CollageSelectActivity with the
                // list and that type. The 9-item check above still applies to type 5.
                if (type == 5) {
                    // the template editor takes its pictures in its own picker
                    TemplateParams params = new TemplateParams();
                    params.setSavePath(AlbumHelper.collagesPath);
                    params.setListener(new CollageSelectActivity.CollageListener());
                    EditorLauncher.startTemplate(CollageDialogCallback.this.activity, 2, params);
                    return;
                }
                CollageSelectActivity.start(CollageDialogCallback.this.activity, CollageDialogCallback.this.imageList, type);
            }
        });
        return true;
    }

    @Override
    public boolean onGridChosen() {
        // The count is taken before CollageSelectRunnable filters the list, so 18 images plus 1
        // video are refused here.
        if (this.imageList.size() > 18) {
            ToastUtils.show(this.activity, this.activity.getString(R.string.collages_max_count, new Object[]{18}));
            return false;
        }
        AppInitializer.runAction(this.activity, false, new CollageSelectRunnable(this));
        return true;
    }
}
