/*
 * Serves two flows with one dialog. Built with a type and catalogue, it downloads the group itself
 * through DownloadTask and hears progress as a DownloadListener. Built with a Callback, it leaves
 * the download to the sticker page, which pushes progress in through setProgress and
 * onDownloadFailed. show has to run first, because every other method uses dialog, which is null
 * until then.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.CategoryNames;

import java.util.ArrayList;

import app.download.DownloadListener;
import photo.view.hd.gallery.R;

/**
 * Offers a material group of the catalogue for download: shows its name and size, downloads its
 * files into the group's folder (backgrounds: {@link DownloadPaths#groupDir} + the group's name)
 * with the progress in the dialog, then tells the listener the group is there and opens it.
 */
public class DownloadDialog implements DownloadListener {

    /** What the panel that asked does with the downloaded group. */
    public interface DownloadDialogListener {

        /** The group's files are on disk now. */
        void onDownloadComplete();

        /** Open the group (called after onDownloadComplete, once the dialog is closed). */
        void onOpenPanel();
    }

    private final Activity activity;
    private final DownloadBean.GroupBean group;
    private final DownloadDialogListener listener;
    /** Sticker groups: the page runs the download and reports its progress to the dialog. */
    private final Callback callback;
    /** The group's folder: backgrounds under DownloadPaths.groupDir, stickers under DownloadTask.downloadRoot/Sticker. */
    private final String folder;
    private AlertDialog dialog;
    /**
     * True from a started download until it finishes, fails or reaches 100. It blocks a second
     * start and tells the dismiss listener which state to report.
     */
    private boolean downloading;

    /**
     * @param type  0 for a background group, 1 for a sticker group
     * @param bean  the catalogue
     * @param index the group's index in the catalogue's groups of that type
     */
    public DownloadDialog(Activity activity, int type, DownloadBean bean, int index, DownloadDialogListener listener) {
        this.activity = activity;
        // type 0 picks the backgrounds and any other value the stickers; index must be valid in
        // that list.
        this.group = (type == 0 ? bean.getBackgrounds() : bean.getStickers()).get(index);
        this.listener = listener;
        this.callback = null;
        // No separator is added between DownloadPaths.groupDir and the group name, unlike the
        // sticker path, which puts "/Sticker/" before the name.
        this.folder = (type == 0 ? DownloadPaths.groupDir : DownloadTask.downloadRoot + "/Sticker/") + group.getGroup_name();
    }

    /** What a sticker group's page does for the dialog. */
    public interface Callback {

        /** The user asked for the download (the page hides its own download button). */
        void onDownloadStart();

        /** The dialog closed; the state is 2 while the download still runs, else 0. */
        void onStateChanged(int state);

        /** Start (or start again) the group's download; the page reports back to the dialog. */
        void onRetry();
    }

