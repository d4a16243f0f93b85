/*
 * Abstract base for the app's screens: onCreate inflates the subclass layout, optionally registers
 * for bus events and theme changes, asks for storage permission, then hands the view to
 * onContentReady and applies the current theme. Permission results come back through
 * PermissionHelper, and request codes 1999 (camera) and 2000 (storage) decide whether the camera
 * opens or a settings dialog appears. Hiding images goes through ImageActions.hideImagesToAlbum,
 * either at once or after a FolderSelectDialog choice via FolderSelectCallback, with the
 * completeCallback field carrying the caller's callback. setPendingAction stores a hide job that
 * onResume runs once a password exists.
 */
package com.prisario.gallery.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.LockActivtiy;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ApplicationHolder;
import com.lb.library.KeyboardUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionSettingsDialog;
import com.lb.library.dialog.common.DialogParams;

import app.gallery.album.AlbumHelper;
import app.dialog.EditNameDialog;
import app.core.gallery.dialog.FolderSelectDialog;
import app.dialog.ThemedDialogFactory;
import app.gallery.menu.MenuItem2;
import app.gallery.data.MediaRepository;
import app.core.gallery.module.event.ConfigurationChangedEvent;
import app.gallery.event.EventBus;
import app.gallery.imageops.ImageActions;
import app.core.lifecycle.ActivityDelegate;
import app.theme.Theme;
import app.theme.ThemeListener;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks, ThemeListener {

    /**
     * Storage permissions requested below API level R; the list for R and later adds
     * ACCESS_MEDIA_LOCATION.
     */
    private static final String[] storagePermissions =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
    private static final String[] storagePermissionsAndroid11 =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
            };

    static {
        // allow vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Chooses the array by the running SDK level, so on R or later all three entries are both
     * checked and requested, and a device missing only ACCESS_MEDIA_LOCATION still triggers the
     * request.
     */
    public static String[] getStoragePermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return storagePermissionsAndroid11;
        }else{
            return storagePermissions;
        }
    }

    /**
     * Checked, and requested with code 1999, by requestCameraPermission.
     */
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    protected View rootView;

    /**
     * The unwrapped context passed to attachBaseContext, kept before ActivityDelegate wraps it.
     */
    public Context baseContext;
    /**
     * A hide job saved by setPendingAction; the next onResume runs or drops it and always clears
     * it.
     */
    private List<ImageEntity> pendingImages;
    private ImageActions.OnFinishListener pendingCallback;
    /**
     * Set false in onCreate after the interceptCreate check and true at the start of onDestroy;
     * BaseImageActivity.run reads it to skip work after teardown.
     */
    public boolean destroyed;

    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Copies each image's current path into its original path, then hides all images through
     * hideImagesToAlbum with no group name. Only on success are the groups deleted from
     * MediaRepository and callback, if non-null, run. On failure nothing else happens.
     */
    public void deleteImagesAndGroups(final List<GroupEntity> groups, final List<ImageEntity> images, final CompleteCallback callback) {
        for (ImageEntity entity : images) {
            entity.setOriginalPath(entity.getPath());
        }
        ImageActions.hideImagesToAlbum(this, images, null, new ImageActions.OnFinishListener() {
            @Override
            public void onFinished(boolean result) {
                if(result) {
                    MediaRepository.getInstance().deleteGroups(groups);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    public void hideImages(List<ImageEntity> images) {
        hideImagesWithCallback(images, null);
    }

    /**
     * Callback for the latest hide or move; moveImagesToGroup's listener reads this field when it
     * finishes, so a newer call replaces the callback that an earlier, still running one will
     * fire.
     */
    private CompleteCallback completeCallback;

    /**
     * With no album groups (null or empty) the images go straight to moveImagesToGroup with a null
     * group name and hide false; otherwise the user picks a target in a FolderSelectDialog.
     */
    public void hideImagesWithCallback(final List<ImageEntity> images, final CompleteCallback callback) {
        completeCallback = callback;
        if (AlbumHelper.groups == null || AlbumHelper.groups.isEmpty()) {
            moveImagesToGroup(null, images, false, callback);
        } else {
            showFolderSelectDialog(images, callback);
        }
    }

    public List<MenuItem2> getTopMenuItems() {
        return null;
    }

    public List<MenuItem2> getPopupMenuItems() {
        return null;
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    public List<MenuItem2> getMenuItems() {
        return null;
    }

    public List<MenuItem2> getToolbarMenuItems() {
        return null;
    }

    public List<MenuItem2> getSideMenuItems() {
        return null;
    }

    public List<MenuItem2> getFooterMenuItems() {
        return null;
    }

    public List<MenuItem2> getHeaderMenuItems() {
        return null;
    }

    /**
     * Returning true makes onCreate stop right after ApplicationHolder init, so no layout is
     * inflated, no listeners are registered, and neither onContentReady nor onThemeChanged is
     * called.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    public boolean isOperationEnabled() {
        return operationEnabled;
    }

    protected boolean shouldShowTitle() {
        return true;
    }

    /**
     * Compares by identity with the activity ApplicationHolder tracks as on top.
     */
    protected boolean isTopActivity() {
        return ApplicationHolder.getInstance().getTopActivity() == this;
    }

    protected boolean shouldShowBottomBar() {
        return true;
    }

    /**
     * onCreate adds this activity as a ThemeManager listener and onDestroy removes it only when
     * this returns true, so it must give the same answer both times.
     */
    protected boolean shouldRegisterObserver() {
        return true;
    }

    protected boolean shouldRegisterLockListener() {
        return false;
    }

    /**
     * Opens the camera at once when permission is held; otherwise requests it with code 1999 and a
     * themed rationale dialog, and onPermissionsGranted opens the camera later.
     */
    public void requestCameraPermission() {
        if (!PermissionHelper.hasPermissions(this, cameraPermissions)) {
            DialogParams builder = ThemedDialogFactory.createThemedDialog(this);
            builder.message = getString(R.string.camera_permission_ask);
            PermissionRequest.Builder request = new PermissionRequest.Builder(this, 1999, BaseActivity.cameraPermissions);
            request.setDialogParams(builder);
            PermissionHelper.requestPermissions(request.build());
        } else {
            ImageActions.openCamera(this);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Posts the change on the event bus and informs ActivityDelegate before super, then dismisses
     * any open folder picker, ignoring any exception from dismiss.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        EventBus.getInstance().post(ConfigurationChangedEvent.from(newConfig));
        ActivityDelegate.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
        if (folderSelectDialog != null) {
            try {
                folderSelectDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityDelegate runs before interceptCreate, so it sees every creation, intercepted
        // ones included.
        ActivityDelegate.onCreate(this, savedInstanceState);
        // 初始化管理器
        ApplicationHolder.getInstance().init(getApplication());
        if (interceptCreate(savedInstanceState)) {
            return;
        }
        if (shouldRegisterLockListener()) {
            EventBus.getInstance().register(this);
        }
        destroyed = false;
        // Inflated with no parent; a null result skips the status-bar margin, setContentView and
        // onContentReady, but the theme is still applied at the end.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        if (rootView != null) {
            // Only layouts that contain action_bar_margin_top get the status-bar margin.
            View actionbarMatginView = rootView.findViewById(R.id.action_bar_margin_top);
            if(actionbarMatginView != null) {
                StatusBarUtils.addStatusBarMargin(actionbarMatginView);
            }
        }

        if (!ApplicationHolder.getInstance().isStarted()) {
            ApplicationHolder.getInstance().setStarted(true);
        }

        // 判断权限
        if (needsStoragePermission() && !PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            // The storage request uses code 2000, which onPermissionsGranted checks again to
            // decide whether to show the settings dialog.
            PermissionRequest.Builder request = new PermissionRequest.Builder(this, 2000, getStoragePermissions());
            request.setDialogParams(ThemedDialogFactory.createThemedDialog(this));
            PermissionHelper.requestPermissions(request.build());
        }


        // 注册主题
        if (shouldRegisterObserver()) {
            ThemeManager.getInstance().addListener(this);
        }
        if (rootView != null) {
            setContentView(rootView);
            onContentReady(rootView, savedInstanceState);
        }
        // Applied on every create that was not intercepted, even when shouldRegisterObserver is
        // false, so the status-bar style is set once at start.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    protected void onContentReady(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        this.baseContext = newBase;
        super.attachBaseContext(ActivityDelegate.wrapContext(newBase));
    }

    @Override
    protected void onDestroy() {
        // Set before teardown so background tasks already running see the activity as gone.
        destroyed = true;
        ActivityDelegate.onDestroy(this);
        if (shouldRegisterLockListener()) {
            // Any exception from unregister is ignored, so theme listener removal and
            // super.onDestroy still run.
            try {
                EventBus.getInstance().unregister(this);
            } catch (Exception ignored) {
            }
        }
        if (shouldRegisterObserver()) {
            ThemeManager.getInstance().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows a settings dialog for any request code; only 1999 replaces the default message
        // with the camera ask-again text.
        DialogParams builder = ThemedDialogFactory.createThemedDialog(this);
        if (requestCode == 1999) {
            builder.message = getString(R.string.camera_permission_ask_again);
        }
        PermissionSettingsDialog.Builder request = new PermissionSettingsDialog.Builder(this);
        request.setDialogParams(builder);
        request.setRequestCode(requestCode);
        request.build().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper with this activity as the PermissionCallbacks
        // target.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 获取权限成功响应执行的回调函数
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Worked cases: 1999 with the camera permission held opens the camera; 1999 without it
        // falls through to the denied dialog; 2000 with all storage permissions returns; 2000
        // missing any of them falls through; any other code returns without action.
        if (requestCode == 1999) {
            if (PermissionHelper.hasPermissions(this, cameraPermissions)) {
                ImageActions.openCamera(this);
                return;
            }
        } else if (requestCode != 2000 || PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            return;
        }
        onPermissionsDenied(requestCode, perms);
    }

    // 主题切换回调
    @Override
    public void onThemeChanged(Theme theme) {
        // Only re-applies the status-bar style from the current theme; subclasses add their own
        // reactions.
        showResultMessage();
    }

    @Override
    protected void onResume() {
        ActivityDelegate.onResume(this);
        super.onResume();
        // Runs the saved hide only if images remain and a password exists, passing a copy of the
        // list; pendingImages is cleared either way, while pendingCallback is cleared only when
        // the job does not run.
        if (pendingImages != null && !pendingImages.isEmpty() && ImageActions.hasPassword()) {
            ImageActions.hideImages(this, new ArrayList<>(pendingImages), pendingCallback);
        } else {
            pendingCallback = null;
        }
        pendingImages = null;
    }

    /**
     * Hides the images into the album named groupName (null when none was picked); on success,
     * hide true also hides that album in MediaRepository, then completeCallback runs. A failed
     * hide calls nothing.
     */
    public void moveImagesToGroup(final String groupName, final List<ImageEntity> images, final boolean hide, final CompleteCallback callback) {
        completeCallback = callback;
        ImageActions.hideImagesToAlbum(this, images, groupName, new ImageActions.OnFinishListener() {
            @Override
            public void onFinished(boolean result) {
                if(result) {
                    if (hide) {
                        MediaRepository.getInstance().hideAlbum(groupName);
                    }

                    if (completeCallback != null) {
                        completeCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Read through isOperationEnabled and set by setOperationEnabled; starts true.
     */
    private boolean operationEnabled = true;

    /**
     * Each call replaces folderSelectDialog, which onConfigurationChanged dismisses; the picker's
     * choice reaches a FolderSelectCallback holding these images and finishCallback.
     */
    public void showFolderSelectDialog(List<ImageEntity> images, CompleteCallback finishCallback) {
        folderSelectDialog = new FolderSelectDialog(this, AlbumHelper.groups, new FolderSelectCallback(this, images, finishCallback));
        folderSelectDialog.show();
    }

    public void showNewFolderDialog() {
        newFolderDialog = new EditNameDialog(this, 2, new EditNameDialog.FolderNameListener() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills the name AlbumHelper builds from the current groups, selected on focus
                // so typing replaces it.
                String defaultName = AlbumHelper.createNewFolderName(BaseActivity.this, AlbumHelper.groups);
                editText.setText(defaultName);
                editText.setSelectAllOnFocus(true);
                editText.setHint(R.string.new_folder_name);
                editText.setHighlightColor(getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onNameConfirmed(Dialog dialog, String name) {
                // Blank or whitespace-only input shows a hint toast and an existing bucket name
                // shows already_exists; in both cases the dialog stays open.
                String trimmedName = name.trim();
                if (TextUtils.isEmpty(trimmedName)) {
                    ToastUtils.show(BaseActivity.this, R.string.new_folder_name);
                } else {
                    if (AlbumHelper.hasBucketName(trimmedName, AlbumHelper.groups)) {
                        ToastUtils.show(BaseActivity.this, R.string.already_exists);
                    } else {
                        dialog.dismiss();
                        AddSelectPrivacyActivity.start(BaseActivity.this, name);
                    }
                }
            }
        });
        // Exceptions from show are ignored, leaving newFolderDialog set but not shown.
        try {
            newFolderDialog.show();
        } catch (Exception ignored) {
        }
    }

    protected void dismissNewFolderDialog() {
        if (newFolderDialog != null) {
            try {
                newFolderDialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The stored job runs at the next onResume only if a password exists by then.
     */
    public void setPendingAction(List<ImageEntity> images, ImageActions.OnFinishListener callback) {
        this.pendingImages = images;
        this.pendingCallback = callback;
    }

    public void setOperationEnabled(boolean operationEnabled) {
        this.operationEnabled = operationEnabled;
    }

    /**
     * Starts LockActivtiy only when this activity is on top and a password is set.
     */
    protected void showLockIfNeeded() {
        if (isTopActivity() && ImageActions.hasPassword()) {
            LockActivtiy.start(this);
        }
    }

    /**
     * Sets the status-bar style from the current theme when shouldShowBottomBar returns true;
     * onThemeChanged calls it.
     */
    public void showResultMessage() {
        if (shouldShowBottomBar()) {
            StatusBarUtils.setStatusBarStyle(this, ThemeManager.getInstance().getTheme().getStatusBarStyle());
        }
    }

    /**
     * Package-private so FolderSelectCallback can assign the dialog it creates;
     * dismissNewFolderDialog closes whichever one was set last.
     */
    EditNameDialog newFolderDialog;
    protected FolderSelectDialog folderSelectDialog;

    /**
     * Returning false skips the storage permission check in onCreate.
     */
    protected boolean needsStoragePermission() {
        return true;
    }

}
