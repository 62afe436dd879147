package unnamed;

import java.util.EventListener;

/**
 * The CRM client being edited, with the listeners of its changes. Joined with the CRM job; until
 * then it cannot be made.
 */
public class ClientRecordModel {

    public ClientRecordModel(SessionInfo session, ClientRecord record) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addListener(EventListener listener) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
