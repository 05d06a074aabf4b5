/*
 * Rectangle filled solidly in one colour, since all three gradient stops are equal, with a 2 px
 * border in the same colour.
 */
package app.ui.theme;

import android.graphics.drawable.GradientDrawable;

public class StrokedRectDrawable extends GradientDrawable {
  public StrokedRectDrawable(final int color){
    super(Orientation.TOP_BOTTOM, new int[] {color, color, color});
    setStroke(2, color);
    setShape(GradientDrawable.RECTANGLE);
  }
}
