/*
 * Callers get the module's context, receipt handler and state handler, start it once the station
 * is up, forward quantity and idle events to it, and dispose it.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosContext;

/** A module that drives the station's sale from outside (e.g. the remote sale peer). */
public interface PosModule {

    ExportContext createReceiptHandler();

    PosContext getContext();

    /** Starts the module once the station is up. */
    void start2();

    void dispose();

    void runFiscalReport(boolean b, boolean b1);

    StateHandler getStateHandler();

    void onQuantity(Integer quantity, boolean mOpened);

    void onIdle();
}
