package app.ui.theme;

/**
 * A colour hex for the inclusive character range start..end of a status text.
 */
public class ColoredTextRange {
  public final String colorHex;
  public final int end;
  public final int start;

  public ColoredTextRange(String colorHex, int start, int end) {
    this.colorHex = colorHex;
    this.end = end;
    this.start = start;
  }

  public String getColorHex() {
    return colorHex;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
