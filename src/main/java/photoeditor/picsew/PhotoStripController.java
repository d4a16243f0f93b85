/*
 * Manages a horizontal photo strip that slides up from the bottom of the screen by animating its
 * bottom margin. The strip is inflated from a ViewStub on the first showPhotos() call. Later calls
 * slide it out when the activity's panel state is 2, and otherwise refresh the list and slide it
 * in. Both animators feed onAnimationUpdate, which writes the animated value into the margin, and
 * the activity's bottom menu is hidden while the strip is shown. The inner adapter puts an add
 * button at position 0 and the photos after it, and supports drag swapping, deleting down to one
 * photo and adding up to nine.
 */
package photoeditor.picsew;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.DimenIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import photoeditor.adapter.MovableAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.util.ArrayList;

public class PhotoStripController implements ValueAnimator.AnimatorUpdateListener {
    private final PicsewActivity activity;
    private View panelView;
    private PhotoStripAdapter adapter;

    /**
     * Captured once when the strip is inflated and reused by every animation frame; it is null
     * until then, and neither animator is started before it is set.
     */
    private FrameLayout.LayoutParams layoutParams;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private PanelCallback callback;
    private RecyclerView photoList;

    public PhotoStripController(PicsewActivity activity, PanelCallback callback) {
        this.activity = activity;

        // Both animators start with a placeholder range of 0 to 0; the real range is set just
        // before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The strip becomes visible at the start, so it can be seen while the margin
                // climbs from negative to 0.
                panelView.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.addUpdateListener(this);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The strip is hidden only at the end, so it stays visible while the margin moves
                // it down.
                panelView.setVisibility(View.INVISIBLE);
            }
        });
        hideAnimator.addUpdateListener(this);
        this.callback = callback;
    }

    /**
     * The offset is the strip's height, and the margin animates from -offset to 0, so the strip
     * begins pushed below the bottom edge. The early return keeps a visible strip from firing the
     * show callback again.
     */
    private void slideIn(int offset) {
        if (panelView.isShown()) {
            return;
        }
        if (callback != null) {
            callback.onPhotoStripShow();
        }
        showAnimator.setIntValues(-offset, 0);
        showAnimator.start();
        activity.bottomMenu.setVisibility(View.GONE);
    }

    public void slideOut() {
        if (!panelView.isShown()) {
            return;
        }
        if (callback != null) {
            callback.onPhotoStripHide();
        }
        // A strip 200 px tall animates its margin from 0 to -200, which moves it fully below the
        // bottom edge.
        hideAnimator.setIntValues(0, -panelView.getHeight());
        hideAnimator.start();
        activity.bottomMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the visibility listeners and this update listener from both animators, so later
     * frames no longer touch the strip view.
     */
    public void cancelAnimations() {
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void showPhotos(final ArrayList<PicSewPhoto> photos) {
        // A ViewStub can be found only until it is inflated, because inflating replaces it in the
        // layout. A null result therefore means the strip already exists.
        ViewStub viewStub = activity.findViewById(ViewIds.photoStripStub);
        if (viewStub != null) {
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    panelView = inflated;
                    panelView.findViewById(ViewIds.photoStripButton).setOnClickListener(activity);
                    photoList = inflated.findViewById(ViewIds.photoRecyclerView);
                    photoList.setHasFixedSize(true);
                    photoList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    adapter = new PhotoStripAdapter(photos);
                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
                    itemTouchHelper.attachToRecyclerView(photoList);
                    photoList.setAdapter(adapter);
                    // The params must be stored before slideIn starts, because every update frame
                    // writes into them.
                    layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                    // On first inflation the view may not have been laid out yet, so its height
                    // can still be 0; the height comes from the dimension resource instead.
                    slideIn(activity.getResources().getDimensionPixelSize(DimenIds.photoStripHeight));
                }
            });
            viewStub.inflate();
        } else {
            // With panel state 2 this call acts as a toggle and slides the strip out instead of
            // showing it.
            if (activity.getPanelState() == 2)
                slideOut();
            else {
                // Rebinds the whole list so it reflects changes made to the shared photo list
                // since the last showing.
                adapter.notifyDataSetChanged();
                slideIn(panelView.getHeight());
            }
        }
    }

    public void refresh() {
        if (this.adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value becomes the bottom margin, and a negative margin pushes the strip
        // below its parent's bottom edge.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        panelView.setLayoutParams(layoutParams);
    }

    public interface PanelCallback {
        /**
         * 相册滑出时回调
         */
        void onPhotoStripShow();

        /**
         * 相册隐藏时回调
         */
        void onPhotoStripHide();
    }

    /**
     * Holds the same list object passed to showPhotos, so deletions and swaps made here change
     * that list directly.
     */
    private class PhotoStripAdapter extends MovableAdapter {
        private LayoutInflater inflater;
        private ArrayList<PicSewPhoto> photos;

        public PhotoStripAdapter(ArrayList<PicSewPhoto> photos) {
            this.photos = photos;
            this.inflater = activity.getLayoutInflater();
        }

        // position 0 is the add button, photos follow from position 1
        @Override
        public int getItemCount() {
            // For example, 3 photos give 4 items, and a null list gives only the add button.
            return 1 + (photos == null ? 0 : photos.size());
        }

        @Override
        public int getItemViewType(int position) {
            // The add button uses view type -1, and every other position uses the superclass's
            // type.
            if (position == 0) {
                return addButtonType;
            }
            return super.getItemViewType(position);
        }

        private int addButtonType = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only photo holders are bound; the index is shifted down by one to skip the add
            // button.
            if (holder instanceof PhotoViewHolder)
                ((PhotoViewHolder) holder).bind(photos.get(position - 1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == addButtonType) {
                return new AddPhotoViewHolder(inflater.inflate(ResIdsPrimary.addPhotoItem, parent, false));
            }
            return new PhotoViewHolder(inflater.inflate(ResIdsPrimary.photoItem, parent, false));
        }

        @Override
        public void moveItem(int fromPosition, int toPosition) {
            // Adapter positions become list indices here, so the add button's position 0 turns
            // into -1 and fails the range check, which keeps it from being dragged or swapped. For
            // example, a drag from 2 to 1 swaps photos[1] and photos[0] and then reports a move
            // from 2 to 1.
            fromPosition--;
            toPosition--;
            if (fromPosition >= 0 && fromPosition < photos.size() && toPosition >= 0 && toPosition < photos.size()) {
                PicSewPhoto picSewPhoto = photos.get(fromPosition);
                photos.set(fromPosition, photos.get(toPosition));
                photos.set(toPosition, picSewPhoto);
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        }

        @Override
        public void refresh() {
            // Asks the activity to refresh its preview so it shows the new photo order.
            activity.refreshPreview(true);
        }

        public class AddPhotoViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

            AddPhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Below nine photos this opens the photo picker with request code 25; at nine or
                // more it shows a toast with the limit of 9 formatted into it.
                if (photos.size() < 9) {
                    PhotoSelectParams selectParams = new PhotoSelectParams();
                    selectParams.setSelectMode(1);
                    selectParams.setRequestType(6);
                    selectParams.setSelectListener(new PhotoSelectListener());
                    PhotoSelectActivity.openForResult(activity, 25, selectParams);
                } else {
                    ToastUtils.show(activity, String.format(activity.getString(StringIds.photoLimitFormat), 9));
                }
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private final ImageView photoView;

            PhotoViewHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(ViewIds.photoImage);
                itemView.findViewById(ViewIds.photoDelete).setOnClickListener(this);
            }

            public void bind(PicSewPhoto photo) {
                Glide.with(activity).load(photo.getRealPath()).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).transform(photo.getTransformation()).into(photoView);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while a holder is being removed or is not bound,
                // and the check ignores clicks made then.
                int position = getAdapterPosition();
                if (position >= 0) {
                    // At least one photo always remains. position - 1 turns the adapter position
                    // into a list index before the list, the activity's count, the adapter and the
                    // preview are updated in turn.
                    if (photos.size() > 1) {
                        photos.remove(position - 1);
                        activity.onPhotoCountChanged(photos.size());
                        notifyItemRemoved(position);
                        activity.refreshPreview(true);
                    } else {
                        ToastUtils.show(activity, activity.getString(StringIds.cannotRemoveLast));
                    }
                }
            }
        }
    }
}
