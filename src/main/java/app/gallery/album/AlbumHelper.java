/*
 * Builds, filters and orders the gallery's album lists, and sorts and sections image lists, using
 * DataManager for albums, MediaRepository for privacy-folder images and AppPrefs for every sort
 * choice. The album getters start from built-in groups made in getDefaultAlbums or getUserAlbums,
 * register each with DataManager.insertGroup, keep those whose count is then above zero, apply
 * ListUtils.filter on some ids, and hand the list to sortAlbums. sortAlbums copies stored
 * per-album settings onto the list, lifts pinned albums to the front and orders the rest by the
 * chosen sort type. Other helpers resolve a content Uri to a file path and a media store row, keep
 * search history as one comma-joined preference, and derive search suggestions by day, address and
 * media kind.
 */
package app.gallery.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchItem;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileHelper;
import com.lb.library.IoUtils;
import com.lb.library.ListUtils;

import app.common.utils.PathUtils;
import app.gallery.data.MediaRepository;
import app.gallery.data.store.AdManager;
import app.gallery.main.module.data.DataManager;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.DateLabelFormatter;
import app.gallery.imageops.FileUtils;
import app.gallery.imageops.TimeFormat;
import app.locale.LanguageUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import photo.view.hd.gallery.R;

public class AlbumHelper {

    /**
     * These paths are built once, when the class loads, from the external storage root: a root R
     * gives R + "/DCIM/Camera". They serve as album paths of built-in groups and are matched
     * against album paths with plain equals, so case and separators must match exactly.
     */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";

    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";

    public static String picturesScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";

    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";

    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";

