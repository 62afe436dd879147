/*
 * Immutable pair of heading layout and amount format strings, set once in the constructor and only
 * read afterwards.
 */
package unnamed;

/**
 * The print settings of the document lists: the heading and the amount format of their printouts.
 */
public class PrintSettings {

    private final String layout;
    private final String format;

    public PrintSettings(String layout, String format) {
        this.layout = layout;
        this.format = format;
    }

    public String getLayout() {
        return layout;
    }

    public String getFormat() {
        return format;
    }
}
