package unnamed;

import java.awt.Frame;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the ordinary POS: the operator's documents in the tabs of the main window.
 */
public class DefaultView implements MainView {

    private final BaseFrame frame;

    public DefaultView(BaseFrame frame) {
        this.frame = frame;
    }

    /** Brings the window to the front; the full cashier's view fills the screen when allowed. */
    @Override
    public void show(CashierClearing user, ViewMode mode) {
        frame.getLogger().log(Level.INFO, "Widok główny: " + user.getName() + " (" + mode + ")");
        if (mode == ViewMode.CASHIER_FULL && frame.isFullscreenEnabled()) {
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        frame.setVisible(true);
        frame.toFront();
        frame.refreshView();
    }

    /**
     * Asks every document to close, the last tab first. A view that closes removes its tab; the
     * tab of one that stays open is removed only when forced.
     */
    @Override
    public void close(boolean force) {
        DocumentTabs tabs = frame.getDocumentTabs();
        for (int i = frame.getTabCount() - 1; i >= 0; i--) {
            if (i >= frame.getTabCount()) {
                continue;
            }
            ContentView view = tabs.getView(i);
            view.close(force);
            if (force && i < frame.getTabCount() && tabs.getView(i) == view) {
                frame.closeTab(i);
            }
        }
    }

    @Override
    public boolean areTabsClosed() {
        return frame.getTabCount() == 0;
    }

    @Override
    public boolean isArchiveMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void refresh() {
        frame.refreshView();
    }
}
