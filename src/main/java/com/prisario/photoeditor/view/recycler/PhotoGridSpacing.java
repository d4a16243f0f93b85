/*
 * Reserves a strip of height pixels below each item in getItemOffsets, and in onDraw paints a
 * rectangle in the paint colour into that strip; onDraw runs before the children are drawn. Both
 * methods use hasDivider, so the space left and the line drawn always agree. With includeLast
 * false, the last adapter item gets neither.
 */
package com.prisario.photoeditor.view.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line of the given height and colour under each row of a vertical list; under the last
 * row too when includeLast is set.
 */
public class PhotoGridSpacing extends RecyclerView.ItemDecoration {

    private final int height;
    private final boolean includeLast;
    private final Paint paint = new Paint();

    public PhotoGridSpacing(int height, int color, boolean includeLast) {
        this.height = height;
        this.includeLast = includeLast;
        paint.setColor(color);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return includeLast || position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                // Adding the translation keeps the line under its row while an item animation is
                // moving the row.
                float top = child.getBottom() + child.getTranslationY();
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
            }
        }
    }
}
