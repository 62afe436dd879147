package unnamed;

import java.util.logging.Level;

/**
 * The engine of the data exchange: a session connects to the head office ([DataExchange] Host
 * and Port), tells it the station and the time of its last import, and then runs the commands
 * the head office sends, each through the exchange handler, until the head office ends the
 * session (stopDbxSession). A command the station has no job for is refused.
 */
public class ExportWorker implements ExchangeEngine {

    /** The property that keeps when the last session with an import began. */
    public static final String LAST_IMPORT = "CzasOstatniegoImportu";

    /**
     * exchange parses the stored last-import text with this pattern and run writes it back with
     * the same pattern, so the stored value must keep this form.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final String host;
    private final int port;
    private final int posNumber;
    private final AppLogger logger;
    /**
     * run uses the listener for every command except echo and sendAndReadTime; while it is null,
     * those commands fail and are refused.
     */
    private volatile ExportJob listener;
    /**
     * Set only after the greeting succeeds and cleared when the session thread ends, so cancel
     * finds null outside a live session.
     */
    private volatile ExchangeConnection connection = null;
    private volatile boolean cancelled = false;
    private volatile boolean changes = false;
    private volatile ExportRange range = new ExportRange(null, null);

    public ExportWorker(String host, int port, int posNumber, AppLogger logger) {
        this.host = host;
        this.port = port;
        this.posNumber = posNumber;
        this.logger = logger;
    }

    @Override
    public void setListener(ExportJob listener) {
        this.listener = listener;
    }

    /**
     * Connects and starts the session on a thread of its own; the progress ends when the
     * session has ended.
     *
     * @throws ExportException when the head office cannot be reached (the progress ends too)
     */
    @Override
    public void exchange(EventDispatcher dispatcher, DocumentRepository repository, ProgressMonitor progress)
            throws ExportException {
        // Both flags start fresh for each session. started is taken before connecting; it becomes
        // the upper bound of the range and, after an import, the stored last import time.
        cancelled = false;
        changes = false;
        ChangeSet started = ChangeSetFactory.now();
        ExchangeConnection session;
        try {
            String lastImport = repository.getProperty(LAST_IMPORT);
            session = ExchangeConnection.connect(host, port, 5000);
            MutableDataRecord hello = new MutableDataRecord();
            hello.put("PosId", posNumber);
            // A missing or empty property sends a null LastImportTime, and the range below gets a
            // null lower bound to match, so isSet is false.
            hello.put("LastImportTime", lastImport == null || lastImport.isEmpty() ? null
                    : ChangeSetFactory.parse(TIME_FORMAT, lastImport).toDate());
            session.call(PosCommand.clPosStartDataExchange, hello);
            range = new ExportRange(lastImport == null || lastImport.isEmpty() ? null
                    : ChangeSetFactory.parse(TIME_FORMAT, lastImport), started);
        } catch (ExportException e) {
            // The progress must be finished here, because no session thread will start to finish
            // it.
            progress.report(ReportLevel.ERROR, e.getMessage());
            progress.finish();
            throw e;
        }
        // Stored before the thread starts, so cancel can reach the connection as soon as exchange
        // returns.
        connection = session;
        Thread thread = new Thread(() -> run(session, dispatcher, repository, progress, started), "DataExchangeSession");
        // The thread is a daemon, so an open session does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void run(ExchangeConnection session, EventDispatcher dispatcher, DocumentRepository repository,
            ProgressMonitor progress, ChangeSet started) {
        boolean imported = false;
        try {
            while (true) {
                ExchangeConnection.Frame frame = session.receive();
                PosCommand command;
                try {
                    // A command name that PosCommand does not know is refused and the loop keeps
                    // reading; the session is not ended.
                    command = PosCommand.valueOf(frame.command);
                } catch (IllegalArgumentException e) {
                    session.refuse("Nieznane polecenie: " + frame.command);
                    continue;
                }
                if (command == PosCommand.stopDbxSession) {
                    // stopDbxSession gets an empty answer before the loop ends; it is the only way
                    // out of the loop that still writes the import time.
                    session.reply(new MutableDataRecord());
                    break;
                }
                progress.reportStatus("Polecenie centrali: " + command);
                try {
                    session.reply(run(command, frame.record, session));
                    // Becomes true only when dataExchangeObject ran and its reply went out without
                    // an exception, and it stays true for the rest of the session.
                    imported |= command == PosCommand.dataExchangeObject;
                } catch (ExportException | RuntimeException e) {
                    logger.log(Level.SEVERE, "Polecenie centrali " + command, e);
                    dispatcher.showError(command + ": " + e.getMessage());
                    session.refuse(e.getMessage());
                }
            }
            if (imported) {
                // Stores the time this session started, not when it ended. For example, a session
                // started at 10:00 that imported until 10:05 stores 10:00:00.000, and the next
                // greeting sends that time as LastImportTime.
                repository.setProperty(LAST_IMPORT, started.format(TIME_FORMAT));
            }
        } catch (ExportException e) {
            // After cancel, the closed connection makes receive fail; that failure is expected and
            // is not reported.
            if (!cancelled) {
                logger.log(Level.SEVERE, "Sesja wymiany danych", e);
                progress.report(ReportLevel.ERROR, e.getMessage());
            }
        } finally {
            // Runs on every way out, so the connection is closed and the progress ends even after
            // a runtime failure.
            session.close();
            connection = null;
            progress.finish();
        }
    }

