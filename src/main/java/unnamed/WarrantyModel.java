package unnamed;

import java.util.EventListener;

/**
 * The RTV warranty being edited, with the listeners of its changes. Joined with the CRM job; until
 * then it cannot be made.
 */
public class WarrantyModel {

    public WarrantyModel(SessionInfo session, WarrantyRecord record) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addListener(EventListener listener) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
