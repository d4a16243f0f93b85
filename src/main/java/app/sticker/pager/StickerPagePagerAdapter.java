/*
 * Feeds a ViewPager from a ready-made list of sticker panels, so the same panel object is attached
 * each time its page is shown and detached when the pager releases it. The panel returned from
 * instantiateItem is the page key, matched to its view in isViewFromObject.
 */
package app.sticker.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

public class StickerPagePagerAdapter extends PagerAdapter {

    private StickerView stickerView;
    private BaseActivity activity;
    private List<BasePanel> pages;

    public StickerPagePagerAdapter(BaseActivity activity, StickerView stickerView, List<BasePanel> pages) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePanel) object).detachView();
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Reuses the panel at this index instead of building one, so a page keeps its state across
        // detach and re-attach.
        BasePanel basePanel = pages.get(position);
        basePanel.attachView(container);
        return basePanel;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((BasePanel) object).getView();
    }
}
