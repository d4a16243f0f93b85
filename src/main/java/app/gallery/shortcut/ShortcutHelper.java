/*
 * Turns a GroupEntity into a launcher shortcut request and, on the way back, turns the shortcut's
 * intent into a GroupEntity again. createShortcut packs the album's id, bucket id, name, path and
 * album type into an intent for MainActivity. It builds an icon from a centre-cropped cover and
 * asks ShortcutManagerCompat to pin it. getShortcutAlbum reads the same extras through the
 * constants here, so both sides must keep using them.
 */
package app.gallery.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

/**
 * Puts an album on the launcher's home screen: a pinned shortcut, labelled with the album's name
 * and showing its cover, that opens the main screen at that album.
 */
public class ShortcutHelper {

    /** Action of the shortcut's intent; the extras below name the album. */
    public static final String ACTION_OPEN_ALBUM = "open_album";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_BUCKET_NAME = "bucket_name";
    public static final String EXTRA_ALBUM_PATH = "album_path";
    public static final String EXTRA_ALBUM_TYPE = "album_type";

    /** Edge (px) of the cover bitmap the shortcut shows. */
    private static final int ICON_SIZE = 192;

    /**
     * A shortcut to an album of the albums tab.
     */
    public static void createShortcut(BaseActivity activity, GroupEntity group) {
        createShortcut(activity, group, AppConfig.ALBUM_TYPE_ALL);
    }

    /**
     * A shortcut to an album of the tab showing the album data type (all, pictures or videos).
     */
    public static void createShortcut(BaseActivity activity, GroupEntity group, int albumType) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(ACTION_OPEN_ALBUM);
        intent.putExtra(EXTRA_ALBUM_ID, group.getId());
        intent.putExtra(EXTRA_BUCKET_ID, group.getBucketId());
        intent.putExtra(EXTRA_BUCKET_NAME, group.getBucketName());
        intent.putExtra(EXTRA_ALBUM_PATH, group.getAlbumPath());
        intent.putExtra(EXTRA_ALBUM_TYPE, albumType);
        // An empty or null bucket name falls back to the app name, so the shortcut never gets a
        // blank label.
        String label = TextUtils.isEmpty(group.getBucketName()) ? activity.getString(R.string.app_name) : group.getBucketName();
        Bitmap cover = decodeCover(group);
        // When no cover can be decoded, the placeholder drawable becomes the icon.
        IconCompat icon = cover != null ? IconCompat.createWithBitmap(cover)
                : IconCompat.createWithResource(activity, R.drawable.placeholder_thumb);
        // The id joins album type and path, so one album pinned from two tabs gives two different
        // shortcut ids.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, "album_" + albumType + "_" + group.getAlbumPath())
                .setShortLabel(label)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /**
     * Rebuilds the album a shortcut's intent names, or null when the intent is no album shortcut.
     */
    public static GroupEntity getShortcutAlbum(Intent intent) {
        if (intent == null || !ACTION_OPEN_ALBUM.equals(intent.getAction())) {
            return null;
        }
        // Missing extras come back as 0 for the ints and null for the strings.
        GroupEntity group = new GroupEntity(intent.getIntExtra(EXTRA_ALBUM_ID, 0), intent.getStringExtra(EXTRA_BUCKET_NAME),
                intent.getStringExtra(EXTRA_ALBUM_PATH));
        group.setBucketId(intent.getIntExtra(EXTRA_BUCKET_ID, 0));
        return group;
    }

    /**
     * The album's cover scaled down to about the icon size, or null when it can't be read (no
     * cover, or a video).
     */
    private static Bitmap decodeCover(GroupEntity group) {
        // Prefers the cover path and falls back to the album's own path.
        String path = TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; a file the decoder can't read leaves width or height
        // non-positive and ends here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the short side divided by the next sample still reaches
        // ICON_SIZE. For 4000 x 3000 the short side goes 1500, 750 and 375 at samples 2, 4 and 8,
        // and 187 at 16 stops the loop. So the sample is 8 and the decode is about 500 x 375.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= ICON_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centred square of the short side. A 500 x 375 decode gives a 375 square
        // starting at x 62, which is then scaled to 192, while a square already smaller than 192
        // keeps its size.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        return Bitmap.createScaledBitmap(square, Math.min(edge, ICON_SIZE), Math.min(edge, ICON_SIZE), true);
    }
}