    /** Runs the head office's command on the handler; the answer to it. */
    private DataRecord run(PosCommand command, DataRecord request, ExchangeConnection session) throws ExportException {
        // Commands that only do work answer with this empty record.
        MutableDataRecord answer = new MutableDataRecord();
        // PosCommandSwitchMap maps the command's ordinal to the case number. The comment on each
        // case names the command it handles, and any unmatched command reaches default.
        switch (PosCommandSwitchMap.posCommandOrdinals[command.ordinal()]) {
            case 1: // dataExchangeObject
                listener.importData(new RemoteImportRequest(session, request));
                // changes is set only after the import returns, so a failed import leaves the flag
                // as it was.
                changes = true;
                break;
            case 3: // echo
                return request;
            case 4: // readMW
                listener.runDataExport(new RemoteSink(session, request));
                break;
            case 5: // notifySavedDocument
                answer.put("Count", listener.importData(new RemoteDataImport(session, request)));
                changes = true;
                break;
            case 6: // saveDocument
                answer.put("Count", listener.importDocuments(new RemoteDataImport(session, request)));
                changes = true;
                break;
            case 93: { // sendFifo
                // From and Until are optional; a key missing from the request gives a null bound
                // in the filter.
                FifoExportRequest fifo = new FifoExportRequest(new ExportFilter(request.getInt("StartId"),
                        request.has("From") ? ChangeSetFactory.getChangeSet(request, "From") : null,
                        request.has("Until") ? ChangeSetFactory.getChangeSet(request, "Until") : null),
                        request.getBoolean("Enabled"));
                listener.exportFifoDocuments(fifo);
                answer.put("Documents", fifo.getDocuments());
                break;
            }
            case 96: // ReadDokumentZmianaVat
                ChangeSet lastRateChange = listener.readRateLogLastEntryDate();
                answer.put("Date", lastRateChange != null ? lastRateChange.toDate() : null);
                break;
            case 110: // sendAndReadTime
                answer.put("Time", ChangeSetFactory.now().toDate());
                break;
            case 122: { // readReceipt
                ArrayValue rows = new ArrayValue(ColumnType.STRUCT);
                // All rows go out in one Items array, and the iterator is closed even when a row
                // fails.
                DeviceIterator records = listener.fetchRecords(request.getId("PosId"));
                try {
                    while (records.hasNext()) {
                        rows.add(records.next());
                    }
                } finally {
                    records.close();
                }
                answer.put("Items", rows);
                break;
            }
            case 123: // readDocuments
                listener.handleExportRequest(new RemoteSink(session, request),
                        request.has("PosId") ? request.getInteger("PosId") : Integer.valueOf(posNumber));
                break;
            case 130: // clPosInitExchangeSession
                listener.initDatabase(new RemoteSink(session, request));
                break;
            case 138: // localParamWrite
                listener.applyConfiguration(request);
                break;
            case 142: // clPosVerifyConnect
                answer.put("Available", listener.isAvailable());
                break;
            default:
                // The exception goes back to the loop, which refuses the command and keeps the
                // session open.
                throw new ExportException("Stanowisko nie obsługuje polecenia " + command);
        }
        return answer;
    }

    @Override
    public boolean hasChanges() {
        return changes;
    }

    /** Ends a running session: its connection is closed. */
    @Override
    public void cancel() {
        // Set before closing, so the session thread sees the flag by the time its receive fails.
        cancelled = true;
        // Read once into a local, because the session thread may set the field to null at any
        // moment.
        ExchangeConnection session = connection;
        if (session != null) {
            session.close();
        }
    }

    @Override
    public ExportRange getRange() {
        return range;
    }

    /** Forgets the range and the changes of the last session. */
    @Override
    public void reset() {
        range = new ExportRange(null, null);
        changes = false;
    }
}
