package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the restaurant: the tables of the rooms and their bills.
 */
public class RestaurantView implements MainView {

    private final MainAppFrame frame;

    public RestaurantView(MainAppFrame frame) {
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
