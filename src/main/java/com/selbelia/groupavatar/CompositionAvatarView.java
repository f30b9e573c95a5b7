package com.selbelia.groupavatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes up to five drawables in its bounds: one fills it, two sit side by side, three and four
 * make a grid (one row of one above a row of two, or two rows of two), five are two on top of
 * three. Each drawable is scaled to cover its cell and cut to it; cells are apart by the gap.
 */
public class CompositionAvatarView extends View {

    private static final int MAX_DRAWABLES = 5;

    /**
     * Cells per row for 1 to 5 drawables.
     */
    private static final int[][] ROWS = {{1}, {2}, {1, 2}, {2, 2}, {2, 3}};

    private final List<Integer> ids = new ArrayList<>();
    private final List<Drawable> drawables = new ArrayList<>();
    private final Rect cell = new Rect();
    private float gap;

    public CompositionAvatarView(Context context) {
        super(context);
    }

    /**
     * Gap between cells, in pixels.
     */
    public void setGap(float gap) {
        this.gap = gap;
        invalidate();
    }

    /**
     * Adds a drawable with no id; ignored once five are shown.
     */
    public void addDrawable(Drawable drawable) {
        addDrawable(View.NO_ID, drawable);
    }

    /**
     * Replaces the drawable under id in its place, or adds it when id has none yet (ignored once
     * five are shown).
     */
    public void addDrawable(int id, Drawable drawable) {
        // NO_ID never matches, so each drawable added without an id takes a new cell.
        int index = id == View.NO_ID ? -1 : ids.indexOf(id);
        if (index >= 0) {
            drawables.set(index, drawable);
        } else if (drawables.size() < MAX_DRAWABLES) {
            ids.add(id);
            drawables.add(drawable);
        } else {
            // A sixth new drawable is dropped, with no redraw.
            return;
        }
        invalidate();
    }

    public void clearDrawable() {
        ids.clear();
        drawables.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawables.isEmpty()) {
            return;
        }
        // The size is 1 to 5 here: empty returns above, and adding stops at five.
        int[] rows = ROWS[drawables.size() - 1];
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Height 100, gap 4, two rows: (100 - 4) / 2 = 48 each, and the second row starts at 52.
        float rowHeight = (height - gap * (rows.length - 1)) / rows.length;
        int index = 0;
        for (int row = 0; row < rows.length; row++) {
            // Width 100, gap 4, three cells: (100 - 8) / 3 ≈ 30.67 each.
            float cellWidth = (width - gap * (rows[row] - 1)) / rows[row];
            float y = top + row * (rowHeight + gap);
            for (int column = 0; column < rows[row]; column++) {
                float x = left + column * (cellWidth + gap);
                // Each edge is rounded on its own, so cells in a row may differ by a pixel.
                cell.set(Math.round(x), Math.round(y), Math.round(x + cellWidth), Math.round(y + rowHeight));
                // Cells are filled row by row, left to right, in the order the drawables were
                // added.
                drawInCell(canvas, drawables.get(index++));
            }
        }
    }

    /**
     * Scales the drawable to cover the cell, centred; a drawable with no size of its own (a
     * colour) just fills it.
     */
    private void drawInCell(Canvas canvas, Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables with no size of their own, such as colours, report -1.
        if (w <= 0 || h <= 0) {
            drawable.setBounds(cell);
        } else {
            // The larger factor makes both sides at least the cell's. 200x100 in 50x50: max(0.25,
            // 0.5) = 0.5 gives 100x50, and the clip cuts the overflow.
            float scale = Math.max((float) cell.width() / w, (float) cell.height() / h);
            int dw = Math.round(w * scale);
            int dh = Math.round(h * scale);
            drawable.setBounds(cell.centerX() - dw / 2, cell.centerY() - dh / 2,
                    cell.centerX() - dw / 2 + dw, cell.centerY() - dh / 2 + dh);
        }
        // Save and restore keep this cell's clip from reaching the next cell.
        canvas.save();
        canvas.clipRect(cell);
        drawable.draw(canvas);
        canvas.restore();
    }
}
