/*
 * Static MediaStore helpers over external images. They can group images into albums, with Camera,
 * Screenshots and Download placed first, list all photos or one album's photos, and resolve a file
 * path from a URI. They also pick an output extension from the output-format setting and the input
 * paths. Each query closes its cursor in finally, catches any exception, and returns whatever it
 * had built so far.
 */
package com.prisario.photoeditor.manager.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.SettingsManager;
import com.lb.library.CloseUtils;
import com.lb.library.DebugConfig;

import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Columns that readPhoto reads by name. getAlbums declares its own local projection that hides
     * this one.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_MODIFIED};

    /**
     * Returns an extension, not a path: the URI is resolved to a file path, and that path is
     * reduced to a supported extension.
     */
    public static String getImagePath(Context context, Uri uri) {
        return getSupportedExtension(getPathFromUri(context, uri));
    }

    /**
     * Order matters, because index 0 (jpg) and index 2 (png) are used as fixed choices.
     */
    public static String[] extensions = {"jpg", "jpeg", "png"};

    /**
     * Output format 1 forces jpg and 2 forces png. Otherwise the input's extension is kept only if
     * it equals one of the three entries, so png stays png and jpeg stays jpeg, while gif becomes
     * jpg. The parameter is given a full path by getImagePath.
     */
    public static String getSupportedExtension(String preferredExtension) {
        int outputFormat = SettingsManager.getInstance().getOutputFormat();
        if (outputFormat == 1)
            return extensions[0];
        if (outputFormat == 2) {
            return extensions[2];
        }
        String imagePathExtension = ImageListUtils.getExtension(preferredExtension);
        for (String extension : extensions) {
            if (imagePathExtension.equals(extension))
                return imagePathExtension;
        }

        return extensions[0]; // defaulting to JPEG
    }



    /**
     * For forced formats it works as in getSupportedExtension. Otherwise the first photo sets the
     * extension, and any later photo that differs gives jpg. For example, [png, png] gives png and
     * [png, jpg] gives jpg. [gif] leaves lastExtension null, so the result is jpg. An empty list
     * also gives jpg.
     */
    public static String getSupportedExtensionOf(List<Photo> photos) {
        int outputFormat = SettingsManager.getInstance().getOutputFormat();
        if (outputFormat == 1)
            return extensions[0];
        if (outputFormat == 2) {
            return extensions[2];
        }
        String lastExtension = null;
        for (int i = 0; i < photos.size(); i++) {
            String imagePathExtension = ImageListUtils.getExtension(photos.get(i).getPath());
            if (i == 0) {
                for (String extension : extensions) {
                    if (imagePathExtension.equals(extension)) {
                        lastExtension = imagePathExtension;
                        break;
                    }
                }
            } else if (!imagePathExtension.equals(lastExtension)) {
                return extensions[0];
            }
        }
        return lastExtension == null ? extensions[0] : lastExtension;
    }

    /**
     * Each column read here must be in the cursor's projection. The class-level projection
     * supplies all four.
     */
    private static Photo readPhoto(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

        Photo photo = new Photo();
        photo.setPath(path);
        photo.setWidth(width);
        photo.setHeight(height);
        photo.setDateModified(time);
        return photo;
    }

    public static ArrayList<Album> getAlbums(Context ctx) {
        ArrayList<Album> listAlbumsPhotos = new ArrayList<>();
        ArrayList<Album> listAlbumsPhotosCamera = new ArrayList<>();
        ArrayList<Album> listAlbumsPhotosScreenShot = new ArrayList<>();
        ArrayList<Album> listAlbumsPhotosDownload = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Grouping relies on this order putting rows of one bucket next to each other. Each run of
        // equal bucket ids becomes one Album.
        String orderBy = MediaStore.Images.Media.BUCKET_ID + " COLLATE NOCASE ASC";
        Album album = null;
        Cursor cursor = null;
        try {
            // The SIZE > -1 selection is the only filter on rows.
            cursor = ctx.getContentResolver().query(imageUri, projection, MediaStore.Images.Media.SIZE + " > -1", null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String thumbnail = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The first row opens the first album. A row with the same bucket id adds one
                    // to the count and replaces the cover, so the cover ends as the last row of
                    // that run.
                    if (album == null) {
                        album = new Album();
                        album.setBucketId(bucketId); // 设置相册Id
                        album.setBucketDisplayName(bucketName);// 设置相册名字
                        album.setBucketPath(thumbnail);// 重置封面
                        album.setCount(album.getCount() + 1); // 图片数量+1
                    } else {
                        if (album.getBucketId() == bucketId) { // 同一个相册图片数量+1
                            album.setBucketPath(thumbnail);// 重置封面
                            album.setCount(album.getCount() + 1); // 图片数量+1
                        } else { // 加入上个相册集合
                            // Bucket names are matched case-insensitively into four lists, so the
                            // special albums can be placed first later.
                            if ("camera".equalsIgnoreCase(album.getBucketDisplayName())) {
                                listAlbumsPhotosCamera.add(album);
                            } else if ("screenshots".equalsIgnoreCase(album.getBucketDisplayName())) {
                                listAlbumsPhotosScreenShot.add(album);
                            } else if ("download".equalsIgnoreCase(album.getBucketDisplayName())) {
                                listAlbumsPhotosDownload.add(album);
                            } else {
                                listAlbumsPhotos.add(album);
                            }

                            album = new Album(); // 下一个相册
                            album.setBucketId(bucketId); // 设置相册Id
                            album.setBucketDisplayName(bucketName);// 设置相册名字
                            album.setBucketPath(thumbnail);// 重置封面
                            album.setCount(album.getCount() + 1); // 图片数量+1
                        }
                    }
                }
                // 加入最后一个相册
                if (album != null) {
                    if ("camera".equalsIgnoreCase(album.getBucketDisplayName())) {
                        listAlbumsPhotosCamera.add(album);
                    } else if ("screenshots".equalsIgnoreCase(album.getBucketDisplayName())) {
                        listAlbumsPhotosScreenShot.add(album);
                    } else if ("download".equalsIgnoreCase(album.getBucketDisplayName())) {
                        listAlbumsPhotosDownload.add(album);
                    } else {
                        listAlbumsPhotos.add(album);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed only when DEBUG is on. Albums flushed before the error are kept,
            // but the album still open is lost.
            if (DebugConfig.DEBUG)
                e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
        // Each call inserts at the front, so the final order is Camera, Screenshots, Download,
        // then the others in bucket-id order.
        listAlbumsPhotos.addAll(0,listAlbumsPhotosDownload);
        listAlbumsPhotos.addAll(0,listAlbumsPhotosScreenShot);
        listAlbumsPhotos.addAll(0,listAlbumsPhotosCamera);
        return listAlbumsPhotos;
    }

    public static ArrayList<Photo> getAllPhotos(Context ctx) {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = null;
        try { // 相册数据库查询游标
            // Sorted newest-added first, though each Photo stores DATE_MODIFIED.
            cursor = ctx.getContentResolver().query(imageUri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Photo photo = readPhoto(cursor);
                    photos.add(photo);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
        return photos;
    }

    public static ArrayList<Photo> getAlbumPhotos(Context ctx, Album album) {
        ArrayList<Photo> photos = new ArrayList<>();
        // The numeric bucket id is concatenated straight into the selection, with no selection
        // arguments.
        String selection = MediaStore.Images.Media.BUCKET_ID + "=" + album.getBucketId();
        Cursor cursor = null;
        try { // 查询相册数据库游标
            cursor = ctx.getContentResolver().query(imageUri, projection, selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) { // 查询相册图片
                while (cursor.moveToNext()) {
                    Photo photo = readPhoto(cursor);
                    photos.add(photo);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
        return photos;
    }

    public static String getPathFromUri(Context ctx, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            // If the URI's provider has no DATA column, or returns no rows, getString throws. The
            // catch then leaves path null.
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } else
                path = uri.getPath();
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
        return path;
    }
}
