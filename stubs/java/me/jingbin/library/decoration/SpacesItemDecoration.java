// Stand-in for the RecyclerView wrapper library's SpacesItemDecoration: a coloured divider between rows.
package me.jingbin.library.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider of the given colour and height after each row (for a vertical list) or after
 * each column (horizontal), except after the last row. headerNoShowSize counts the top rows
 * without a divider including the library's refresh header, which this list has not: 1 leaves
 * no data row out.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final int orientation;
    private final int headerNoShowSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dividerSize = 1;
    private float leftMargin;
    private float rightMargin;

    public SpacesItemDecoration(Context context, int orientation, int headerNoShowSize) {
        this.context = context;
        this.orientation = orientation;
        this.headerNoShowSize = headerNoShowSize;
        paint.setColor(0xFFE5E5E5);
    }

    /**
     * colorRes: divider colour resource; height: size in px; left/right: insets in px.
     */
    public SpacesItemDecoration setParam(int colorRes, int height, float left, float right) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        dividerSize = height;
        leftMargin = left;
        rightMargin = right;
        return this;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        return position >= headerNoShowSize - 1 && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                float top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + leftMargin, top,
                        parent.getWidth() - parent.getPaddingRight() - rightMargin, top + dividerSize, paint);
            } else {
                float left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + leftMargin, left + dividerSize,
                        parent.getHeight() - parent.getPaddingBottom() - rightMargin, paint);
            }
        }
    }
}
