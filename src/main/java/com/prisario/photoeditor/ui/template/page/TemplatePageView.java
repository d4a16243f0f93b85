/*
 * Shows one page of the template list as a horizontal RecyclerView that serves as the panel's root
 * view. The adapter binds each template to a holder, which draws a scaled preview with
 * PreviewDrawable, shows the template's name and keeps the template for its click. A tap reaches
 * the editor only when the hosting activity is a TemplateActivity; in any other activity it does
 * nothing.
 */
package com.prisario.photoeditor.ui.template.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.TemplateBean;

import java.util.List;

import app.photo.editor.R;

/**
 * One page of the template list: the templates of one type in a row, each drawn as a small
 * picture of its background and cells. A tap opens the template in the editor.
 */
public class TemplatePageView extends BasePanel {

    /**
     * The adapter reads this list directly, so it is shown in the order given.
     */
    private final List<TemplateBean.Template> templates;

    public TemplatePageView(BaseActivity activity, List<TemplateBean.Template> templates) {
        super(activity);
        this.templates = templates;
        // The inflated layout's root must be a RecyclerView, or this cast fails.
        RecyclerView list = (RecyclerView) activity.getLayoutInflater().inflate(R.layout.template_page, null);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new TemplateAdapter());
        rootView = list;
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        @NonNull
        @Override
        public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(activity).inflate(R.layout.template_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
            holder.bind(templates.get(position));
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }

    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView preview;
        private final TextView name;
        /**
         * Reset on each bind, so a recycled holder always opens the template it currently shows.
         */
        private TemplateBean.Template template;

        TemplateHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.template_preview);
            name = itemView.findViewById(R.id.template_name);
            itemView.setOnClickListener(this);
        }

        void bind(TemplateBean.Template template) {
            this.template = template;
            // A new drawable on every bind, so a recycled view never shows the previous template's
            // preview.
            preview.setImageDrawable(new PreviewDrawable(template));
            name.setText(template.getName());
        }

        @Override
        public void onClick(View v) {
            if (activity instanceof TemplateActivity) {
                ((TemplateActivity) activity).onTemplateSelected(template);
            }
        }
    }

    /** The template in small: its background with the cells in grey, at its ratio. */
    private static class PreviewDrawable extends Drawable {
        private final TemplateBean.Template template;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PreviewDrawable(TemplateBean.Template template) {
            this.template = template;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            RectF bounds = new RectF(getBounds());
            // Scales to fit the whole template and centres it, e.g. 100x100 bounds and a 200x400
            // template give scale 0.25, a 50x100 preview and a left offset of 25.
            float scale = Math.min(bounds.width() / template.getWidth(), bounds.height() / template.getHeight());
            float width = template.getWidth() * scale;
            float height = template.getHeight() * scale;
            canvas.save();
            canvas.translate(bounds.centerX() - width / 2f, bounds.centerY() - height / 2f);
            paint.setColor(template.getBackgroundColor());
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(0xFF9E9E9E);
            for (TemplateBean.Cell cell : template.getCells()) {
                // The cells are mapped to the preview's size and inset by 1 px, so neighbouring
                // cells show a thin gap of background between them.
                RectF rect = cell.toRect(width, height);
                rect.inset(1, 1);
                canvas.drawRect(rect, paint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the letterboxed area outside the preview is not painted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
