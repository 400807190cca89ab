// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: draws a drawable under each row.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDrawable;
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mDrawable = builder.drawable;
        mShowLastDivider = builder.showLastDivider;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        return mShowLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? Math.max(mDrawable.getIntrinsicHeight(), 1) : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom();
                mDrawable.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + Math.max(mDrawable.getIntrinsicHeight(), 1));
                mDrawable.draw(canvas);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable drawable;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawable(int drawableResource) {
            drawable = ContextCompat.getDrawable(context, drawableResource);
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        /**
         * Without drawable() this stub keeps a null drawable, so layout and drawing fail; the
         * library's builder falls back to the theme's listDivider drawable instead.
         */
        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
