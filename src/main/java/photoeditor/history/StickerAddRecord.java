/*
 * History record holding only a sticker reference; its release is empty, so discarding it frees
 * nothing.
 */
package photoeditor.history;

import com.prisario.photoeditor.view.sticker.Sticker;

public class StickerAddRecord implements Releasable {
    private Sticker sticker;

    public StickerAddRecord(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }

    @Override
    public void release() {
    }
}
