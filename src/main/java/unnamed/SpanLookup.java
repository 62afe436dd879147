/*
 * Keeps span counts per header in a map filled by setSpanCount, and splits a cell's text into its
 * span pieces on demand.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The spans of the headers of a printout's tables: a header's text holds its spans parted by "|"
 * (e.g. "Cena|brutto"), printed one under the other; the lookup keeps the number of spans of each
 * header band.
 */
public class SpanLookup {

    private final Map<String, Integer> counts = new HashMap<>();

    void setSpanCount(String header, int count) {
        counts.put(header, count);
    }

    /** The number of spans of the header: 1 for a header of one. */
    public int getSpanCount(String header) {
        return counts.getOrDefault(header, 1);
    }

    /** The text of a span of the parent band at the level and index, for the cell's value: "" past its spans. */
    public String getSpanText(String parent, int level, int index, String value) {
        // The -1 limit keeps trailing empty pieces: "Cena|brutto" at index 1 gives "brutto" and at
        // index 2 gives "", and "Cena|" yields an empty second span.
        String[] spans = value.split("\\|", -1);
        return index < spans.length ? spans[index] : "";
    }
}
