/*
 * Supplies the folder below a storage root where new albums are made, DCIM, which the Android 11
 * check in ShareFileHelper accepts for both photos and videos.
 */
package app.gallery.imageops;

/** Where the gallery puts the albums it creates, relative to a storage root. */
public class StoragePaths {

    private StoragePaths() {
    }

    /**
     * The folder of new albums below a storage root, with a leading separator so that
     * root + getAlbumDirName() + "/" + name is a full path. DCIM takes both photos and videos.
     */
    public static String getAlbumDirName() {
        return "/DCIM";
    }
}
