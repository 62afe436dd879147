package unnamed;

import pl.com.galnolix.pcpos7.application.main.Colors;

/**
 * The report of what the safe holds.
 */
public class SafeReportView implements ContentView {

    /** @throws SafeClosedException when the safe is closed */
    public SafeReportView(MainAppFrame frame, Colors background) throws SafeClosedException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
