/*
 * Renders and saves images: builds the metadata for each image, picks an output target by Android
 * version, compresses the bitmap into it and reports the result to a listener. createAttributes
 * derives a timestamped file name, the MIME type, the size and both paths. saveBitmap and
 * saveSolnoRoPhotos then open a MediaStoreOutput on Android 10 (Q) and later, or a FileOutput
 * before it. They compress at quality 100 and pass the success flag to commit, so the target can
 * clean up or register the image. saveSolnoRoPhotos first draws each square image from a
 * background and a transformed foreground, using blocking Glide loads on the calling thread.
 */
package com.prisario.photoeditor.manager.export;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.entity.SolnoRoPhoto;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.utils.ImageNameFormats;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.lb.library.FileUtil;
import com.lb.library.StringUtil;

import app.texture.EffectTransform;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Convenience class for saving images to the MediaStore.
 */
public class ImageSaver {

    /**
     * Fills the MediaStore columns from the attributes, with DATE_MODIFIED reusing the date added.
     * On Q and later the row carries RELATIVE_PATH, so the system places the file. Before Q it
     * carries DATA, the absolute path of the file FileOutput has already written.
     */
    public static ContentValues buildContentValues(SaveAttributes attributes) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, attributes.getFileName());
        values.put(MediaStore.Images.Media.MIME_TYPE, attributes.getMimeType());
        values.put(MediaStore.Images.Media.WIDTH, attributes.getBitmapWidth());
        values.put(MediaStore.Images.Media.HEIGHT, attributes.getBitmapHeight());
        values.put(MediaStore.Images.Media.DATE_ADDED, attributes.getDateAdded());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, attributes.getDateAdded());
        String key;
        String value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            key = MediaStore.Images.Media.RELATIVE_PATH;
            value = attributes.getRelativePath();
        } else {
            key = MediaStore.Images.Media.DATA;
            value = attributes.getAbsolutePath();
        }
        values.put(key, value);
        return values;
    }

    /**
     * 获取相对目录
     */
    private static String getRelativeDirectory(Context context, String directory) {
        List<String> volumePaths = FileUtil.getStoragePaths(context);
        String relativeDirectory = null;
        // Strips the volume root from the directory. For example, root /storage/emulated/0 and
        // directory /storage/emulated/0/Pictures/Edit give Pictures/Edit. If several roots match,
        // the last one in the list wins.
        for (String volumePath : volumePaths) {
            // Adding the separator stops a root from matching a longer sibling path that only
            // shares its prefix.
            String dir = volumePath + File.separator;
            if (directory.startsWith(dir)) {
                relativeDirectory = directory.substring(dir.length());
            }
        }
        // A directory under no known volume falls back to the standard Pictures directory name.
        return relativeDirectory == null ? Environment.DIRECTORY_PICTURES : relativeDirectory;
    }

    /**
     * 创建文件保存属性
     */
    private static SaveAttributes createAttributes(Context context, Bitmap bitmap, String directory, String extension, String suffix) {
        long time = System.currentTimeMillis();
        // The name is the formatted time, then _suffix when a suffix is given, then the extension.
        // For example, suffix 2 and extension png give <time>_2.png. The time is the same value
        // stored as dateAdded.
        String fileName = (StringUtil.isEmpty(suffix) ? ImageNameFormats.createImageDateFormat().format(time) : ImageNameFormats.createImageDateFormat().format(time).concat("_" + suffix)) + "." + extension;
        // Only null falls back to the storage path from settings.
        if (directory == null) {
            directory = SettingsManager.getInstance().getStoragePath();
        }
        // Creates the directory and any missing parents before the file path is built on it.
        if (!new File(directory).exists()) {
            new File(directory).mkdirs();
        }
        String filePath = directory.concat("/" + fileName);
        SaveAttributes attributes = new SaveAttributes();
        attributes.setFileName(fileName);
        // The first two supported extensions map to image/jpg and every other extension to
        // image/png. compress uses the same test to pick JPEG or PNG, so the MIME type matches the
        // bytes written.
        attributes.setMimeType((extension.equals(MediaQuery.extensions[0]) || extension.equals(MediaQuery.extensions[1])) ? "image/jpg" : "image/png");
        attributes.setBitmapWidth(bitmap.getWidth());
        attributes.setBitmapHeight(bitmap.getHeight());
        attributes.setDateAdded(time);
        // Android 10 and later store the relative path. The absolute path is written to before Q,
        // and on later versions it also chooses the storage volume in MediaStoreOutput.
        attributes.setRelativePath(getRelativeDirectory(context, directory));
        attributes.setAbsolutePath(filePath);
        return attributes;
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String directory, String extension, SaveListener listener) {
        SaveAttributes attributes = createAttributes(context, bitmap, directory, extension, null);
        OutputTarget output;
        // Android 10 and later write through a MediaStore row. Earlier versions write a file
        // directly and register it in commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            output = new MediaStoreOutput(attributes);
        } else {
            output = new FileOutput(attributes);
        }
        OutputStream outputStream = null;
        boolean success = false;
        try {
            outputStream = output.openOutputStream();
            // MediaStoreOutput returns null when its insert fails; success then stays false and
            // nothing is compressed.
            if (outputStream != null) {
                bitmap.compress((extension.equals(MediaQuery.extensions[0]) || extension.equals(MediaQuery.extensions[1])) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, outputStream);
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit runs on every path, including after an IOException, so the stream is closed and
        // failed output removed. It receives null when no stream was opened.
        output.commit(outputStream, success);
        // The listener gets the absolute path from the attributes whether or not saving succeeded.
        listener.onSaved(success, attributes.getAbsolutePath());
    }

    /**
     * 保存多个拼图
     */
    public static void saveSolnoRoPhotos(SolnoRoActivity activity, List<SolnoRoPhoto> photos, String directory, FitController controller, SaveBatchListener listener) {
        ArrayList<String> filePaths = new ArrayList<>();
        // Each output is a square whose side is the export height in pixels, e.g. 1080 gives
        // 1080x1080.
        int imageSize = SettingsManager.getInstance().getExportHeight();
        for (int index = 0; index < photos.size(); index++) {
            SolnoRoPhoto fitPhoto = photos.get(index);
            String extension = MediaQuery.getSupportedExtension(fitPhoto.getPhoto().getPath());
            Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Output for extensions[2] keeps transparent pixels, while any other extension is
            // first filled white.
            if (!extension.equals(MediaQuery.extensions[2])) {
                canvas.drawColor(Color.WHITE);
            }
            Object background;
            // The background is either the controller's image, whose type is tested below, or the
            // photo itself loaded at 560x560 with EffectTransform at the controller's progress.
            // get() blocks until Glide finishes.
            if (controller.isEnabled()) {
                background = controller.getImage();
            } else {
                try {
                    background = Glide.with(activity).asBitmap().override(560, 560).transform(new EffectTransform(controller.getProgress())).load(fitPhoto.getRealPath()).submit().get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    background = null;
                }
            }
            // A photo whose background could not be loaded is skipped and produces no file.
            if (background != null) {
                // Drawables fill the whole square and bitmaps are placed with the controller's
                // background matrix. Anything else is cast to an int colour, so a value of another
                // type would throw ClassCastException.
                if (background instanceof Drawable) {
                    Drawable drawable = (Drawable) background;
                    drawable.setBounds(0, 0, imageSize, imageSize);
                    drawable.draw(canvas);
                } else if (background instanceof Bitmap) {
                    Bitmap backImage = (Bitmap) background;
                    canvas.drawBitmap(backImage, controller.computeBackgroundMatrix(backImage, imageSize, imageSize), null);
                } else {
                    canvas.drawColor((int) background);
                }
                Bitmap foreImage;
                try {
                    // The foreground is the photo requested at imageSize square with the photo's
                    // own transformation, drawn over the background with the foreground matrix.
                    foreImage = Glide.with(activity).asBitmap().load(fitPhoto.getRealPath()).override(imageSize, imageSize).transform(fitPhoto.getTransformation()).submit().get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    foreImage = null;
                }
                if (foreImage != null) {
                    canvas.drawBitmap(foreImage, controller.computeForegroundMatrix(foreImage, imageSize, imageSize), null);
                    // The index suffix keeps the names within one batch apart when they share the
                    // same formatted time, e.g. _0 and _1.
                    SaveAttributes attributes = createAttributes(activity, bitmap, directory, extension, String.valueOf(index));
                    OutputTarget output;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        output = new MediaStoreOutput(attributes);
                    } else {
                        output = new FileOutput(attributes);
                    }
                    OutputStream outputStream = null;
                    boolean success = false;
                    try {
                        outputStream = output.openOutputStream();
                        if (outputStream != null) {
                            bitmap.compress((extension.equals(MediaQuery.extensions[0]) || extension.equals(MediaQuery.extensions[1])) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, outputStream);
                            success = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output.commit(outputStream, success);
                    // Only written files are reported; failed ones were removed by commit.
                    if (success) {
                        filePaths.add(attributes.getAbsolutePath());
                    }
                }
            }
        }
        // Success means at least one image was written, so a partly failed batch still reports
        // true, and an empty photo list reports false.
        listener.onBatchSaved(filePaths.size() != 0, filePaths);
    }
}
