/*
 * Holds the callbacks of the data exchange, which are added to an ExportJob with addListener and
 * removed with removeListener.
 */
package unnamed;

/**
 * Told of the events of the data exchange.
 */
public interface ExportObserver {

    /** A message for the user; error tells a failure. */
    void onMessage(String message, boolean error);

    /** An import began (true) or ended (false). */
    void onImport(boolean started);

    void onGastroSetsImported();
}
