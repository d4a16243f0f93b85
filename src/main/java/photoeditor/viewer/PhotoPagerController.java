/*
 * Shows a list of photos in a ViewPager, one page per photo, and keeps the activity's preview
 * title in the form position/count. show swaps in a new list and jumps to a page without
 * animation, onPageSelected refreshes the title as the user swipes, and hide collapses the pager.
 * The inner adapter builds a TouchImageView for each page and loads the photo into it through
 * ImageLoader.
 */
package photoeditor.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resid.ViewIds;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.TouchImageView;

import java.util.List;

public class PhotoPagerController implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private PhotoSelectActivity activity;

    public PhotoPagerController(PhotoSelectActivity activity) {
        this.activity = activity;
        viewPager = activity.findViewById(ViewIds.photoPager);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    public Photo getCurrentPhoto() {
        // The adapter's list is null until show runs, so this must be called only after show.
        return adapter.getPhotos().get(viewPager.getCurrentItem());
    }

    public void hide() {
        viewPager.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        // isShown is also false when an ancestor view is hidden, not only after hide.
        return viewPager.isShown();
    }

    public void show(List<Photo> photos, int position) {
        adapter.setPhotos(photos);
        // Calling setCurrentItem for the page already showing does not fire onPageSelected, so the
        // title is set here directly; for position 2 with 10 photos it reads 3/10. setPhotos runs
        // first so that the count reflects the new list.
        if (viewPager.getCurrentItem() == position) {
            activity.setPreviewTitle(position + 1 + "/" + adapter.getCount());
        }
        viewPager.setCurrentItem(position, false);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.setPreviewTitle(position + 1 + "/" + adapter.getCount());
    }

    class PhotoPagerAdapter extends PagerAdapter {
        private List<Photo> photos;
        private ViewGroup.LayoutParams layoutParams;

        public PhotoPagerAdapter() {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a new list
            // reloads all visible images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new TouchImageView(activity);
            imageView.setLayoutParams(layoutParams);
            ImageLoader.loadPhoto(activity, photos.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }
}
