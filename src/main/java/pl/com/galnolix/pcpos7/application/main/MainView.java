package pl.com.galnolix.pcpos7.application.main;

import unnamed.CashierClearing;

/**
 * The view the main window shows an operator: the open documents in tabs.
 */
public interface MainView {

    /** Shows the view to the operator in the given mode. */
    void show(CashierClearing user, ViewMode mode);

    /**
     * Closes the view's documents; force closes them even when one of them asks to stay open.
     */
    void close(boolean force);

    /** Whether no document of the view is open. */
    boolean areTabsClosed();

    /** Whether the view shows the data of the archive instead of the current ones. */
    boolean isArchiveMode();

    /** Shows the current state of the view's documents again. */
    void refresh();
}
