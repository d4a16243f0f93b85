/*
 * Builds and fires the intents that open the crop, cutout and mosaic screens, the system image
 * picker and the camera, each for a result under a request code (the camera always uses 16). The
 * activity and fragment variants differ only in which object calls startActivityForResult, and
 * that object's onActivityResult gets the answer. The camera path stores its output file in the
 * static capturePath, which broadcastMediaScan later reads, so captureImage has to run first.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;

import java.io.File;
import java.util.Date;

/**
 * Intent启动各功能页
 */
public class ActivityLauncher {
    /**
     * Absolute path of the last file handed to the camera; null until captureImage runs, and
     * replaced on each later capture.
     */
    public static String capturePath;

    /**
     * Asks the media scanner to index the captured file so galleries list it; while capturePath is
     * still null, new File throws NullPointerException.
     */
    public static void broadcastMediaScan(AppCompatActivity activity) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(capturePath)));
        activity.sendBroadcast(intent);
    }

    public static void startCropActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        // Extra keys are plain string literals, so the receiving screen has to read the same
        // literal.
        intent.putExtra("CROP_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCropFromBase(BaseEditorFragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CropActivity.class);
        intent.putExtra("CROP_PATH", path);
        // Started from the fragment so the result returns to the fragment's onActivityResult and
        // not only to the host activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startCutoutActivity(Activity activity, String path, int type, int requestCode) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("CUTOUT_PATH", path);
        intent.putExtra("CUTOUT_TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCutoutFromFragment(Fragment fragment, String path, int type, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CutoutActivity.class);
        intent.putExtra("CUTOUT_PATH", path);
        intent.putExtra("CUTOUT_TYPE", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startMosaicActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, MosaicActivity.class);
        intent.putExtra("MOSAIC_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImageFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void captureImage(AppCompatActivity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app can handle the intent, the method returns without launching anything
        // and capturePath keeps its old value.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The file name is the current time in the shared date format plus a .png suffix,
            // placed in the public DCIM directory.
            String path = ImageNameFormats.createImageDateFormat().format(new Date(System.currentTimeMillis())).concat(".png");
            File file = new File(pathExternalPublicDir, path);
            File parentFile = file.getParentFile();
            // The camera app writes into this directory, so it is created when missing.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            capturePath = file.getAbsolutePath();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName().concat(".authorities.fileprovider");
                uri = FileProvider.getUriForFile(activity, authority, file);
                // Lets the camera app open the content URI it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result arrives in this activity's onActivityResult under request code 16, and
            // the image is expected at capturePath.
            activity.startActivityForResult(intent, 16);
        }
    }
}
