package app.settings;

/**
 * Something with a label, such as a task whose thread is named after it.
 */
public interface Labeled {
    String getLabel();
}
