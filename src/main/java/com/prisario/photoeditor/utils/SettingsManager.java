/*
 * Wraps the default SharedPreferences in one process-wide instance for app settings: flags, cached
 * data and template JSON with their version codes and paths, request timestamps, export size,
 * output format, the last album and pager, and the storage path. init must be called with a
 * Context before any getter or setter, because prefs is null until then. Setters use apply, so the
 * in-memory value changes at once and the write to disk happens asynchronously.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SettingsManager {
    /**
     * Set only by init; every accessor below dereferences it.
     */
    private SharedPreferences prefs;
    /**
     * Created when the class loads, so getInstance never returns null, but the instance stays
     * unusable until init runs.
     */
    private static final SettingsManager instance = new SettingsManager();;

    private SettingsManager() {

    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isExternalStorageLegacy() {
        // Defaults to true, so a fresh install is treated as using legacy storage until
        // StoragePaths.initStoragePath stores false.
        return this.prefs.getBoolean("is_external_storage_legacy", true);
    }

    public boolean isShowSaveStickerTips() {
        return this.prefs.getBoolean("is_show_save_sticker_tips", true);
    }

    public String getDataJson() {
        // Returns "0" rather than empty or null when nothing is stored. The version-code,
        // template-JSON and recent-sticker getters use the same "0" default, while the path
        // getters default to "".
        return this.prefs.getString("data_json", "0");
    }

    public String getVersionPath() {
        return this.prefs.getString("version_path", "");
    }

    public String getDataVersionCode() {
        return this.prefs.getString("data_version_code", "0");
    }

    public String getTemplateDataJson() {
        return this.prefs.getString("template_data_json", "0");
    }

    public String getTemplateVersionPath() {
        return this.prefs.getString("template_version_path", "");
    }

    public String getTemplateDataVersionCode() {
        return this.prefs.getString("template_data_version_code", "0");
    }

    /**
     * export_size 0 gives 720x960 and 2 gives 1080x1600, while 1 (the default) or any other stored
     * value gives 960x1080. getExportHeight reads the same key with the same default so that width
     * and height always come from one preset.
     */
    public int getExportWidth() {
        int ratio = this.prefs.getInt("export_size", 1);
        switch (ratio) {
            case 0:
                return 720;
            case 2:
                return 1080;
            default:
                return 960;
        }
    }

    public int getExportHeight() {
        int ratio = this.prefs.getInt("export_size", 1);
        switch (ratio) {
            case 0:
                return 960;
            case 2:
                return 1600;
            default:
                return 1080;
        }
    }

    public String getLastOpenAlbum() {
        return this.prefs.getString("last_open_album", "");
    }

    public int getLastOpenPager() {
        return this.prefs.getInt("last_open_pager", 0);
    }

    /**
     * Milliseconds since the epoch as stored by updateLastRequestTime; it is 0 when never set, so
     * elapsed time measured from it is very large on first run.
     */
    public long getLastRequestTime() {
        return this.prefs.getLong("last_request_time", 0L);
    }

    public int getOutputFormat() {
        return this.prefs.getInt("output_format", 0);
    }

    public String getRecentlyStickerJson() {
        return this.prefs.getString("recently_sticker_json", "0");
    }

    public String getStoragePath() {
        // The default covers only a missing key. A stored empty string is replaced by the same
        // Pictures folder, built from externalRootPath rather than the redirectable
        // StoragePaths.rootPath.
        String path = this.prefs.getString("storage_path", StoragePaths.externalRootPath + "/Pictures");
        if (TextUtils.isEmpty(path)) {
            path = StoragePaths.externalRootPath + "/Pictures";
        }
        return path;
    }

    public long getTemplateLastRequestTime() {
        return this.prefs.getLong("template_last_request_time", 0L);
    }

    public void setShowSaveStickerTips(boolean isShow) {
        this.prefs.edit().putBoolean("is_show_save_sticker_tips", isShow).apply();
    }

    public void setTemplateDataJson(String json) {
        this.prefs.edit().putString("template_data_json", json).apply();
    }

    public void setTemplateDataVersionCode(String code) {
        this.prefs.edit().putString("template_data_version_code", code).apply();
    }

    public void updateTemplateRequestTime() {
        // Stores the current wall-clock time in milliseconds, the same unit that
        // getTemplateLastRequestTime returns.
        this.prefs.edit().putLong("template_last_request_time", System.currentTimeMillis()).apply();
    }

    public void setTemplateVersionPath(String path) {
        this.prefs.edit().putString("template_version_path", path).apply();
    }

    public void setVersionPath(String path) {
        this.prefs.edit().putString("version_path", path).apply();
    }

    public void setDataJson(String json) {
        this.prefs.edit().putString("data_json", json).apply();
    }

    public void setDataVersionCode(String code) {
        this.prefs.edit().putString("data_version_code", code).apply();
    }

    public void setExternalStorageLegacy(boolean isLegacy) {
        this.prefs.edit().putBoolean("is_external_storage_legacy", isLegacy).apply();
    }

    public void setLastOpenAlbum(String album) {
        this.prefs.edit().putString("last_open_album", album).apply();
    }

    public void setLastOpenPager(int position) {
        this.prefs.edit().putInt("last_open_pager", position).apply();
    }

    public void updateLastRequestTime() {
        this.prefs.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    public void setRecentlyStickerJson(String json) {
        this.prefs.edit().putString("recently_sticker_json", json).apply();
    }
}