    /**
     * The dialog of a sticker group's page: the page downloads the group (through
     * {@link Callback#onRetry()}) and shows the progress here with {@link #setProgress(float)}.
     */
    public DownloadDialog(Activity activity, DownloadBean.GroupBean group, Callback callback) {
        this.activity = activity;
        this.group = group;
        this.listener = null;
        this.callback = callback;
        this.folder = DownloadTask.downloadRoot + "/Sticker/" + group.getGroup_name();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The page's download progress in percent; 100 closes the dialog. */
    public void setProgress(float percent) {
        // Any value of 100 or more counts as done. The flag is cleared before dismiss, so the
        // dismiss listener reports state 0.
        if (percent >= 100) {
            downloading = false;
            dialog.dismiss();
            return;
        }
        // Fractions are cut, not rounded, so 42.9 shows as 42.
        dialog.setMessage(activity.getString(R.string.fit_downloading, (int) percent));
    }

    /** The page's download failed: the dialog's download button works again (to retry). */
    public void onDownloadFailed() {
        downloading = false;
        // Only the button is enabled again; the message keeps the last progress shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    public void show() {
        // The message is filled with the number of files and the size text from formatSize.
        String message = activity.getString(R.string.fit_download_group_message, group.getDataList().size(), formatSize(group.getTotalSize()));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(CategoryNames.getCategoryName(activity, group.getGroup_name()))
                .setMessage(message)
                .setPositiveButton(R.string.fit_download, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Only the page's dialog reports its state. Cancel, back and the end of a download all
        // close the dialog through this listener.
        if (callback != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // 2 while downloading is still set, 0 otherwise.
                    callback.onStateChanged(downloading ? 2 : 0);
                }
            });
        }
        // The positive button's click listener is replaced once the dialog is shown, because a
        // button set through the builder always closes the dialog. This way a tap starts the
        // download and the dialog stays open to show progress.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload();
                    }
                });
            }
        });
        dialog.show();
    }

    private void startDownload() {
        // Taps while a download runs are ignored.
        if (downloading) {
            return;
        }
        // Without a network nothing changes, and the button stays enabled for another try.
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, R.string.download_no_network);
            return;
        }
        downloading = true;
        // The button stays disabled until onFinish, onDownloadFailed or a progress of 100.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        dialog.setMessage(activity.getString(R.string.fit_downloading, 0));
        // Page flow: the page runs the download and reports back here, so DownloadTask is never
        // started from this dialog.
        if (callback != null) {
            callback.onDownloadStart();
            callback.onRetry();
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean item : group.getDataList()) {
            // Each item's url is prefixed with DownloadPaths.baseUrl as it stands, without adding
            // a separator.
            urls.add(DownloadPaths.baseUrl + item.getUrl());
        }
        // The parsed total size (0 when unreadable) and the folder go along with the URLs. This
        // dialog is the listener, so progress and the end come back through onProgress and
        // onFinish.
        DownloadTask.startDownload(group.getGroup_name(), urls, parseSize(group.getTotalSize()),
                folder, this);
    }

    @Override
    public void onStart(String url) {
    }

    @Override
    public void onProgress(String url, long currentOffset, long targetSize) {
        // Percent is worked out from bytes, capped at 100, and is 0 when the target size is
        // unknown. For example, 512000 of 2048000 gives 25. The product is computed in long, so
        // large files do not overflow.
        final int percent = targetSize > 0 ? (int) Math.min(100, currentOffset * 100 / targetSize) : 0;
        // Download callbacks may arrive off the main thread, so the dialog is updated on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(activity.getString(R.string.fit_downloading, percent));
            }
        });
    }

    @Override
    public void onFinish(String url, final int result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before anything else, so a retry can start again whatever the result.
                downloading = false;
                // 0 is success: the dialog closes, then the listener hears that the files are
                // there and opens the group, in that order.
                if (result == 0) {
                    dialog.dismiss();
                    // listener is set whenever this runs, because the page constructor returns
                    // before DownloadTask is started and so never registers this dialog.
                    listener.onDownloadComplete();
                    listener.onOpenPanel();
                    return;
                }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                // Result 2 shows DownloadTask's download error dialog; any other non-zero result
                // shows only a toast.
                if (result == 2) {
                    DownloadTask.showDownloadError(activity);
                } else {
                    ToastUtils.show(activity, R.string.download_failed);
                }
            }
        });
    }

    /**
     * Blank, null or non-numeric text gives 0. Surrounding spaces are trimmed, so " 2048 " gives
     * 2048.
     */
    private static long parseSize(String size) {
        try {
            return TextUtils.isEmpty(size) ? 0 : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formatSize(String size) {
        long bytes = parseSize(size);
        // Sizes of at least 1 MB show one decimal, so 1572864 gives 1.5 MB. Smaller sizes show
        // whole KB and never less than 1, so 500 bytes and an unreadable size both show 1 KB.
        // Locale.ROOT keeps the decimal point a dot.
        return bytes >= 1024 * 1024 ? String.format(java.util.Locale.ROOT, "%.1f MB", bytes / 1048576f)
                : String.format(java.util.Locale.ROOT, "%d KB", Math.max(1, bytes / 1024));
    }
}
