/*
 * Supplies a ViewPager with one sticker panel per page, choosing the panel type by position: the
 * custom-sticker panel at 0, the bundled default set at 1, and a downloadable group panel at every
 * later position. A new panel is built each time the pager asks for a page and is attached to the
 * pager container. It is detached again when the pager drops it, and the panel object itself
 * serves as the page key.
 */
package app.sticker.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.sticker.tab.CustomStickerPage;
import app.sticker.tab.DefaultStickerPage;
import app.sticker.tab.DownloadableStickerPage;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

public class StickerGroupPagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    private List<DownloadBean.GroupBean> groups;
    private StickerView stickerView;

    public StickerGroupPagerAdapter(BaseActivity activity, StickerView stickerView, List<DownloadBean.GroupBean> groups) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.groups = groups;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePanel) object).detachView();
    }

    @Override
    public int getCount() {
        // A null list means no pages; the count includes positions 0 and 1, whose list entries are
        // never read by instantiateItem.
        return groups == null ? 0 : groups.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePanel basePanel;
        if (position == 0) {
            basePanel = new CustomStickerPage(activity, stickerView);
        } else if (position == 1) {
            basePanel = new DefaultStickerPage(activity, stickerView);
        } else {
            basePanel = new DownloadableStickerPage(activity, stickerView, groups.get(position));
        }
        basePanel.attachView(container);
        return basePanel;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((BasePanel) object).getView();
    }
}
