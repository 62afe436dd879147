/*
 * The callback a search dialog uses: find supplies the rows for a text, and select receives the
 * key of the row picked.
 */
package unnamed;

import java.util.List;

/**
 * What a search dialog searches: the rows that hold a text (the key of each first, then the values
 * of the columns), and what a row picked is chosen into.
 */
public interface SearchOwner {

    List<Object[]> find(String text);

    void select(RecordId id);
}
