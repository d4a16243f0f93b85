/*
 * Holds a sticker with start and end matrices created once in the constructor. The setters copy
 * values in with Matrix.set, so later changes to the argument don't leak in, but the getters hand
 * out the internal instances.
 */
package photoeditor.history;

import android.graphics.Matrix;

import com.prisario.photoeditor.view.sticker.Sticker;

public class StickerMatrixRecord implements Releasable {

    private Matrix startMatrix, endMatrix;
    private Sticker sticker;

    public StickerMatrixRecord(Sticker sticker) {
        startMatrix = new Matrix();
        endMatrix = new Matrix();
        this.sticker = sticker;
    }

    public Matrix getEndMatrix() {
        return endMatrix;
    }

    public Matrix getStartMatrix() {
        return startMatrix;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setEndMatrix(Matrix matrix) {
        endMatrix.set(matrix);
    }

    public void setStartMatrix(Matrix matrix) {
        startMatrix.set(matrix);
    }

    @Override
    public void release() {
    }

}
