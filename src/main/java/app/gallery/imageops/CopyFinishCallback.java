/*
 * Finishes the owning activity with RESULT_OK after a copy, but only when at least one item was
 * copied and finishOnSuccess is set.
 */
package app.gallery.imageops;

import com.lb.library.AndroidUtil;

class CopyFinishCallback implements ImageActions.OnFinishListener {
    final AlbumOperationCallback owner;

    CopyFinishCallback(AlbumOperationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(boolean success) {
        if (success && owner.finishOnSuccess) {
            owner.activity.setResult(-1);
            AndroidUtil.end(owner.activity);
        }
    }
}
