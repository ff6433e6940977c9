/*
 * Gives every RecyclerView cell the same inset on all four sides, so two neighbouring cells sit
 * one full spacing apart and the outer cells keep half a spacing from the edges.
 */
package com.syletra.black.sad.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Spacing between grid cells: half of it on every side of each cell. */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // Converts dp to pixels for the screen density, then halves and truncates: 8 dp at density
        // 2 is 16 px, which gives an inset of 8 px.
        this.halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
