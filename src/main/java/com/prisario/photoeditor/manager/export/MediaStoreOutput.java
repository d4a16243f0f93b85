/*
 * Writes an export through the MediaStore. openOutputStream inserts a row built by
 * ImageSaver.buildContentValues into the images collection of the volume holding the absolute
 * path, then opens a stream on that row. commit closes the stream and deletes the row when saving
 * failed. MediaStore.getExternalVolumeNames needs Android 10 or later.
 */
package com.prisario.photoeditor.manager.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.StreamUtil;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreOutput implements OutputTarget {

    private SaveAttributes attributes;
    private Context context;
    private Uri savedUri;

    public MediaStoreOutput(SaveAttributes attributes) {
        this.attributes = attributes;
        this.context = ApplicationHolder.getInstance().getApplication();
    }

    private Uri getVolumeUri(Context context, String correctPath) {
        List<String> volumeNames = new ArrayList<>(MediaStore.getExternalVolumeNames(context));
        String primary = null;
        String secondary = null;
        for (String volumeName : volumeNames) {
            // Names containing "primary" count as primary; among the rest, the last one listed
            // becomes the secondary.
            if (volumeName.contains("primary")) {
                primary = volumeName;
            } else {
                secondary = volumeName;
            }
        }

        boolean isSecondaryVolume = isSecondaryVolume(context, correctPath);
        if (isSecondaryVolume) {
            // A path outside the primary root uses the secondary volume when one exists, otherwise
            // primary.
            return secondary != null ? MediaStore.Images.Media.getContentUri(secondary) : MediaStore.Images.Media.getContentUri(primary);
        }
        return MediaStore.Images.Media.getContentUri(primary);
    }

    private boolean isSecondaryVolume(Context context, String correctPath) {
        // The first storage path is taken as the primary root, and any path not under it counts as
        // secondary.
        String primaryVolumePath = (String) FileUtil.getStoragePaths(context).get(0);
        return !correctPath.startsWith(primaryVolumePath);
    }

    @Override
    public void commit(OutputStream outputStream, boolean success) {
        StreamUtil.close(outputStream);
        // savedUri is null when the insert failed, leaving no row to delete.
        if (savedUri != null && !success) {
            context.getContentResolver().delete(savedUri, null, null);
        }
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        ContentValues values = ImageSaver.buildContentValues(attributes);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getVolumeUri(context, attributes.getAbsolutePath());
        Uri saveUri = resolver.insert(uri, values);
        // Kept so commit can delete the row if writing fails.
        savedUri = saveUri;
        if (saveUri != null) {
            return resolver.openOutputStream(saveUri);
        }
        return null;
    }
}
