package unnamed;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * start and stop form a pair: start turns repository notifications off and stop turns them back
 * on.
 */
class DataExchangeHandler implements ExportJob, ExportTask
{
    private final DocumentRepository dataSource;
    ExportCursor context = null;
    private boolean cancelled = false;
    private final ExchangeEngine callback;
    private ExportContext context2;
    private EventDispatcher eventDispatcher = null;
    private AppLogger logger = null;
    private PropertyStore handler = null;
    private ExchangeData exchangeData;
    private volatile boolean interruptible = false;
    private volatile boolean active = true;
    private volatile boolean firstExchange;
    private AtomicBoolean busy = new AtomicBoolean(false);
    private String pendingMessage = null;
    private static Map<String, DataHandler> handlers = new HashMap<String, DataHandler>();
    private static Map<String, String> productPackages = new HashMap<String, String>();
    private ProgressMonitor progress = null;
    private int currentStep = -1;
    private ExportSession cacheHelper = null;

    /**
     * Both constructors register this instance as the engine's listener when an engine is given.
     * This one wraps the logger under the "DEE" name, while the other uses the logger as passed.
     */
    DataExchangeHandler(final DocumentRepository documentRepository, final ExportCursor context, final ExchangeEngine callback, final AppLogger appLogger, final boolean active, final boolean cancelled) {
        this.dataSource = documentRepository;
        this.context = context;
        this.handler = documentRepository;
        this.callback = callback;
        if (this.callback != null) {
            this.callback.setListener(this);
        }
        this.context2 = null;
        this.logger = ConfigFactory.create("DEE", appLogger);
        this.eventDispatcher = new EventDispatcher(this.logger);
        this.active = active;
        this.cancelled = cancelled;
        this.cacheHelper = new ExportSession();
    }
    
    DataExchangeHandler(final DocumentRepository documentRepository, final ExportCursor context, final ExchangeEngine callback, final AppLogger logger, final ExchangeData exchangeData) {
        this.dataSource = documentRepository;
        this.context = context;
        this.handler = documentRepository;
        this.callback = callback;
        if (this.callback != null) {
            this.callback.setListener(this);
        }
        this.context2 = null;
        this.logger = logger;
        this.eventDispatcher = new EventDispatcher(this.logger);
        this.exchangeData = exchangeData;
        this.cacheHelper = new ExportSession();
    }
    
    @Override
    public void start(final ExportContext context2, final boolean send) throws ExportException {
        if (this.callback == null) {
            return;
        }
        // interruptible is set once an exchange has run and is cleared only by stop, so calling
        // start again before stop does nothing.
        if (this.interruptible) {
            return;
        }
        this.firstExchange = false;
        this.dataSource.setNotificationsEnabled(false);
        try {
            // an empty property value marks the very first exchange
            final String m = this.handler.getProperty("FirstDataExchange");
            // A null value counts as a regular exchange, not a first one.
            if (m != null && m.length() == 0) {
                this.firstExchange = true;
            }
        }
        catch (ExportException ex) {
            this.logError("Odczyt w\u0142asno\u015bci FirstDataExchange", ex);
        }
        context2.configure(send, send);
        this.context2 = context2;
        String taskTitle = "";
        ChangeSet changeDate = null;
        if (this.firstExchange) {
            // Taken before the exchange runs, so it holds the moment the first exchange began.
            changeDate = ChangeSetFactory.now();
            taskTitle = Messages.getBundle().getString("TDataExchangeEngine.Pierwszy_import_danych");
        }
        else {
            taskTitle = Messages.getBundle().getString("TDataExchangeEngine.Wymiana_danych");
        }
        final ProgressMonitor progress = context2.createProgress(taskTitle);
        this.progress = progress;
        this.callback.exchange(this.eventDispatcher, this.dataSource, progress);
        this.interruptible = true;
        try {
            if (progress != null) {
                progress.lock();
            }
            if (this.callback.hasChanges()) {
                MainApplication.instance.reloadData();
            }
            // Reached only when locking and reloading succeed. Otherwise the property keeps its
            // empty value and the next start is treated as first again.
            this.handler.setProperty("FirstDataExchange", "NO");
        }
        catch (ProgressException progressException) {
            this.logError("Blokowanie Listenera", progressException);
            // Non-fatal lock failures are only logged, and start carries on.
            if (progressException.isFatal()) {
                throw new ExportException(progressException.getMessage(), progressException);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            this.logError("Zapis w\u0142asno\u015bci FirstDataExchange", t);
        }
        if (this.firstExchange) {
            try {
                final String m2 = this.handler.getProperty("CzasRozpoczeciaPierwszejWymianyDanych");
                // Written once, so an existing value is kept. changeDate is non-null here because
                // it is set under the same firstExchange flag.
                if (m2 != null && m2.length() == 0) {
                    this.handler.setProperty("CzasRozpoczeciaPierwszejWymianyDanych", changeDate.format("yyyy-MM-dd HH:mm:ss.SSS"));
                }
            }
            catch (ExportException ex2) {
                this.logError("Odczyt/zapis w\u0142asno\u015bci CzasRozpoczeciaPierwszejWymianyDanych", ex2);
            }
        }
    }
    
    @Override
    public void stop() {
        this.interruptible = false;
        if (this.callback != null) {
            // The engine is cancelled before the wait below, so running work is asked to stop.
            this.callback.cancel();
        }
        this.dataSource.setNotificationsEnabled(true);
        // wait until running work has finished
        while (this.busy.get()) {
            // Polls every 10 ms with no timeout, so stop blocks for as long as busy stays set.
            ByteUtils.sleep(10);
        }
        this.dataSource.flush();
    }
}
