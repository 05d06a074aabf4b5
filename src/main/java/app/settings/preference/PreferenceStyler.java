/*
 * Lets a preference accept a hex foreground color and title and summary text sizes.
 */
package app.settings.preference;

public interface PreferenceStyler {
	public void setForegroundColor(String hexColor);
	public void setTextSizes(float titleSize, float summarySize);
}
