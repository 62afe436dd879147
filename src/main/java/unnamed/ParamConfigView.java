package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the parameter configuration mode, which only edits the station's parameters.
 */
public class ParamConfigView implements MainView {

    private final MainAppFrame frame;

    public ParamConfigView(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void show(CashierClearing user, ViewMode mode) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void close(boolean force) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public boolean areTabsClosed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public boolean isArchiveMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
