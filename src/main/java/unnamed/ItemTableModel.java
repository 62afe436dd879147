package unnamed;

import java.util.EventListener;

/**
 * A table of products for the RTV sale, with the listeners of the chosen product. Joined with the
 * CRM job; until then it cannot be made.
 */
public class ItemTableModel {

    public ItemTableModel(ItemDataService dataService, Object itemDatabase, Object itemService,
            Object priceService, SessionInfo session) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addItemListener(EventListener listener) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
