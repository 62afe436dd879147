package unnamed;

/**
 * Looks up the values of the spans of a print template. Joined with the printing job.
 */
public class SpanLookup {

    /** The number of spans of the header. */
    public int getSpanCount(String header) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The text of a span of the parent band at the level and index, for the cell's value. */
    public String getSpanText(String parent, int level, int index, String value) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
