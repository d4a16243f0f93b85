/*
 * Stores and reads the app's user settings as key/value pairs in a single private
 * SharedPreferences file named app_sp, which it reaches through the application held by
 * ApplicationHolder. Callers use the lazily created singleton. Every getter and setter looks the
 * file up again, so this object caches nothing and all state lives in the preferences file. Each
 * getter supplies its own default for a key that was never written. Most setters use apply, which
 * updates the in-memory copy at once and writes to disk in the background. The column setters also
 * update static fields on AppConfig so those stay in step with what is stored.
 */
package app.gallery.imageops;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences.Editor;
import android.os.Build;

import app.gallery.common.permission.PermissionUtils;
import com.lb.library.ApplicationHolder;

public class AppPrefs {

  /**
   * Volatile so that a thread which sees a non-null reference also sees a fully constructed object
   * under the double-checked locking in getInstance.
   */
  private static volatile AppPrefs instance;

  /**
   * Private so that the only instance is the one getInstance creates.
   */
  private AppPrefs() {
  }

  public static AppPrefs getInstance() {
    // The first check skips the lock once the instance exists. The second check, inside the lock,
    // stops two threads that both saw null from each creating an instance.
    if (instance == null) {
      synchronized (AppPrefs.class) {
        if (instance == null) {
          instance = new AppPrefs();
        }
      }
    }
    return instance;
  }

