/*
 * Static-only helper; toText lets callers show or join text without a null check.
 */
package unnamed;

/**
 * Text helpers.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** The text, or "" for null. */
    public static String toText(String text) {
        return text == null ? "" : text;
    }
}
