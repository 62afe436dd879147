/*
 * Connects the station to the head office and runs its exchange sessions. The constructor builds
 * the repository and warehouse over the premium connection and an ExportWorker for the configured
 * host and port, and passes them to one DataExchangeHandler. startSessions adds an observer that
 * sends the handler's messages and import state to the main window, then loops sessions on a
 * daemon thread. runSession is synchronized, so two callers never run sessions at once. shutdown
 * interrupts that thread and cancels the engine, and it also works before startSessions has run.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.PremiumRepositories;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The data exchange of the station with its head office ([DataExchange] Host, Port): the
 * station's database as the exchange sees it, the engine that holds the sessions, and the
 * handler that runs the head office's commands. A session runs after the main window opens and
 * again every [DataExchange] Interval seconds (only once when 0); its progress shows in a window
 * of the main window.
 */
public class DataExchange {

    private final AppLogger logger;
    private final DocumentRepository repository;
    private final ExportWorker engine;
    private final DataExchangeHandler handler;
    private final int interval;
    /**
     * startSessions sets this and shutdown reads it from another thread, hence volatile; while it
     * is null, shutdown only cancels the engine.
     */
    private volatile Thread sessions = null;

    public DataExchange(SettingsFile settings, AppLogger parent, int posNumber) throws DbConnectionException {
        logger = ConfigFactory.create("DataExchange", parent);
        DbSession session = MainApplication.getPremiumConnection();
        repository = PremiumRepositories.create(session, logger, IdFactory.getInstance());
        engine = new ExportWorker(settings.getString("DataExchange", "Host", "localhost"),
                settings.getInt("DataExchange", "Port", 4700), posNumber, logger);
        handler = new DataExchangeHandler(repository, PremiumRepositories.createWarehouse(session, logger, posNumber),
                engine, logger, true, false);
        // Seconds between sessions; 0 gives a single session, since the loop in startSessions
        // repeats only while this is above 0.
        interval = settings.getInt("DataExchange", "Interval", 0);
    }

    public ExchangeEngine getEngine() {
        return engine;
    }

    public DocumentRepository getRepository() {
        return repository;
    }

    /**
     * Runs one session with the user side given, until the head office ends it.
     *
     * @throws ExportException when the head office cannot be reached or the session failed
     */
    public synchronized void runSession(ExportContext context) throws ExportException {
        try {
            // The finally makes stop run after a failed start as well as after a completed
            // session.
            handler.start(context, true);
        } finally {
            handler.stop();
        }
    }

    /** Starts the sessions of the main window on a thread of their own. */
    public void startSessions(MainAppFrame frame) {
        // The observer is added before the thread starts, so messages from the first session
        // already reach the window.
        handler.addListener(new FrameObserver(frame));
        Thread thread = new Thread(() -> {
            do {
                try {
                    // The context is asked of the frame for each session. A failed session is only
                    // logged, and the loop goes on to the sleep and the next session.
                    runSession(frame.getExportContext());
                } catch (ExportException e) {
                    logger.log(Level.SEVERE, "Wymiana danych z centralą", e);
                }
                try {
                    // With interval 0 this sleeps 0 ms and the loop then ends; with interval 300
                    // it waits 300000 ms. An interrupt from shutdown during the sleep ends the
                    // thread.
                    Thread.sleep(interval * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            } while (interval > 0);
        }, "DataExchange");
        // A daemon thread does not keep the JVM alive at exit.
        thread.setDaemon(true);
        sessions = thread;
        thread.start();
    }

    /** Ends the sessions: a running one is cancelled. */
    public void shutdown() {
        Thread thread = sessions;
        if (thread != null) {
            // The interrupt ends the loop when the thread is sleeping; the engine's cancel below
            // cancels a running session.
            thread.interrupt();
        }
        engine.cancel();
    }

    /** Shows the exchange's messages on the main window, and its wait cursor while an import runs. */
    private static final class FrameObserver implements ExportObserver {

        private final MainAppFrame frame;

        FrameObserver(MainAppFrame frame) {
            this.frame = frame;
        }

        @Override
        public void onMessage(String message, boolean error) {
            // Window calls go through the event queue because the handler reports from the session
            // thread, not the Swing thread.
            if (!error) {
                EventQueue.invokeLater(() -> frame.showInfo("Wymiana danych", message));
            } else {
                EventQueue.invokeLater(() -> frame.showError("Wymiana danych", message));
            }
        }

        @Override
        public void onImport(boolean started) {
            // started true shows the wait cursor; false restores the default cursor.
            EventQueue.invokeLater(() -> frame.setCursor(Cursor.getPredefinedCursor(
                    started ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR)));
        }

        @Override
        public void onGastroSetsImported() {
            // Reported as a plain information message, not an error.
            onMessage("Zaimportowano zestawy gastronomiczne", false);
        }
    }
}