  public boolean isAllAlbumSortDesc() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_all_album_sort_desc", false);
  }

  /**
   * The value is stored as given and its range is not checked here. getTrashTime returns 30 until
   * this has been called once.
   */
  public void setTrashTime(int trashTime) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putInt("trash_time", trashTime);
    // apply returns before the disk write finishes, but a later getTrashTime in the same process
    // already sees the new value.
    sp.apply();
  }

  public void setPrivacyViewAs(int privacyViewAs) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_privacy_view_as", privacyViewAs).apply();
  }

  public void setAutoSlideTime(int autoSlideTime) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putInt("auto_slide_time", autoSlideTime);
    sp.apply();
  }

  // Flips the stored reverse flag.
  public void setPrivacyFolderSortReverse() {
    // Reads the current flag and writes its negation. With nothing stored the read yields false,
    // so the first call stores true and the second stores false again.
    boolean isReverse = !isPrivacyFolderSortReverse();
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("key_privacy_folder_sort_reverse", isReverse);
    sp.apply();
  }

  public boolean isPrivacyFolderSortReverse() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_privacy_folder_sort_reverse", false);
  }

  public void setVideoTimeline(boolean isTimeline) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_video_timeline", isTimeline);
    sp.apply();
  }

  public String getSearchHistory() {
    // Returns an empty string rather than null when no history has been saved, so callers can work
    // on the result without a null check. The layout of the string is left to callers.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getString("key_search_history", "");
  }

  public void setSearchHistory(String searchHistory) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putString("key_search_history", searchHistory).apply();
  }

  public String getQuestion() {
    // Unlike the search history, this returns null when nothing has been stored, so callers must
    // treat null as unset.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getString("question", null);
  }

  public void setQuestion(String question) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putString("question", question).apply();
  }

  public String getAnswer() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getString("answer", null);
  }

  public void setAnswer(String answer) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putString("answer", answer).apply();
  }

  public int getTrashTime() {
    // Falls back to 30 until setTrashTime has stored a value.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("trash_time", 30);
  }

  public int getAllAlbumSortType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("all_album_sort_type", 0);
  }

  public void setAllAlbumSortType(int sortType) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("all_album_sort_type", sortType).apply();
  }

  public int getPrivateSortType() {
    // The fallback is read from AppConfig.defaultPrivateSortType on every call. Changing that
    // field changes the result only while no value is stored under private_sort_type.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("private_sort_type", AppConfig.defaultPrivateSortType);
  }

  public void setPrivateSortType(int sortType) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putInt("private_sort_type", sortType);
    // commit writes to disk synchronously on the calling thread and returns a success flag, unlike
    // the apply used by the other setters, so this call can block until the write completes.
    sp.commit();
  }

  public int getNewAlbumSortType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("new_album_sort_type", 1);
  }

  public void setNewAlbumSortType(int sortType) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("new_album_sort_type", sortType).apply();
  }

  public int getAlbumSortType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("album_sort_type", 0);
  }

  public int getPrivacyViewAs() {
    // As with the private sort type, the fallback is read from AppConfig.defaultPrivacyViewAs on
    // each call and matters only until setPrivacyViewAs stores a value.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_privacy_view_as", AppConfig.defaultPrivacyViewAs);
  }

  public boolean isAlbumImageTimeline() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_is_album_image_timeline", true);
  }

  public int getDateViewType() {
    // The fallback is read from AppConfig.dateViewType on each call. A value stored by
    // setDateViewType always takes precedence over it.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_date_view_type", AppConfig.dateViewType);
  }

  public boolean isSuffleSlide() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_suffle_slide", false);
  }

  public void setSuffleSlide(boolean suffle) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("is_suffle_slide", suffle).apply();
  }

  public int getAutoSlideTime() {
    // auto_slide_time, with a fallback of 8, is a separate key from slide_time, with a fallback of
    // 3. Each has its own setter, and neither setter touches the other key.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("auto_slide_time", 8);
  }

  public boolean isHidePic() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_hide_pic", false);
  }

  public int getSlideTime() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("slide_time", 3);
  }

  public boolean isAutoPlayVideo() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_auto_play_video", false);
  }

  public void setAutoPlayVideo(boolean autoPlayVideo) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_auto_play_video", autoPlayVideo).apply();
  }

  public boolean isHidePrivacyTab() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_hide_privacy_tab", false);
  }

  public int getImageColumn() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_image_column", 4);
  }

  public void setImageColumn(int col) {
    // Updates the static AppConfig.imageColumn first, so code that reads that field sees the new
    // count without going to preferences.
    AppConfig.imageColumn = col;
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_image_column", col).apply();
    // Storing an explicit column count always puts key_image_auto_column back to 0. That is the
    // same value getImageAutoColumn returns when the key was never written.
    setImageAutoColumn(0);
  }

  public int getImageAutoColumn() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_image_auto_column", 0);
  }

  public void setImageAutoColumn(int col) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_image_auto_column", col).apply();
  }

  public int getAlbumColumn() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_album_column", 3);
  }

  public void setAlbumColumn(int col) {
    // Keeps AppConfig.albumColumn in step the same way setImageColumn does, but there is no auto
    // value to reset for albums.
    AppConfig.albumColumn = col;
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_album_column", col).apply();
  }

  public int getPrivateFolderSortType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("private_folder_sort_type", 3);
  }

  public void setPrivateFolderSortType(int sortType) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putInt("private_folder_sort_type", sortType);
    sp.apply();
  }

  public int getSlideAnimType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_slide_anim_type", 0);
  }

  public void setSlideAnimType(int slideAnimType) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_slide_anim_type", slideAnimType).apply();
  }

  public int getCloseTip() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_close_tip", 0);
  }

  public void setCloseTip(int closeTip) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_close_tip", closeTip).apply();
  }

  public int getGridImageSortType() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("grid_image_sort_type", 3);
  }

  public void setGridImageSortType(int sortType) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("grid_image_sort_type", sortType).apply();
  }

  public boolean isGridImageSortDesc() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_grid_image_sort_desc", false);
  }

  public void setGridImageSortDesc(boolean gridImageSortDesc) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_grid_image_sort_desc", gridImageSortDesc);
    sp.apply();
  }

  public boolean isAlbumSortDesc() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_album_sort_desc", false);
  }

  public void setLockImmediately(boolean lockImmediately) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_lock_immediately", lockImmediately).apply();
  }

  public void setSlideTime(int slideTime) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putInt("slide_time", slideTime);
    sp.apply();
  }

  public void setPassword(String password) {
    // By the SharedPreferences.Editor contract, putting null is the same as removing the key, so
    // getPassword then returns null again.
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putString("password", password).apply();
  }

  public String getSafeNumberPassword() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getString("key_safe_number_password", null);
  }

  public void setSafeNumberPassword(String password) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putString("key_safe_number_password", password).apply();
  }

  public boolean isLockWhenLeaveFolder() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_lock_when_leave_folder", false);
  }

  public void setLockWhenLeaveFolder(boolean lockWhenLeaveFolder) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_lock_when_leave_folder", lockWhenLeaveFolder).apply();
  }

  public boolean isAutoSlide() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_auto_slide", false);
  }

  public void setFirstSetSecurity(boolean notFirstWxLock) {
    // The argument is stored under key_first_set_security exactly as passed. isFirstSetSecurity
    // returns true until this has been called.
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_first_set_security", notFirstWxLock).apply();
  }

  public boolean isVideoTimeline() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_video_timeline", true);
  }

  public boolean isFirstSetSecurity() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_first_set_security", true);
  }

  public boolean isPhotoTimeline() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_photo_timeline", false);
  }

  public void setAutoSlide(boolean suffle) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_auto_slide", suffle);
    sp.apply();
  }

  public boolean isLockImmediately() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_lock_immediately", false);
  }

  public void setPhotoTimeline(boolean isTimeline) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_photo_timeline", isTimeline);
    sp.apply();
  }

  public boolean isDayNight() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_day_night", false);
  }

  public void setDayNight(boolean dayNight) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_day_night", dayNight).apply();
  }

  public boolean isHideTrash() {
    // When the key was never set, the default is worked out on every call. It is true only on API
    // R or later without all-files access. For example, it is false on API 29, and false on API 30
    // with access granted. Once setHideTrash stores a value, the permission is no longer checked.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("is_hide_trash",
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !PermissionUtils.hasAllFilesAccess());
  }

  public boolean isMiuiShortcutPermission() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_miui_shortcut_permission", false);
  }

  public void setMiuiShortcutPermission(boolean isGive) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_miui_shortcut_permission", isGive).apply();
  }

  public boolean isUseEnglish() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_is_use_english", false);
  }

  public void setUseEnglish(boolean useEnglish) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_is_use_english", useEnglish).apply();
  }

  public void setDateViewType(int dateViewType) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_date_view_type", dateViewType).apply();
  }

  public boolean isReplaceCollagePathVersion() {
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_replace_collage_path_version", false);
  }

  public void setReplaceCollagePathVersion(boolean replaceCollagePathVersion) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_replace_collage_path_version", replaceCollagePathVersion).apply();
  }

  public int getLockStyle() {
    // The key string, spelled exactly as here, must match the one in setLockStyle. If it is
    // changed in only one place, reads fall back to the default of 1.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getInt("key_lock_sytle", 1);
  }

  public void setLockStyle(int lockStyle) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_lock_sytle", lockStyle).apply();
  }

  public void setAlbumImageTimeline(boolean isTimeline) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("key_is_album_image_timeline", isTimeline);
    sp.apply();
  }

  public void setAppSkin(int appSkin) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putInt("key_app_skin", appSkin).apply();
  }

  public void setHideTrash(boolean hide) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("is_hide_trash", hide).apply();
  }

  public void setAlbumSortDesc(boolean albumSortDesc) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_album_sort_desc", albumSortDesc);
    sp.apply();
  }

  public boolean isShowSdLogo() {
    // Unlike most flags here, this one is true when nothing has been stored.
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getBoolean("key_is_show_sd_logo", true);
  }

  public void setShowSdLogo(boolean showSdLogo) {
    ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit().putBoolean("key_is_show_sd_logo", showSdLogo).apply();
  }

  public String getPassword() {
    // Returns null when no password has been stored or after setPassword(null).
    return ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).getString("password", null);
  }

  public void setHidePic(boolean hide) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_hide_pic", hide);
    sp.apply();
  }

  public void setAllAlbumSortDesc(boolean allAlbumSortDesc) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_all_album_sort_desc", allAlbumSortDesc);
    sp.apply();
  }

  public void setHidePrivacyTab(boolean hidePrivacyTab) {
    Editor sp = ApplicationHolder.getInstance().getApplication().getSharedPreferences("app_sp", MODE_PRIVATE).edit();
    sp.putBoolean("is_hide_privacy_tab", hidePrivacyTab);
    sp.apply();
  }
}
