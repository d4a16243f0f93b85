/*
 * Same shape as the add record: it keeps one sticker reference, and release does nothing when
 * EditHistory discards it.
 */
package photoeditor.history;

import com.prisario.photoeditor.view.sticker.Sticker;

public class StickerDeleteRecord implements Releasable {
    private Sticker sticker;

    public StickerDeleteRecord(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }

    @Override
    public void release() {
    }
}