    /**
     * Unlike the fields above, this one comes from the public downloads directory and uses getPath
     * rather than getAbsolutePath.
     */
    public static String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * The privacy folders, as {@link #getBucketAlbums()} last gave them; the hide flow offers them
     * as targets. Null until the main screen has loaded them.
     */
    public static List<GroupEntity> groups;

    /**
     * Resolves a Uri to a file path in up to three steps: a file Uri gives its own path; otherwise
     * the provider's first row supplies the _data column; failing that, its display name and size
     * are matched in the images table. Any exception, a null cursor or an empty result gives null.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or an empty result means the provider has no row for this Uri, so
            // there is no path to read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int dataIndex = cursor.getColumnIndex("_data");
            if (dataIndex != -1) {
                return cursor.getString(dataIndex);
            }
            // No data column: look the file up in the media store by its name and size
            int nameIndex = cursor.getColumnIndex("_display_name");
            int sizeIndex = cursor.getColumnIndex("_size");
            // Both values are needed to build the lookup below; with either column missing the
            // file can't be found.
            if (nameIndex == -1 || sizeIndex == -1) {
                return null;
            }
            return queryPathByNameAndSize(context, cursor.getString(nameIndex), cursor.getLong(sizeIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, the early returns included, so the first cursor is always
            // closed here.
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Looks only in the images table for a row whose display name and byte size both match
     * exactly, and returns the _data of the first row the provider returns. A video Uri that
     * reaches this fallback therefore gives null, and two images sharing name and size resolve to
     * whichever row comes first.
     */
    private static String queryPathByNameAndSize(Context context, String str, long size) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{str, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Joins the fixed albums with the user albums, then applies a filter on id 3. getFixedAlbums
     * runs its filter on ids 4 and 5, and getUserAlbums adds its own groups with those ids at the
     * front.
     */
    public static List<GroupEntity> getMainAlbums(Context context) {
        List<GroupEntity> albums = getFixedAlbums(context, AppConfig.ALBUM_TYPE_PHOTO);
        albums.addAll(getUserAlbums(context, AppConfig.ALBUM_TYPE_PHOTO));
        ListUtils.filter(albums, new ListUtils.Filter<GroupEntity>() {
            @Override
            public boolean accept(GroupEntity groupEntity) {
                return groupEntity.getId() == 3;
            }
        });
        // Sorted with ALBUM_TYPE_ALL although the albums were gathered for ALBUM_TYPE_PHOTO, so
        // the all-album sort type and direction decide the order.
        sortAlbums(albums, AppConfig.ALBUM_TYPE_ALL);
        return albums;
    }

    /**
     * The built-in album holding every picture and video.
     */
    public static GroupEntity getAllPhotosGroup(Context context) {
        // Same id, name and path as the first group getDefaultAlbums builds, but it is not passed
        // to DataManager.insertGroup here.
        return new GroupEntity(14, context.getString(R.string.all_photos), "All_photos");
    }

    public static List<GroupEntity> loadMainAlbums(Context context) {
        return getMainAlbums(context);
    }

    /**
     * The list from DataManager is sorted in place; with sort type 0 sortAlbums also saves the
     * resulting order back through DataManager.
     */
    public static List<GroupEntity> getSortedAlbumGroups(Context context) {
        List<GroupEntity> groups = DataManager.getInstance().getAlbumGroups(true);
        sortAlbums(groups, AppConfig.ALBUM_TYPE_ALL);
        return groups;
    }

    /**
     * Works in two steps: getPathFromUri turns the Uri into a file path, then the external files
     * table is queried for the row with that exact _data value. The entity is filled by
     * AdManager.fillImageEntity from the first matching row; an unresolved path, no match or any
     * exception gives null.
     */
    public static ImageEntity getImageEntityFromUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (path == null) {
            return null;
        }
        ImageEntity imageEntity = null;
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // Media types 1 and 3 are MediaStore's image and video types, so audio or other files
            // stored at the same path are not matched.
            Cursor query = context.getContentResolver().query(contentUri, null, "_data=? AND media_type in (1, 3)", new String[]{path}, null);
            if (query != null) {
                if (query.getCount() > 0 && query.moveToFirst()) {
                    imageEntity = new ImageEntity();
                    AdManager.fillImageEntity(query, imageEntity);
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageEntity;
    }

    /**
     * Starts from DataManager's groups for type i, adds the built-in groups that have items,
     * applies a filter on ids 14 and 3, and sorts with the preferences for type i.
     */
    public static List<GroupEntity> getAlbumList(Context context, int i) {
        List<GroupEntity> groups = DataManager.getInstance().getGroups(i);
        groups.addAll(getDefaultAlbums(context, i));
        ListUtils.filter(groups, new ListUtils.Filter<GroupEntity>() {
            @Override
            public boolean accept(GroupEntity groupEntity) {
                return groupEntity.getId() == 14 || groupEntity.getId() == 3;
            }
        });
        sortAlbums(groups, i);
        return groups;
    }

    /**
     * Sorts the list in place. It applies stored settings, moves pinned albums out and orders them
     * newest pin first, orders the rest by the sort type, reverses them when the descending flag
     * is set (except for types 0 and 4), and finally puts the pinned albums back at the front.
     * Pinned albums are therefore never reversed and always lead.
     */
    public static void sortAlbums(List<GroupEntity> list, int i) {
        int allAlbumSortType;
        boolean allAlbumSortDesc;
        // ALBUM_TYPE_ALL reads the all-album preferences; any other value, photo or video alike,
        // reads the new-album ones.
        if (i == AppConfig.ALBUM_TYPE_ALL) {
            allAlbumSortType = AppPrefs.getInstance().getAllAlbumSortType();
            allAlbumSortDesc = AppPrefs.getInstance().isAllAlbumSortDesc();
        } else {
            allAlbumSortType = AppPrefs.getInstance().getNewAlbumSortType();
            allAlbumSortDesc = AppPrefs.getInstance().isAlbumSortDesc();
        }
        // Must run first: the pin times, sort keys and album types read below come from the stored
        // settings it copies on.
        applyAlbumSettings(list);
        ArrayList arrayList = new ArrayList();
        for (GroupEntity groupEntity : list) {
            if (groupEntity.isPin()) {
                arrayList.add(groupEntity);
            }
        }
        if (!arrayList.isEmpty()) {
            // Pinned albums leave the list before the main sort, so neither the sort nor the later
            // reversal moves them.
            list.removeAll(arrayList);
            Collections.sort(arrayList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity2, GroupEntity groupEntity3) {
                    if (groupEntity2.getPinTime() == groupEntity3.getPinTime()) {
                        return 0;
                    }
                    // Larger pin time first: albums pinned at 200 and 100 come out as 200, 100.
                    return groupEntity2.getPinTime() > groupEntity3.getPinTime() ? -1 : 1;
                }
            });
        }
        // Type 0 keeps the current order but moves primary albums (ids 14, 3, 7, 2, 1) to the
        // front, marked album type 2, followed by app albums; all other albums keep their relative
        // order behind them. Every album that isn't primary, app albums included, is marked album
        // type 1.
        if (allAlbumSortType == 0) {
            ArrayList arrayList2 = new ArrayList();
            GroupEntity groupEntity2 = null;
            for (GroupEntity groupEntity3 : list) {
                if (isPrimaryAlbum(groupEntity3)) {
                    groupEntity3.setAlbumType(2);
                    arrayList2.add(groupEntity3);
                    continue;
                }
                if (isAppAlbum(groupEntity3)) {
                    if (groupEntity3.getId() == 5) {
                        groupEntity2 = groupEntity3;
                    }
                    // Once the id 5 album has been collected, an album at picturesPath is inserted
                    // at that album's index, just before it: [camera, download] becomes [camera,
                    // pictures, download]. If the pictures album comes earlier in the list, it is
                    // simply appended.
                    if (groupEntity2 != null && groupEntity3.getAlbumPath().equals(picturesPath)) {
                        arrayList2.add(arrayList2.indexOf(groupEntity2), groupEntity3);
                    } else {
                        arrayList2.add(groupEntity3);
                    }
                }
                groupEntity3.setAlbumType(1);
            }
            // removeAll followed by addAll at index 0 moves the collected albums to the front in
            // the order they were collected.
            list.removeAll(arrayList2);
            list.addAll(0, arrayList2);
            // The saved order holds only the unpinned albums, since the pinned ones were removed
            // above.
            DataManager.getInstance().saveGroupOrder(list);
        } else if (allAlbumSortType == 4) {
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity4, GroupEntity groupEntity5) {
                    return TextUtils.isEmpty(groupEntity4.getBucketName()) ? -1 : groupEntity4.getBucketName().compareToIgnoreCase(groupEntity5.getBucketName());
                }
            });
            Collections.sort(list, i == AppConfig.ALBUM_TYPE_PHOTO ? new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity4, GroupEntity groupEntity5) {
                    if (groupEntity4.getPhotoAlbumSort() == groupEntity5.getPhotoAlbumSort()) {
                        return 0;
                    }
                    return groupEntity4.getPhotoAlbumSort() < groupEntity5.getPhotoAlbumSort() ? -1 : 1;
                }
            } : i == AppConfig.ALBUM_TYPE_VIDEO ? new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity4, GroupEntity groupEntity5) {
                    if (groupEntity4.getVideoAlbumSort() == groupEntity5.getVideoAlbumSort()) {
                        return 0;
                    }
                    return groupEntity4.getVideoAlbumSort() < groupEntity5.getVideoAlbumSort() ? -1 : 1;
                }
            } : new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity4, GroupEntity groupEntity5) {
                    if (groupEntity4.getSort() == groupEntity5.getSort()) {
                        return 0;
                    }
                    return groupEntity4.getSort() < groupEntity5.getSort() ? -1 : 1;
                }
            });
        } else if (allAlbumSortType == 6) {
            // Type 6 shuffles. The descending flag still reverses the shuffled list afterwards,
            // which changes nothing visible.
            Collections.shuffle(list);
        } else {
            // The remaining types compare in ascending order: 2 by item count, 3 by date taken, 5
            // by album path ignoring case, 7 by last modified, and any other value by bucket name
            // ignoring case. Descending order comes from the reversal that follows.
            final int i2 = allAlbumSortType;
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity4, GroupEntity groupEntity5) {
                    int i3 = i2;
                    if (i3 != 2) {
                        if (i3 != 3) {
                            if (i3 != 5) {
                                if (i3 != 7) {
                                    return groupEntity4.getBucketName().compareToIgnoreCase(groupEntity5.getBucketName());
                                }
                                if (groupEntity4.getLastModify() > groupEntity5.getLastModify()) {
                                    return 1;
                                }
                                return groupEntity4.getLastModify() == groupEntity5.getLastModify() ? 0 : -1;
                            }
                            return groupEntity4.getAlbumPath().compareToIgnoreCase(groupEntity5.getAlbumPath());
                        }
                        if (groupEntity4.getDateTaken() > groupEntity5.getDateTaken()) {
                            return 1;
                        }
                        return groupEntity4.getDateTaken() == groupEntity5.getDateTaken() ? 0 : -1;
                    }
                    // Counts 3 and 10 give -7, so the smaller album sorts first before any
                    // reversal.
                    return groupEntity4.getCount() - groupEntity5.getCount();
                }
            });
        }
        // Types 0 and 4 follow a fixed or stored order, so the descending flag doesn't apply to
        // them.
        if (allAlbumSortDesc && allAlbumSortType != 0 && allAlbumSortType != 4) {
            Collections.reverse(list);
        }
        if (!arrayList.isEmpty()) {
            // Pinned albums go back at the front, newest pin first, after any reversal.
            list.addAll(0, arrayList);
        }
    }

    // Copies the stored cover, sort and pin settings onto the matching albums
    private static void applyAlbumSettings(List<GroupEntity> list) {
        // Each album is checked against every stored setting with an equal album path; when
        // several settings match, the last one's values remain.
        List<GroupEntity> albumSettings = DataManager.getInstance().getAlbumSettings();
        for (GroupEntity groupEntity : list) {
            for (GroupEntity setting : albumSettings) {
                if (setting.getAlbumPath().equals(groupEntity.getAlbumPath())) {
                    // A stored cover replaces both the display path and the cover path only if it
                    // is non-empty and the file still exists; otherwise the album keeps its
                    // current path as the cover.
                    if (!TextUtils.isEmpty(setting.getCoverPath()) && FileHelper.exists(setting.getCoverPath())) {
                        groupEntity.setPath(setting.getCoverPath());
                        groupEntity.setCoverPath(setting.getCoverPath());
                    }
                    groupEntity.setSort(setting.getSort());
                    groupEntity.setPhotoAlbumSort(setting.getPhotoAlbumSort());
                    groupEntity.setVideoAlbumSort(setting.getVideoAlbumSort());
                    groupEntity.setDefaultSort(setting.getDefaultSort());
                    groupEntity.setPinTime(setting.getPinTime());
                    groupEntity.setAlbumType(setting.getAlbumType());
                }
            }
        }
    }

    /**
     * True for null, for ids 4 and 5, and, when the isReplaceCollagePathVersion preference is on,
     * for the album at picturesPath. Sort type 0 in sortAlbums places these albums right after the
     * primary ones.
     */
    public static boolean isAppAlbum(GroupEntity groupEntity) {
        return groupEntity == null || groupEntity.getId() == 4 || groupEntity.getId() == 5
                || AppPrefs.getInstance().isReplaceCollagePathVersion() && groupEntity.getAlbumPath().equals(picturesPath);
    }

    /**
     * An empty list gives true, since no album fails the check.
     */
    public static boolean areAllPinned(List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            if (!groupEntity.isPin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * getAllAlbums sorts the list first; the filter on ids 3, 14 and 2 then runs on the sorted
     * result.
     */
    public static List<GroupEntity> getOtherAlbums(Context context) {
        List<GroupEntity> albums = getAllAlbums(context, AppConfig.ALBUM_TYPE_ALL);
        ListUtils.filter(albums, new ListUtils.Filter<GroupEntity>() {
            @Override
            public boolean accept(GroupEntity groupEntity) {
                return groupEntity.getId() == 3 || groupEntity.getId() == 14 || groupEntity.getId() == 2;
            }
        });
        return albums;
    }

    /**
     * Builds one group per privacy-folder name from the images whose private album name is
     * non-empty. The images are sorted by that name ignoring case and grouped by runs of equal
     * names. Each group takes its path and album path from the first image of its run, its count
     * from the run length and a default sort of -1, before applySortSetting orders the groups.
     */
    public static List<GroupEntity> getBucketAlbums() {
        List<ImageEntity> images = MediaRepository.getInstance().getImages(false);
        ArrayList<ImageEntity> arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (ImageEntity imageEntity : images) {
            if (!TextUtils.isEmpty(imageEntity.getPrivateAlbumName())) {
                arrayList.add(imageEntity);
            }
        }
        Collections.sort(arrayList, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity imageEntity2, ImageEntity imageEntity3) {
                return imageEntity2.getPrivateAlbumName().compareToIgnoreCase(imageEntity3.getPrivateAlbumName());
            }
        });
        GroupEntity groupEntity = null;
        int i = 0;
        for (ImageEntity imageEntity2 : arrayList) {
            // A new group starts whenever the name differs, by exact equals, from the current
            // group's name; the counter then restarts at 1.
            if (groupEntity == null || !imageEntity2.getPrivateAlbumName().equals(groupEntity.getBucketName())) {
                groupEntity = new GroupEntity();
                groupEntity.setSort(-1);
                groupEntity.setBucketName(imageEntity2.getPrivateAlbumName());
                groupEntity.setPath(imageEntity2.getPath());
                // The album path is the first image's file path, not a folder path.
                groupEntity.setAlbumPath(groupEntity.getPath());
                arrayList2.add(groupEntity);
                i = 1;
            } else {
                i++;
            }
            // Set after every image, so after the last image of a run it holds the run length:
            // three images named A give count 3.
            groupEntity.setCount(i);
        }
        applySortSetting(arrayList2);
        return arrayList2;
    }

    /**
     * First copies date taken, sort position and cover from any saved sort info with the same
     * bucket name; with several matches the last one wins. Then orders by the privacy-folder sort
     * type: 3 newest date first, 1 by name with a locale collator, 2 largest count first, 4 by
     * stored position ascending. Any other value keeps the case-insensitive name order from
     * getBucketAlbums. The reverse preference flips whichever order results.
     */
    private static void applySortSetting(List<GroupEntity> list) {
        List<GroupEntity> groupSortInfos = MediaRepository.getInstance().getGroupSortInfos();
        for (GroupEntity groupEntity : list) {
            for (GroupEntity groupEntity2 : groupSortInfos) {
                if (groupEntity2.getBucketName().equals(groupEntity.getBucketName())) {
                    groupEntity.setDateTaken(groupEntity2.getDateTaken());
                    groupEntity.setSort(groupEntity2.getSort());
                    groupEntity.setCoverPath(groupEntity2.getCoverPath());
                }
            }
        }
        int privateFolderSortType = AppPrefs.getInstance().getPrivateFolderSortType();
        if (privateFolderSortType == 3) {
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity3, GroupEntity groupEntity4) {
                    if (groupEntity3.getDateTaken() == groupEntity4.getDateTaken()) {
                        return 0;
                    }
                    return groupEntity3.getDateTaken() > groupEntity4.getDateTaken() ? -1 : 1;
                }
            });
        } else if (privateFolderSortType == 1) {
            // The collator uses English when the English preference is on and otherwise the app
            // language's locale, so names order by that language's rules rather than by raw
            // character codes.
            final Collator collator = Collator.getInstance(AppPrefs.getInstance().isUseEnglish() ? Locale.ENGLISH : LanguageUtils.getLocale());
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity3, GroupEntity groupEntity4) {
                    return (TextUtils.isEmpty(groupEntity3.getBucketName()) || TextUtils.isEmpty(groupEntity4.getBucketName())) ? -1 : collator.compare(groupEntity3.getBucketName(), groupEntity4.getBucketName());
                }
            });
        } else if (privateFolderSortType == 2) {
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity3, GroupEntity groupEntity4) {
                    // Operands are swapped for descending order: counts 2 and 9 give 9 - 2 = 7, so
                    // the album with 9 items comes first.
                    return groupEntity4.getCount() - groupEntity3.getCount();
                }
            });
        } else if (privateFolderSortType == 4) {
            Collections.sort(list, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity groupEntity3, GroupEntity groupEntity4) {
                    if (groupEntity3.getSort() == groupEntity4.getSort()) {
                        return 0;
                    }
                    return groupEntity3.getSort() < groupEntity4.getSort() ? -1 : 1;
                }
            });
        }
        if (AppPrefs.getInstance().isPrivacyFolderSortReverse()) {
            Collections.reverse(list);
        }
    }

    /**
     * Fixed albums followed by user albums, sorted with the preferences for type i.
     */
    public static List<GroupEntity> getAllAlbums(Context context, int i) {
        List<GroupEntity> albums = getFixedAlbums(context, i);
        albums.addAll(getUserAlbums(context, i));
        sortAlbums(albums, i);
        return albums;
    }

    /**
     * Starts from the built-in groups that have items and applies a filter on ids 4 and 5, the two
     * ids getUserAlbums adds itself.
     */
    public static List<GroupEntity> getFixedAlbums(Context context, int i) {
        List<GroupEntity> albums = getDefaultAlbums(context, i);
        ListUtils.filter(albums, new ListUtils.Filter<GroupEntity>() {
            @Override
            public boolean accept(GroupEntity groupEntity) {
                return groupEntity.getId() == 4 || groupEntity.getId() == 5;
            }
        });
        return albums;
    }

    /**
     * Creates seven built-in groups, each with an id, a name from string resources and either a
     * folder path or a key string such as "Favorites". Every group is registered through
     * DataManager.insertGroup for type i. The result keeps only those whose count is above zero
     * afterwards, in the order 14, 3, 1, 7, 2, 4, 5.
     */
    public static List<GroupEntity> getDefaultAlbums(Context context, int i) {
        ArrayList arrayList = new ArrayList();
        GroupEntity groupEntity = new GroupEntity(14, context.getString(R.string.all_photos), "All_photos");
        GroupEntity groupEntity2 = new GroupEntity(3, context.getString(R.string.video), "Videos");
        GroupEntity groupEntity3 = new GroupEntity(1, context.getString(R.string.camera), cameraPath);
        GroupEntity groupEntity4 = new GroupEntity(7, context.getString(R.string.screenshot), screenshotsPath);
        GroupEntity groupEntity5 = new GroupEntity(2, context.getString(R.string.my_favorite), "Favorites");
        GroupEntity groupEntity6 = new GroupEntity(4, context.getString(R.string.collages), collagesPath);
        GroupEntity groupEntity7 = new GroupEntity(5, context.getString(R.string.my_download), downloadPath);
        DataManager.getInstance().insertGroup(groupEntity, i);
        DataManager.getInstance().insertGroup(groupEntity2, i);
        DataManager.getInstance().insertGroup(groupEntity3, i);
        DataManager.getInstance().insertGroup(groupEntity4, i);
        DataManager.getInstance().insertGroup(groupEntity5, i);
        DataManager.getInstance().insertGroup(groupEntity6, i);
        DataManager.getInstance().insertGroup(groupEntity7, i);
        // The counts are read only after all seven insertGroup calls have been made.
        if (groupEntity.getCount() > 0) {
            arrayList.add(groupEntity);
        }
        if (groupEntity2.getCount() > 0) {
            arrayList.add(groupEntity2);
        }
        if (groupEntity3.getCount() > 0) {
            arrayList.add(groupEntity3);
        }
        if (groupEntity4.getCount() > 0) {
            arrayList.add(groupEntity4);
        }
        if (groupEntity5.getCount() > 0) {
            arrayList.add(groupEntity5);
        }
        if (groupEntity6.getCount() > 0) {
            arrayList.add(groupEntity6);
        }
        if (groupEntity7.getCount() > 0) {
            arrayList.add(groupEntity7);
        }
        return arrayList;
    }

    /**
     * Concatenates each group's images in group order; a null list gives an empty list rather than
     * null.
     */
    public static List<ImageEntity> flattenImageGroups(List<ImageGroupEntity> list) {
        ArrayList arrayList = new ArrayList();
        if (list == null) {
            return arrayList;
        }
        for (int i = 0; i < list.size(); i++) {
            arrayList.addAll(list.get(i).getImages());
        }
        return arrayList;
    }

    /**
     * Takes DataManager's groups for type i and registers the collages and download groups through
     * insertGroup. Each is inserted at index 0 only when its count is then above zero. Because
     * download is inserted first and collages second, the list starts collages, download.
     */
    public static List<GroupEntity> getUserAlbums(Context context, int i) {
        List<GroupEntity> groups = DataManager.getInstance().getGroups(i);
        GroupEntity groupEntity = new GroupEntity(4, context.getString(R.string.collages), collagesPath);
        GroupEntity groupEntity2 = new GroupEntity(5, context.getString(R.string.my_download), downloadPath);
        DataManager.getInstance().insertGroup(groupEntity, i);
        DataManager.getInstance().insertGroup(groupEntity2, i);
        if (groupEntity2.getCount() > 0) {
            groups.add(0, groupEntity2);
        }
        if (groupEntity.getCount() > 0) {
            groups.add(0, groupEntity);
        }
        return groups;
    }

    public static int getNewAlbumId() {
        return 9999;
    }

    /**
     * Exact, case-sensitive comparison of album paths; the first match returns true.
     */
    public static boolean containsAlbumPath(List<GroupEntity> list, String str) {
        for (GroupEntity groupEntity : list) {
            if (groupEntity.getAlbumPath().equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first item that is not an image or that FileUtils reports as a gif; an empty
     * list gives false.
     */
    public static boolean containsVideoOrGif(List<ImageEntity> list) {
        for (ImageEntity imageEntity : list) {
            if (!imageEntity.isImage() || FileUtils.isGifFile(imageEntity.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the localized folder word followed by 1, 2 and so on up to 999 and returns the first
     * name no album uses: with "Folder 1" and "Folder 2" taken it returns "Folder 3". If all 999
     * are taken it returns an empty string.
     */
    public static String createNewFolderName(Context context, List<GroupEntity> list) {
        for (int i = 1; i < 1000; i++) {
            String str = context.getString(R.string.folder) + " " + i;
            if (!hasBucketName(str, list)) {
                return str;
            }
        }
        return "";
    }

    /**
     * Compares bucket names with case-sensitive equals, so "folder 1" doesn't block "Folder 1".
     */
    public static boolean hasBucketName(String str, List<GroupEntity> list) {
        Iterator<GroupEntity> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            if (it.next().getBucketName().equals(str)) {
                return true;
            }
        }
    }

    /**
     * Ids 14, 3, 7, 2 and 1 are those getDefaultAlbums gives to its all-photos, video, screenshot,
     * favorite and camera groups; null also counts as primary.
     */
    public static boolean isPrimaryAlbum(GroupEntity groupEntity) {
        return groupEntity == null || groupEntity.getId() == 14 || groupEntity.getId() == 3 || groupEntity.getId() == 7 || groupEntity.getId() == 2 || groupEntity.getId() == 1;
    }

    /**
     * Adds ids 4 and 5 to the primary set, plus 8, 6 and 9, which no group built in this class
     * uses; null counts as built in.
     */
    public static boolean isBuiltInAlbum(GroupEntity groupEntity) {
        return groupEntity == null || groupEntity.getId() == 14 || groupEntity.getId() == 3 || groupEntity.getId() == 7 || groupEntity.getId() == 2 || groupEntity.getId() == 4 || groupEntity.getId() == 1 || groupEntity.getId() == 5 || groupEntity.getId() == 8 || groupEntity.getId() == 6 || groupEntity.getId() == 9;
    }

    /**
     * Tests the media bucket id against DataManager's bucket constants, not the group id used by
     * the checks above.
     */
    public static boolean isFixedBucket(GroupEntity groupEntity) {
        int bucketId = groupEntity.getBucketId();
        return bucketId == DataManager.BUCKET_ID_CAMERA || bucketId == DataManager.BUCKET_ID_COLLAGES || bucketId == DataManager.BUCKET_ID_PICTURES
                || bucketId == DataManager.BUCKET_ID_SCREENSHOTS || bucketId == DataManager.BUCKET_ID_PICTURES_SCREENSHOTS;
    }

    /**
     * Checks the album groups DataManager returns for false against an exact path match.
     */
    public static boolean isAlbumPathExists(String str) {
        return containsAlbumPath(DataManager.getInstance().getAlbumGroups(false), str);
    }

    /**
     * Every term is followed by a comma, so [cat, dog] is stored as "cat,dog,", and a term that
     * contains a comma comes back as two terms.
     */
    public static void saveSearchHistory(List<String> list) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            sb.append(",");
        }
        AppPrefs.getInstance().setSearchHistory(sb.toString());
    }

    /**
     * Empty pieces are dropped, so the trailing comma adds no entry; an empty stored value gives
     * an empty list.
     */
    public static List<String> getSearchHistory() {
        ArrayList arrayList = new ArrayList();
        String searchHistory = AppPrefs.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(searchHistory)) {
            for (String str : searchHistory.split(",")) {
                if (!TextUtils.isEmpty(str)) {
                    arrayList.add(str);
                }
            }
        }
        return arrayList;
    }

    /**
     * The three steps fill one shared list in order: dates, then addresses, then media kinds. The
     * date step stops once the list holds three items; the address step keeps its own count of up
     * to three; the kind step adds up to three more. The address step sorts the caller's list in
     * place.
     */
    public static List<SearchItem> getSearchSuggestions(List<ImageEntity> list) {
        ArrayList<SearchItem> searchItems = new ArrayList<>();
        addDateSuggestions(list, searchItems);
        addAddressSuggestions(list, searchItems);
        addTypeSuggestions(list, searchItems);
        return searchItems;
    }

    // Adds the dates with the most images, while fewer than three suggestions exist
    private static void addDateSuggestions(List<ImageEntity> list, List<SearchItem> searchItems) {
        List<ImageGroupEntity> imageGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String lastDate = null;
        for (ImageEntity imageEntity : list) {
            String date = TimeFormat.formatDay(imageEntity.getDateTaken());
            if (imageGroupEntity == null || !date.equals(lastDate)) {
                imageGroupEntity = new ImageGroupEntity();
                imageGroups.add(imageGroupEntity);
                lastDate = date;
            }
            imageGroupEntity.setTitle(date);
            imageGroupEntity.getImages().add(imageEntity);
        }
        Collections.sort(imageGroups, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity imageGroupEntity1, ImageGroupEntity imageGroupEntity2) {
                if (imageGroupEntity1.getImages().size() > imageGroupEntity2.getImages().size()) {
                    return -1;
                }
                return imageGroupEntity1.getImages().size() == imageGroupEntity2.getImages().size() ? 0 : 1;
            }
        });
        for (ImageGroupEntity group : imageGroups) {
            // Counts the whole list, so any items already present reduce how many dates are added.
            if (searchItems.size() >= 3) {
                break;
            }
            SearchItem searchItem = new SearchItem(1, group.getTitle());
            searchItem.setKeyword(group.getTitle());
            searchItems.add(searchItem);
        }
    }

    // Adds up to three of the addresses with the most images
    private static void addAddressSuggestions(List<ImageEntity> list, List<SearchItem> searchItems) {
        // Sorts the caller's list in place by address ignoring case, which changes its order for
        // the caller and for the kind step that follows.
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                return imageEntity.getAddress().compareToIgnoreCase(imageEntity2.getAddress());
            }
        });
        List<ImageGroupEntity> imageGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String lastAddress = null;
        for (ImageEntity imageEntity : list) {
            String address = imageEntity.getAddress();
            // Runs are split by exact equals after the case-insensitive sort.
            if (imageGroupEntity == null || !address.equals(lastAddress)) {
                imageGroupEntity = new ImageGroupEntity();
                imageGroups.add(imageGroupEntity);
                lastAddress = address;
            }
            imageGroupEntity.setTitle(address);
            imageGroupEntity.getImages().add(imageEntity);
        }
        Collections.sort(imageGroups, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity imageGroupEntity1, ImageGroupEntity imageGroupEntity2) {
                if (imageGroupEntity1.getImages().size() > imageGroupEntity2.getImages().size()) {
                    return -1;
                }
                return imageGroupEntity1.getImages().size() == imageGroupEntity2.getImages().size() ? 0 : 1;
            }
        });
        int count = 0;
        for (ImageGroupEntity group : imageGroups) {
            // Groups titled "unknow_address" are skipped and don't count toward the three
            // addresses.
            if (group.getTitle().equals("unknow_address")) {
                continue;
            }
            if (count >= 3) {
                break;
            }
            SearchItem searchItem = new SearchItem(2, group.getTitle());
            searchItem.setKeyword(group.getTitle());
            searchItems.add(searchItem);
            count++;
        }
    }

    // Adds photo, video and gif suggestions when the list holds more than one of these kinds
    private static void addTypeSuggestions(List<ImageEntity> list, List<SearchItem> searchItems) {
        // The branches exclude each other, so one item raises at most one flag. The gif test is
        // reached only when the item set neither the image nor the video flag: a first item that
        // is an image counts as a photo even if it is a gif file.
        boolean hasImage = false;
        boolean hasVideo = false;
        int typeCount = 0;
        boolean hasGif = false;
        for (ImageEntity imageEntity : list) {
            if (!hasImage && imageEntity.isImage()) {
                typeCount++;
                hasImage = true;
            } else if (!hasVideo && !imageEntity.isImage()) {
                typeCount++;
                hasVideo = true;
            } else if (!hasGif && FileUtils.isGifFile(imageEntity.getPath())) {
                typeCount++;
                hasGif = true;
            }
            // Once all three kinds have been seen, the rest of the list can't change the result.
            if (typeCount >= 3) {
                break;
            }
        }
        // Kind suggestions appear only when at least two kinds were found: a list of photos alone
        // adds none.
        if (typeCount > 1 && hasImage) {
            searchItems.add(new SearchItem(4,
                    ApplicationHolder.getInstance().getApplication().getResources().getString(R.string.search_photo)));
        }
        if (typeCount > 1 && hasVideo) {
            searchItems.add(new SearchItem(3,
                    ApplicationHolder.getInstance().getApplication().getResources().getString(R.string.search_video)));
        }
        if (typeCount > 1 && hasGif) {
            searchItems.add(new SearchItem(5,
                    ApplicationHolder.getInstance().getApplication().getResources().getString(R.string.search_gif)));
        }
    }

    /**
     * Null or empty gives false; otherwise true only if no item reports itself as an image.
     */
    public static boolean containsOnlyVideos(List<ImageEntity> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ImageEntity imageEntity : list) {
            if (imageEntity.isImage()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the group's images for type i and orders them by the grid sort type: 1 file name, 2
     * size ascending, 5 full path, 7 newest modification first, 6 shuffled, and any other value
     * newest date taken first. The descending preference reverses every order except the shuffle,
     * so it turns size into largest first but dates into oldest first.
     */
    public static List<ImageEntity> getAlbumImages(GroupEntity groupEntity, int i) {
        List<ImageEntity> groupImages = DataManager.getInstance().getGroupImages(groupEntity, i);
        final int gridImageSortType = AppPrefs.getInstance().getGridImageSortType();
        boolean isGridImageSortDesc = AppPrefs.getInstance().isGridImageSortDesc();
        if (gridImageSortType == 6) {
            Collections.shuffle(groupImages);
        } else {
            Collections.sort(groupImages, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                    int i2 = gridImageSortType;
                    if (i2 == 1) {
                        return PathUtils.getFileName(imageEntity.getPath()).compareToIgnoreCase(PathUtils.getFileName(imageEntity2.getPath()));
                    }
                    if (i2 == 2) {
                        if (imageEntity.getSize() > imageEntity2.getSize()) {
                            return 1;
                        }
                        return imageEntity.getSize() == imageEntity2.getSize() ? 0 : -1;
                    }
                    if (i2 == 5) {
                        return imageEntity.getPath().compareToIgnoreCase(imageEntity2.getPath());
                    }
                    if (i2 == 7) {
                        if (imageEntity.getLastModify() > imageEntity2.getLastModify()) {
                            return -1;
                        }
                        return imageEntity.getLastModify() == imageEntity2.getLastModify() ? 0 : 1;
                    }
                    if (imageEntity.getDateTaken() > imageEntity2.getDateTaken()) {
                        return -1;
                    }
                    return imageEntity.getDateTaken() == imageEntity2.getDateTaken() ? 0 : 1;
                }
            });
        }
        if (isGridImageSortDesc && gridImageSortType != 6) {
            Collections.reverse(groupImages);
        }
        return groupImages;
    }

    /**
     * Sorts the caller's list in place and splits it into titled sections. In date mode images run
     * newest added first and a section starts whenever the DateLabelFormatter label changes.
     * Otherwise images are ordered by bucket name with Camera first, and a section, titled with
     * the bucket name, starts whenever the bucket id changes. Null or empty input gives an empty
     * list.
     */
    public static ArrayList<ImageGroupEntity> groupImagesBySetting(List<ImageEntity> list) {
        int privateSortType = AppPrefs.getInstance().getPrivateSortType();
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return arrayList;
        }
        if (privateSortType == AppConfig.SORT_TYPE_DATE) {
            Collections.sort(list, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                    if (imageEntity2.getDateAdded() > imageEntity.getDateAdded()) {
                        return 1;
                    }
                    return imageEntity2.getDateAdded() == imageEntity.getDateAdded() ? 0 : -1;
                }
            });
            DateLabelFormatter dateLabelFormatter = new DateLabelFormatter(ApplicationHolder.getInstance().getApplication());
            String str = null;
            ImageGroupEntity imageGroupEntity = null;
            for (ImageEntity imageEntity : list) {
                String formatDate = dateLabelFormatter.formatDate(imageEntity.getDateAdded());
                if (imageGroupEntity == null || !formatDate.equals(str)) {
                    imageGroupEntity = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity);
                    imageGroupEntity.setTitle(formatDate);
                    str = formatDate;
                }
                imageGroupEntity.getImages().add(imageEntity);
            }
        } else {
            Collections.sort(list, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                    // Sorting by bucket id first means that, after the stable name sort below,
                    // images whose buckets share a name stay together by bucket id.
                    return Integer.valueOf(imageEntity.getBucketId()).compareTo(Integer.valueOf(imageEntity2.getBucketId()));
                }
            });
            final Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(list, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                    // The "Camera" bucket sorts before every other name; two Camera items compare
                    // equal.
                    if ("Camera".equals(imageEntity2.getBucketName())) {
                        return "Camera".equals(imageEntity.getBucketName()) ? 0 : 1;
                    }
                    if ("Camera".equals(imageEntity.getBucketName())) {
                        return -1;
                    }
                    return (TextUtils.isEmpty(imageEntity.getBucketName()) || TextUtils.isEmpty(imageEntity2.getBucketName())) ? -1 : collator.compare(imageEntity.getBucketName(), imageEntity2.getBucketName());
                }
            });
            ImageGroupEntity imageGroupEntity2 = null;
            int i = 0;
            for (ImageEntity imageEntity2 : list) {
                int bucketId = imageEntity2.getBucketId();
                // The id 0 also marks that no section exists yet, so images whose bucket id is 0
                // each start a section of their own.
                if (imageGroupEntity2 == null || i == 0 || bucketId != i) {
                    imageGroupEntity2 = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity2);
                    imageGroupEntity2.setTitle(imageEntity2.getBucketName());
                    i = bucketId;
                }
                imageGroupEntity2.getImages().add(imageEntity2);
            }
        }
        return arrayList;
    }

    /**
     * Uses the same two orders as groupImagesBySetting but without sections. The name order here
     * has neither the Camera precedence nor the bucket-id pre-sort.
     */
    public static void sortImages(List<ImageEntity> list) {
        if (AppPrefs.getInstance().getPrivateSortType() == AppConfig.SORT_TYPE_DATE) {
            Collections.sort(list, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                    if (imageEntity2.getDateAdded() > imageEntity.getDateAdded()) {
                        return 1;
                    }
                    return imageEntity2.getDateAdded() == imageEntity.getDateAdded() ? 0 : -1;
                }
            });
            return;
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity imageEntity, ImageEntity imageEntity2) {
                return (TextUtils.isEmpty(imageEntity.getBucketName()) || TextUtils.isEmpty(imageEntity2.getBucketName())) ? -1 : collator.compare(imageEntity.getBucketName(), imageEntity2.getBucketName());
            }
        });
    }
}
