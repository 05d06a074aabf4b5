package app.billing2;

/**
 * A label with fixed text; setting the text or the visibility has no effect.
 */
public class LabelItem implements Labeled {
    public final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    @Override public String getText() {
        return text;
    }

    @Override public void setText(final String text) {
    }

    @Override public void setVisible(final boolean visible) {

    }
}
