/*
 * Subclass of DocumentSet that adds nothing: the constructor passes the window and the earlier
 * chosen list straight to it.
 */
package unnamed;

import java.util.List;

/**
 * The basket list of the invoice dialog: the list of the receipts to choose the invoice's receipt
 * from, with the receipts chosen the last time chosen again.
 */
public class ListContext extends DocumentSet {

    public ListContext(ListWindow window, List<?> chosen) {
        super(window, chosen);
    }
}
