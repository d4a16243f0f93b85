/*
 * Holds the editor's process-wide setup and its screen launches. init builds the shared
 * DefaultEditorManager and starts the settings, the storage folder and the media observer. Every
 * start method then goes through one private helper, which names the activity by string, attaches
 * the Parcelable params and starts it for a result. Nothing here checks that init ran, so the
 * manager getters answer null before it.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.media.MediaObserverManager;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.PicsewParams;
import com.prisario.photoeditor.manager.params.SolnoRoParams;
import com.prisario.photoeditor.manager.params.TemplateParams;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.utils.StoragePaths;

/**
 * The photo editor's entry point: sets the editor up once at start, and opens its screens with
 * their parameters in the Intent under {@link #EXTRA_PARAMS}.
 */
public class EditorLauncher {

    /** The Intent extra holding the parameters (a Parcelable) of an editor screen. */
    public static final String EXTRA_PARAMS = "key_editor_params";

    /**
     * Screens are named as strings under this package and resolved only at launch, so renaming an
     * activity class breaks its start method without a compile error.
     */
    private static final String ACTIVITY_PACKAGE = "com.prisario.photoeditor.activity.";

    /** Where the editor gets its photos and albums: by default, the media store. */
    private static DefaultEditorManager editorManager;

    /**
     * Call once from Application.onCreate: loads the editor's settings, chooses its storage folder
     * and starts watching the media store for new or removed pictures.
     */
    public static void init(Application application) {
        // Assigned first so the pickers can reach it. SettingsManager is initialised before
        // anything later reads settings, such as TemplateBean.load.
        editorManager = new DefaultEditorManager(application);
        SettingsManager.getInstance().init(application);
        StoragePaths.initStoragePath(application);
        MediaObserverManager.getInstance().register(application);
    }

    public static DefaultEditorManager getEditorManager() {
        return editorManager;
    }

    /** Where the editor's photo pickers get the photos and albums from. */
    public static DefaultEditorManager getInstance() {
        // Returns the same object as getEditorManager; both are null until init.
        return editorManager;
    }

    /** Opens one photo in the editor. */
    public static void openEditor(Activity activity, int requestCode, EditorParams params) {
        start(activity, "PhotoEditorActivity", requestCode, params);
    }

    /** Opens the grid collage editor with the photos in params. */
    public static void startCollage(Activity activity, int requestCode, CollageParams params) {
        start(activity, "GridCollageActivity", requestCode, params);
    }

    /** Opens the free-style collage editor with the photos in params. */
    public static void startFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        start(activity, "FreeStyleActivity", requestCode, params);
    }

    /** Opens the photo stitch editor with the photos in params. */
    public static void startPicsew(Activity activity, int requestCode, PicsewParams params) {
        start(activity, "PicsewActivity", requestCode, params);
    }

    /** Opens the multi-fit editor with the photos in params. */
    public static void startSolnoRo(Activity activity, int requestCode, SolnoRoParams params) {
        start(activity, "SolnoRoActivity", requestCode, params);
    }

    /** Opens the template editor, with the photos in params (if any) in the first template's cells. */
    public static void startTemplate(Activity activity, int requestCode, TemplateParams params) {
        start(activity, "TemplateActivity", requestCode, params);
    }

    private static void start(Activity activity, String activityName, int requestCode, Parcelable params) {
        Intent intent = new Intent();
        // setClassName with the activity as context takes the caller's package name. For the
        // template editor, for example, the class becomes
        // com.prisario.photoeditor.activity.TemplateActivity in the running app.
        intent.setClassName(activity, ACTIVITY_PACKAGE + activityName);
        // The params are parcelled into the Intent, so the screen works on a copy, and changes
        // made to the object after this line don't reach it.
        intent.putExtra(EXTRA_PARAMS, params);
        // The result arrives in the caller's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
