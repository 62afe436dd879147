/*
 * Collects ProductSaveResult entries in insertion order until clear is called. getStatus wraps
 * only their count in a new SessionStatus, so the results themselves never leave the object.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The results of the saves of gastronomy sets of one import.
 */
public class ExportSession {

    private final ArrayList<ProductSaveResult> results = new ArrayList<>();

    public ExportSession() {
    }

    public void clear() {
        results.clear();
    }

    public void add(ProductSaveResult result) {
        results.add(result);
    }

    public boolean hasResults() {
        return !results.isEmpty();
    }

    public SessionStatus getStatus() {
        return new SessionStatus(results.size());
    }
}
