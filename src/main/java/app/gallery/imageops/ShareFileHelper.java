package app.gallery.imageops;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.core.fileops.manager.MediaStoreHelper;
import app.gallery.common.permission.PermissionUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * URIs under which other apps may open the gallery's files, and the storage rules that limit
 * where files may go.
 */
public class ShareFileHelper {

    private ShareFileHelper() {
    }

    /** The authority of the app's FileProvider (see res/xml/file_paths.xml). */
    private static String getAuthority(Context context) {
        // getUriForFile accepts only an authority that a FileProvider in the manifest declares, so
        // this text must match that declaration.
        return context.getPackageName() + ".authorities.fileprovider";
    }

    /** A content:// URI of the file, served by the app's FileProvider. */
    public static Uri getFileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, getAuthority(context), new File(path));
    }

    /** The media store URI of the file, or its FileProvider URI when the media store lacks it. */
    public static Uri getMediaUri(Context context, String path) {
        Uri uri = MediaStoreHelper.getInstance().getMediaUri(path);
        // A file the media store has not indexed yet still gets a usable URI through the
        // FileProvider branch.
        return uri != null ? uri : getFileUri(context, path);
    }

    /** The FileProvider URIs of the images, in their order. */
    public static ArrayList<Uri> getShareUris(Context context, List<ImageEntity> images) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity image : images) {
            uris.add(getFileUri(context, image.getPath()));
        }
        return uris;
    }

    /**
     * Whether Android 11+ storage rules keep the app from putting the files into the album
     * without all-files access: without it, photos may only go below DCIM or Pictures of a
     * storage volume, and videos below DCIM, Movies or Pictures.
     */
    public static boolean checkRestrictedAlbum(Context context, String albumPath, boolean onlyVideos) {
        // Below API 30, with all-files access, or with no album path, nothing is restricted and
        // the method returns false.
        if (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess() || albumPath == null) {
            return false;
        }
        // For /storage/emulated/0/DCIM/Camera on the primary volume the top folder is DCIM, so the
        // album is allowed.
        String top = getTopFolder(albumPath);
        if ("DCIM".equalsIgnoreCase(top) || "Pictures".equalsIgnoreCase(top)) {
            return false;
        }
        // Everything else is restricted, except Movies when every file is a video; the storage
        // root itself gives an empty top folder and so counts as restricted.
        return !(onlyVideos && "Movies".equalsIgnoreCase(top));
    }

    /** The first folder of the path below its storage volume's root, or "" if there is none. */
    private static String getTopFolder(String path) {
        String absolute = new File(path).getAbsolutePath();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        String relative;
        // The primary volume is tested first because it also lies below /storage/, where the
        // second branch would take its first segment as the volume and the next as the top folder.
        if (absolute.startsWith(primary + File.separator)) {
            relative = absolute.substring(primary.length() + 1);
        } else if (absolute.startsWith("/storage/")) {
            // "/storage/<volume>/<top>/...": drop the volume part.
            String rest = absolute.substring("/storage/".length());
            int slash = rest.indexOf(File.separatorChar);
            // For /storage/SD/Movies/Trip the rest is SD/Movies/Trip and the relative part
            // Movies/Trip; a bare volume path leaves it empty.
            relative = slash < 0 ? "" : rest.substring(slash + 1);
        } else {
            return "";
        }
        int slash = relative.indexOf(File.separatorChar);
        return slash < 0 ? relative : relative.substring(0, slash);
    }
}
