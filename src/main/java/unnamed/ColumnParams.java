/*
 * Carries the item-list column list to the item selection view, sharing it by reference.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The item-list columns handed to the item selection view.
 */
class ColumnParams {

    final ArrayList columns;

    ColumnParams(ArrayList columns) {
        this.columns = columns;
    }
}
