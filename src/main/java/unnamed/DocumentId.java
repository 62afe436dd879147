/*
 * Holds the parts in a private array that is copied on the way in and on the way out, so an id
 * never changes after creation and can serve as a map key. Equality, hashing and ordering all go
 * part by part.
 */
package unnamed;

import java.util.Arrays;

/**
 * Immutable key of a record or document made of int parts: a single key (e.g. a product or a
 * payment form), pos and receipt number, or pos, receipt and item. An id without parts is empty.
 * PosCache converts between ids and plain ints.
 */
public final class DocumentId implements Comparable<DocumentId>, java.io.Serializable {

    private final int[] parts;

    public DocumentId(int... parts) {
        // Cloned, so a caller that changes its array later does not change the id.
        this.parts = parts.clone();
    }

    /** The parts in order (a copy). */
    public int[] getParts() {
        return parts.clone();
    }

    public boolean isEmpty() {
        return parts.length == 0;
    }

    public DocumentId copy() {
        return new DocumentId(parts);
    }

    /** Part by part; an id that is a prefix of another (the empty id too) orders first. */
    @Override
    public int compareTo(DocumentId other) {
        // Lexicographic order: [3, 1024] comes before [3, 1025] and before [4], and [3] before [3,
        // 1].
        return Arrays.compare(parts, other.parts);
    }

    @Override
    public boolean equals(Object obj) {
        // Ids are equal only with the same parts in the same order, so 3/1024 and 1024/3 differ.
        return obj instanceof DocumentId && Arrays.equals(parts, ((DocumentId) obj).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    /**
     * The parts joined by '/', e.g. "3/1024"; a single-part id gives just its number (callers
     * parse it back with Integer.valueOf) and the empty id an empty string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
