/*
 * Collects label text through chained appends that each return the same builder; toString gives
 * everything appended so far.
 */
package norterex;

/**
 * The text of a label and the icon written for it.
 */
public final class LabelBuilder {
    private final StringBuilder text = new StringBuilder();
    DirectoryIcon icon;

    public LabelBuilder append(String string) {
        text.append(string);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
