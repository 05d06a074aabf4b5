package app.ui.theme;

public class ThemeColors {
  public final String key;
  public final int secondaryColor;
  public final int primaryColor;

  public ThemeColors(String name, int primaryColor, int secondaryColor) {
    this.key = name;
    this.secondaryColor = secondaryColor;
    this.primaryColor = primaryColor;
  }

  public String getKey() {
    return key;
  }

  public int getPrimaryColor() {
    return primaryColor;
  }

  public int getSecondaryColor() {
    return secondaryColor;
  }
}
