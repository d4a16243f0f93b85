/*
 * Page adapter for panels that also supplies a tab title for each position, taken from a parallel
 * list of titles.
 */
package app.editor.widget.titled;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.base.PanelPagerAdapter;

import java.util.List;

/**
 *        标签适配器
 */
public class TitledAdapter extends PanelPagerAdapter {

    private List<String> titles;

    public TitledAdapter(BaseActivity activity, List<BasePanel> basePanels, List<String> titles) {
        super(activity, basePanels);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives no titles. Otherwise the list must have at least as many entries
        // as there are panels, or get throws.
        return titles == null ? null : titles.get(position);
    }
}
