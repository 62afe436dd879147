/*
 * Static-only helper. wrapText makes one greedy pass, appending each space-separated word to the
 * current line until the next word would overflow width.
 */
package unnamed;

/**
 * Text helpers of the screens.
 */
public final class TerminalUtils {

    private TerminalUtils() {
    }

    /**
     * The text broken into lines of at most width characters at spaces (a word longer than width
     * stands on a line of its own), joined with '\n'.
     */
    public static String wrapText(String text, int width) {
        StringBuilder wrapped = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" ")) {
            // A line is broken only when it already holds text, so an overlong word stays whole.
            // Width 5: "ab cd efg" keeps "ab cd" (2+1+2 = 5 fits), then "efg" would reach 9,
            // giving "ab cd\nefg".
            if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                wrapped.append('\n');
                lineLength = 0;
            } else if (lineLength > 0) {
                wrapped.append(' ');
                lineLength++;
            }
            wrapped.append(word);
            lineLength += word.length();
        }
        return wrapped.toString();
    }
}
