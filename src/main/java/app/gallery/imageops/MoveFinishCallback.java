/*
 * Ends the owning activity with RESULT_OK after a move reports success, provided the owner was
 * built with finishOnSuccess set.
 */
package app.gallery.imageops;

import com.lb.library.AndroidUtil;

class MoveFinishCallback implements ImageActions.OnFinishListener {
    final AlbumOperationCallback owner;

    MoveFinishCallback(AlbumOperationCallback owner) {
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
