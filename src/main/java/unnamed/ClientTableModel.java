package unnamed;

import java.util.EventListener;

/**
 * The table of CRM clients, with the listeners of the chosen client. Joined with the CRM job;
 * until then it cannot be made.
 */
public class ClientTableModel {

    public ClientTableModel(ClientService service, Object crmDatabase, SessionInfo session) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addSelectionListener(EventListener listener) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
