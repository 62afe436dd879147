package unnamed;

import java.awt.Font;

/**
 * The service data exchange: what is sent and received on request of the service.
 */
public class ServiceDataExchangeDialog implements ContentView {

    public ServiceDataExchangeDialog(DataRecord data, MainAppFrame frame, Font font) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
