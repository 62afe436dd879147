/*
 * Wraps the list of chosen rows given at construction, keeping that same list and making no copy
 * of it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The rows chosen from a list (the basket list of the invoice dialog).
 */
public class SelectionModel {

    private final ArrayList rows;

    public SelectionModel(ArrayList rows) {
        this.rows = rows;
    }
}
