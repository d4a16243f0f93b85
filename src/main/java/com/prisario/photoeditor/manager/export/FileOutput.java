/*
 * Writes an export straight to a file at the absolute path held in its SaveAttributes, then
 * registers that file with the MediaStore. openOutputStream must be called first, to prepare the
 * file and open a stream on it. commit then closes the stream and either deletes the file when
 * saving failed or inserts a MediaStore row built from the same attributes.
 */
package com.prisario.photoeditor.manager.export;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileOutput implements OutputTarget {

    private Context context;
    private SaveAttributes attributes;
    private Uri savedUri;

    public FileOutput(SaveAttributes attributes) {
        this.attributes = attributes;
        this.context = ApplicationHolder.getInstance().getApplication();
    }

    @Override
    public void commit(OutputStream outputStream, boolean success) {
        StreamUtil.close(outputStream);
        // On failure the file created by openOutputStream is removed, so no broken image stays on
        // disk and no MediaStore row is inserted.
        if (!success) {
            FileUtil.delete(new File(attributes.getAbsolutePath()));
        } else {
            ContentValues values = ImageSaver.buildContentValues(attributes);
            savedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        FileUtil.prepareFile(attributes.getAbsolutePath(), true);
        return new FileOutputStream(attributes.getAbsolutePath());
    }
}
