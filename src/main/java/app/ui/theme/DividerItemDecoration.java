/*
 * RecyclerView item decoration that reserves room for, and draws, the theme's listDivider drawable
 * between items. The constructor reads the drawable from the context theme and checks the
 * orientation. getItemOffsets adds space after each item, and onDraw paints the divider into that
 * space before the items themselves are drawn.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Orientation VERTICAL puts a divider below each row; HORIZONTAL puts one right of each item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  public static final int[] DIVIDER_ATTRS = new int[] {
          android.R.attr.listDivider
  };

  public Drawable divider;
  public int orientation;

  public DividerItemDecoration(Context context, int orientation) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
    // Index 0 matches the single entry of DIVIDER_ATTRS, and the TypedArray is recycled once read.
    // A theme without listDivider yields null here.
    divider = styledAttributes.getDrawable(0);
    styledAttributes.recycle();

    setOrientation(orientation);
  }

  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    // Vertical lists reserve the divider's intrinsic height below each item; horizontal lists
    // reserve its intrinsic width to the right.
    if (orientation == RecyclerView.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    // A VERTICAL list needs lines running across it, hence the crossed method names.
    if (orientation == RecyclerView.VERTICAL) {
      drawHorizontal(c, parent);
    } else {
      drawVertical(c, parent);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Each divider starts past the child's right edge and right margin and spans the parent's
      // padded height; one is drawn for every child, including the last.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    // Stops one short, so the last visible row gets no line even though getItemOffsets still
    // reserves space for it. With 5 children, for example, lines are drawn below children 0 to 3.
    for (int i = 0; i < childCount - 1; i++) {
      final View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void setOrientation(int orientation) {
    // Only HORIZONTAL and VERTICAL are accepted; anything else throws.
    if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }
}
