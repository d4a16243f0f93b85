/*
 * Builds one pager page per template type, each a TemplatePageView holding only the templates
 * whose type equals that page's type. Pages are panel objects, not views. instantiateItem attaches
 * the panel's view to the container and returns the panel, isViewFromObject matches a view against
 * the panel's getView, and destroyItem detaches it.
 */
package photoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.ui.template.page.TemplatePageView;

import java.util.ArrayList;
import java.util.List;

public class TemplatePagerAdapter extends PagerAdapter {
    private TemplateBean templates;
    private BaseActivity activity;

    public TemplatePagerAdapter(BaseActivity activity, TemplateBean templates) {
        this.activity = activity;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        // A null bean gives no pages; otherwise the length of the type list sets the page count.
        return templates == null ? 0 : templates.getTypes().size();
    }

    /**
     * A linear scan that keeps the source order; a type with no templates gives an empty list.
     * Each call builds a new list, so a page that is recreated filters again.
     */
    private List<TemplateBean.Template> filterTemplates(String type) {
        List<TemplateBean.Template> filters = new ArrayList<>();
        for (TemplateBean.Template template : templates.getTemplates()) {
            if (template.getType().equals(type)) {
                filters.add(template);
            }
        }
        return filters;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePanel) object).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TemplatePageView templatePageView = new TemplatePageView(activity, filterTemplates(templates.getTypes().get(position).getType()));
        templatePageView.attachView(container);
        return templatePageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BasePanel templatePageView = (BasePanel) object;
        templatePageView.detachView();
    }
}
