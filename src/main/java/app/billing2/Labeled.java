package app.billing2;

/**
 * Something with to-be-shown text label.
 */
public interface Labeled {
    public String getText();
    public void setText(String txt);

    public void setVisible(boolean visible);
}
