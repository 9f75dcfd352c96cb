/*
 * Draws the theme's list divider drawable below every visible row of a RecyclerView. The
 * constructor reads the drawable once. getItemOffsets then reserves its intrinsic height under
 * each row, and onDraw paints the divider into that gap through drawVertical.
 */
package net.jallanor.filemanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

  private static final int[] ATTRS =
      new int[]{android.R.attr.listDivider};

  private Drawable mDivider;

  public CustomDividerItemDecoration(Context context) {
    // Resolves android:listDivider from the context's theme, and the array is recycled right after
    // the single read.
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    mDivider = styledAttributes.getDrawable(0);
    styledAttributes.recycle();
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The divider starts below the child's bottom margin, so it fills the space getItemOffsets
      // added; for a bottom of 100, a margin of 4 and a height of 2 it spans 104 to 106.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + mDivider.getIntrinsicHeight();

      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    drawVertical(c, parent);
  }
}
