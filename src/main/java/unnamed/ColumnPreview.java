/*
 * Holds an editable copy of the column titles. The constructor copies, so changes never reach the
 * caller's list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of an item list as the operator arranges them in the list: the titles in their order.
 */
public class ColumnPreview {

    final List<String> columns;

    ColumnPreview(List<String> columns) {
        this.columns = new ArrayList<>(columns);
    }
}
