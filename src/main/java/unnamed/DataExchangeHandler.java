/*
 * Moves data between a local POS repository and a remote exchange engine in both directions. start
 * prepares a run: it turns repository notifications off, decides from the FirstDataExchange
 * property whether this is a first exchange and hands the repository to the ExchangeEngine. stop
 * cancels the engine, waits for the busy flag to drop and flushes the repository.
 * importData(ImportRequest) walks a request section by section in a fixed order and checks the
 * repository's cancel flag between items. The export methods read cursors, send records to an
 * ExportHandler or DocumentSink, and store the returned external ids and part numbers. Gastro sets
 * and package links that cannot be saved yet are kept in static maps and retried after the product
 * pass.
 */
package unnamed;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.LoyaltySystem;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.SettingsException;
import pl.com.galnolix.pos72db.Pos72Receipt;
import pl.com.galnolix.pos72db.ProgramParameter;

/**
 * start and stop form a pair: start turns repository notifications off and stop turns them back
 * on.
 * <p>
 * Imports the contents of an ImportRequest into a DocumentRepository and reports progress through
 * status and forwardProgress. busy marks an import in progress. Pending gastro sets and package
 * pairs are held in static maps that all instances share.
 * <p>
 * Runs data exports from the POS and warehouse sources. The export entry points unlock
 * exchangeData in finally, so the locked range pointers are released on every exit that gets past
 * the guard.
 * <p>
 * Export data handler
 * <p>
 * Exports one document at a time through an ExportHandler, sending it in numbered parts and
 * storing progress in the ExportCursor after each part so an interrupted export can resume.
 * <p>
 * Exports customers, new products and new operators to a DocumentSink and writes the returned
 * external ids back to the repository; imports comments, parameters, documents and lots from a
 * DataImport.
 * <p>
 * Runs document import from a source and sends lot clearings and lot stores to a cursor in
 * batches. All failures leave as ExportException.
 */
class DataExchangeHandler implements ExportJob, ExportTask
{
    /**
     * Target of every import write and source of most export reads. Part numbers, lots and the
     * DataImport paths go through context instead. Import loops poll its isCancelled flag to stop
     * early.
     */
    private final DocumentRepository dataSource;
    /**
     * Cursor that stores exported part numbers, external ids, document statuses and lot data. When
     * it is null, runDataExport and releaseExport return at once. The document-export and
     * DataImport paths expect it to be set.
     */
    ExportCursor context = null;
    /**
     * Set only by the first constructor. When it is true, runDataExport and releaseExport do
     * nothing.
     */
    private boolean cancelled = false;
    /**
     * Exchange engine that start and stop drive. When it is null, start and fetchRecords return at
     * once and stop skips the cancel call.
     */
    private final ExchangeEngine callback;
    /**
     * Export context passed in by start. importData asks it for an ABORT/STOP decision and for the
     * status sink, and calls complete(false, false) on it when the import ends. Until start has
     * run it is null, so importData runs with no decision and no status sink.
     */
    private ExportContext context2;
    // Obserwatorzy operacji eksportu
    private EventDispatcher eventDispatcher = null;
    // logger programu
    // Logger modulu
    private AppLogger logger = null;
    /**
     * The same repository object as dataSource, viewed as a PropertyStore. It reads and writes the
     * FirstDataExchange, first-exchange start time and joined rule id properties.
     */
    private PropertyStore handler = null;

    /**
     * Optional. When set, it is told when an import starts and when it finishes.
     * Odbiorca informacji o krokach i postepie operacji
     */
    private ExchangeData exchangeData;

    /**
     * True from the end of a start until the next stop, and a second start while it is true
     * returns at once. In the product loops, a cancelled repository raises ExportAbortedException
     * only while this flag is false.
     */
    private volatile boolean interruptible = false;
    // czy logować przebieg importu
    private volatile boolean active = true;

    /**
     * Recomputed by each start from the FirstDataExchange property. While it is true, importData
     * ignores ABORT and STOP decisions. The value is also passed to product, customer and
     * loyalty-account saves.
     */
    private volatile boolean firstExchange;
    // obiekt zajęty w trakcie wymiany danych
    private AtomicBoolean busy = new AtomicBoolean(false);
    // komunikat do wyświetlenia po imporcie
    private String pendingMessage = null;
    // zestawy gastro pominięte przy imporcie towarów
    private static Map<String, ExchangeItem> handlers = new HashMap<String, ExchangeItem>();
    // powiązania towar - opakowanie (tandemy)
    private static Map<String, String> productPackages = new HashMap<String, String>();
    /**
     * Progress monitor created by the most recent start. initDatabase reports its steps and counts
     * to it when it is non-null.
     */
    private ProgressMonitor progress = null;
    /**
     * Holds the ImportMMDocumentsBeforeDay value set by applyConfiguration, and -1 until then.
     * Both DataImport paths pass it to importDocumentHeader.
     */
    private int currentStep = -1;
    // wyniki zapisu zestawów gastro z bieżącej sesji importu
    private ExportSession cacheHelper = null;

    /**
     * Logs through a child logger named DEE created from appLogger and takes active and cancelled
     * from the caller. It has no ExchangeData, so step and progress forwarding and the export
     * unlock calls do nothing. A non-null engine gets this object registered as its listener.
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
    
    /**
     * Uses the given logger as it is and keeps the field defaults, so active stays true and
     * cancelled stays false. exchangeData may be set here, which turns on the import start/finish,
     * step, progress, first-document and unlock notifications.
     */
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
    
    /**
     * Returns at once without an engine, or while a run is already in progress. Otherwise it turns
     * repository notifications off until stop and sets firstExchange. It then opens a progress
     * monitor titled from the message bundle and runs the engine. Afterwards it locks the monitor,
     * reloads application data if the engine reports changes, and writes NO into FirstDataExchange
     * so later runs are not treated as first exchanges.
     */
    @Override
    public void start(final ExportContext context2, final boolean send) throws ExportException {
        if (this.callback == null) {
            return;
        }
        if (this.interruptible) {
            return;
        }
        // Reset before the property is read, so a failed read leaves the run treated as a normal
        // exchange.
        this.firstExchange = false;
        this.dataSource.setNotificationsEnabled(false);
        try {
            // an empty property value marks the very first exchange
            final String m = this.handler.getProperty("FirstDataExchange");
            // A null value does not count as a first exchange; only a present value of length zero
            // does.
            if (m != null && m.length() == 0) {
                this.firstExchange = true;
            }
        }
        catch (ExportException ex) {
            // A failed read is only logged, and the run goes on as a normal exchange.
            this.logError("Odczyt w\u0142asno\u015bci FirstDataExchange", ex);
        }
        context2.configure(send, send);
        this.context2 = context2;
        String taskTitle = "";
        ChangeSet changeDate = null;
        // The timestamp is taken before the engine runs, so the stored first-exchange time is when
        // this run began, not when it ended.
        if (this.firstExchange) {
            changeDate = ChangeSetFactory.now();
            taskTitle = Messages.getBundle().getString("TDataExchangeEngine.Pierwszy_import_danych");
        }
        else {
            taskTitle = Messages.getBundle().getString("TDataExchangeEngine.Wymiana_danych");
        }
        final ProgressMonitor progress = context2.createProgress(taskTitle);
        this.progress = progress;
        // The engine gets this handler's dispatcher, so listeners added through addListener
        // receive its events. interruptible becomes true only after this call returns.
        this.callback.exchange(this.eventDispatcher, this.dataSource, progress);
        this.interruptible = true;
        try {
            // lock is skipped when the context returned no monitor.
            if (progress != null) {
                progress.lock();
            }
            if (this.callback.hasChanges()) {
                MainApplication.getInstance().reloadData();
            }
            // Written after the lock and the reload, so a failure in either one skips this write.
            // The next start may then see an empty property again and treat that run as a first
            // exchange too.
            this.handler.setProperty("FirstDataExchange", "NO");
        }
        catch (ProgressException progressException) {
            this.logError("Blokowanie Listenera", progressException);
            // Only fatal lock failures leave start as an ExportException. Non-fatal ones and any
            // other Throwable are logged, and start returns normally.
            if (progressException.isFatal()) {
                throw new ExportException(progressException.getMessage(), progressException);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            this.logError("Zapis w\u0142asno\u015bci FirstDataExchange", t);
        }
        // changeDate is non-null here because the same firstExchange branch above set it. The time
        // is written only when the property exists and is empty, so an earlier recorded start time
        // is not overwritten.
        if (this.firstExchange) {
            try {
                final String m2 = this.handler.getProperty("CzasRozpoczeciaPierwszejWymianyDanych");
                if (m2 != null && m2.length() == 0) {
                    this.handler.setProperty("CzasRozpoczeciaPierwszejWymianyDanych", changeDate.format("yyyy-MM-dd HH:mm:ss.SSS"));
                }
            }
            catch (ExportException ex2) {
                this.logError("Odczyt/zapis w\u0142asno\u015bci CzasRozpoczeciaPierwszejWymianyDanych", ex2);
            }
        }
    }
    
    /**
     * interruptible is cleared first, so a new start is no longer blocked and product loops may
     * now throw ExportAbortedException on cancel. The engine is then cancelled and notifications
     * turned back on. The thread then polls busy until the running importData has cleared it, and
     * flushes the repository only after that.
     */
    @Override
    public void stop() {
        this.interruptible = false;
        if (this.callback != null) {
            this.callback.cancel();
        }
        // Notifications come back on before the wait, so the repository may already notify while a
        // running import is still finishing.
        this.dataSource.setNotificationsEnabled(true);
        // wait until running work has finished
        while (this.busy.get()) {
            ByteUtils.sleep(10);
        }
        // Flushed after the wait so that the writes of the import running at the time are
        // included.
        this.dataSource.flush();
    }

    /**
     * Sections run in a fixed order: parameters, stations, configuration, images, dictionaries,
     * customers and loyalty data, consents, operators, payment forms, groups, rules, shop and
     * company data, formats, VAT, units, articles, products with a gastro retry and package links,
     * ingredients, templates, sets, price plans, then web and point rules. Each section is skipped
     * when the request lacks it. Each wraps an ExportException with a section message. The outer
     * handlers log the error, report it to the status sink, finish the request and rethrow.
     */
    @Override
    public void importData(ImportRequest importRequest) throws ExportException, ExportAbortedException {
        // busy is raised first so that stop waits for this call. The two early returns below clear
        // it directly, and the main body clears it in finally.
        busy.set(true);
        Releasable status = null;
        if (this.context2 != null) {
            // Without a context from start there is no decision and status stays null, so all
            // status reports below are skipped.
            ExportDecision decision = this.context2.decide(importRequest.getExchangeMode());
            // During a first exchange the decision is ignored and the import runs in any case.
            // ABORT returns without finishing the request, while STOP finishes it. Both return
            // before onImportStarted and before the try, so context2.complete and the finally
            // block are not reached.
            if (this.firstExchange == false && decision.getKind() == DecisionKind.ABORT) {
                busy.set(false);
                return;
            } else if (this.firstExchange == false && decision.getKind() == DecisionKind.STOP) {
                busy.set(false);
                importRequest.finish();
                return;
            }
            status = decision.getStatus();
        }
        // onImportStarted is paired with the onImportFinished call in finally.
        if (this.exchangeData != null) {
            this.exchangeData.onImportStarted();
        }
        try {
            if (active) {
                logger.log(Level.INFO, "Rozpoczęcie importu danych");
            }
            // beginImport is paired with endImport in finally. Clearing the gastro session here
            // means hasResults in finally reflects only this request.
            this.eventDispatcher.beginImport();
            this.cacheHelper.clear();
            // Each boolean program parameter is turned into 1 or 0 and compared, ignoring case,
            // with the value stored under the _pcm scope. A null, empty or different stored value
            // puts the incoming value into drToStore. Example: stored 1 with incoming true leaves
            // it out; stored 0 with incoming true adds it.
            if (importRequest.hasProgramParameters() && !dataSource.isCancelled()) {
                try {
                    DataRecord pParam = importRequest.getProgramParameters();
                    MutableDataRecord drToStore = new MutableDataRecord();
                    String parametr1 = dataSource.getParameter(ProgramParameter.supportProductSerialNumbers, "_pcm");
                    String parametr2 = pParam.getBoolean("SupportProductSerialNumbers").booleanValue() ? "1" : "0";
                    if (parametr1 == null || parametr1.length() == 0 || !parametr1.equalsIgnoreCase(parametr2)) {
                        // This choice only picks between the update text and the first-import
                        // text; both branches store the value.
                        if (parametr1 != null && parametr1.length() != 0) {
                            reportStatus(status, "[Parametry programu] " + "aktualizacja parametru, obsługa partii towaru ");
                        } else {
                            reportStatus(status, "[Parametry programu] " + "importuję parametr, obsługa partii towaru ");
                        }
                        // zapis parametru
                        drToStore.put("SupportProductSerialNumbers", pParam.getBoolean("SupportProductSerialNumbers"));
                    }
                    String parametr3 = dataSource.getParameter(ProgramParameter.IsPriceFifoInThePriceStore, "_pcm");
                    // Unlike the serial-number flag above, this flag reports the same import text
                    // whether the value is new or changed.
                    String parametr4 = pParam.getBoolean("IsPriceFifoInThePriceStore").booleanValue() ? "1" : "0";
                    if (parametr3 == null || parametr3.length() == 0 || !parametr3.equalsIgnoreCase(parametr4)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, rozliczenia programem CenyFifo.Exe ");
                        // zapis parametru
                        drToStore.put("IsPriceFifoInThePriceStore", pParam.getBoolean("IsPriceFifoInThePriceStore"));
                    }

                    // odczyt parametru
                    String s1 = dataSource.getParameter(ProgramParameter.supportCustomerAccount, "_pcm");
                    boolean paramWartosc = pParam.getBoolean("supportCustomerAccount");
                    String s2 = (paramWartosc ? "1" : "0");
                    boolean zmianaWartosciParam1 = false;
                    if (s1 == null || s1.length() == 0 || !s1.equalsIgnoreCase(s2)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, obsługa kont lojalnościowych ");
                        // zapis do bazy

                        drToStore.put("supportCustomerAccount", paramWartosc);

                        // The restart notice is set on three transitions: null to true, 0 to true,
                        // and 1 to false. Only the two that switch support on raise
                        // zmianaWartosciParam1, which later turns the two card-expiry settings
                        // off. A stored empty string with incoming true, or any other stored text,
                        // updates the value without a notice.
                        if (s1 == null && paramWartosc) {
                            zmianaWartosciParam1 = true;
                            this.pendingMessage = "Zaimportowano nowy parametr konfiguracji systemu: "
                                    + "włączona obsługa kont lojalnościowych. Należy ponownie uruchomić program.";
                        } else if (s1 != null && paramWartosc && s1.equals("0")) {
                            // zmiana parametru
                            zmianaWartosciParam1 = true;
                            this.pendingMessage = "Zaimportowano nowy parametr konfiguracji systemu: "
                                    + "włączona obsługa kont lojalnościowych. Należy ponownie uruchomić program.";
                        } else if (s1 != null && !paramWartosc && s1.equals("1")) {
                            // zmiana parametru
                            this.pendingMessage = "Zaimportowano nowy parametr konfiguracji systemu: "
                                    + "wyłączona obsługa kont lojalnościowych. Należy ponownie uruchomić program.";
                        }

                    }
                    // odczyt parametru zezwolenia na stosowanie zapisanych reguł rabatowych
                    String s1Rabaty = dataSource.getParameter(ProgramParameter.supportDiscountRule, "_pcm");
                    // The incoming key RuleDiscount is saved under that name, while the stored
                    // side is read through supportDiscountRule.
                    boolean paramWartoscRabaty = pParam.getBoolean("RuleDiscount");
                    String s2Rabaty = (paramWartoscRabaty ? "1" : "0");

                    if (s1Rabaty == null || s1Rabaty.length() == 0 || !s1Rabaty.equalsIgnoreCase(s2Rabaty)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, rabaty stałego klienta ");
                        // zapis do bazy
                        drToStore.put("RuleDiscount", pParam.getBoolean("RuleDiscount"));
                    }

                    // odczyt parametru ResourcesUrl systemu lojalnościowego
                    String parametr10 = "pcLoyaltyResourcesUrl";
                    // A missing URL in the request is read as an empty string, and a null stored
                    // value with an empty URL writes nothing. A stored value that differs,
                    // ignoring case, is overwritten, even with an empty string. This value and the
                    // periodicity flag are read under their own service scope instead of _pcm.
                    String s2Wartosc = pParam.has(parametr10) ? pParam.getString(parametr10) : "";
                    // odczyt wartości parametru w bazie
                    String s1Wartosc = dataSource.getParameter(ProgramParameter.resourcesUrl, "PCLoyaltyService");

                    // jeżeli parametr jest niewłączony lub zmieniony wykonaj update do bazy
                    if ((s1Wartosc == null && s2Wartosc.length() > 0) || (s1Wartosc != null && !s1Wartosc.equalsIgnoreCase(s2Wartosc))) {
                        // zapis w bazie danych
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, serwisu PC-Loyalty o nazwie 'ResourcesUrl' ");
                        drToStore.put(parametr10, s2Wartosc);
                    }

                    // odczyt parametru IsPCLPeriodicityRuleSupported - obsługa cykliczności reguł systemu lojalnościowego
                    // brak parametru oznacza wartość wyłączoną
                    String nazwaParametru = "IsPCLPeriodicityRuleSupported";
                    boolean wartoscParam = false;
                    if (pParam.has(nazwaParametru)) {
                        wartoscParam = pParam.getBoolean(nazwaParametru).booleanValue();
                    }
                    String nowaWartoscS = wartoscParam ? "1" : "0";
                    // odczyt wartości parametru istniejącego w bazie
                    String staraWartoscS = dataSource.getParameter(ProgramParameter.supportPCLPeriodicity, "PCLoyaltyService");
                    // A null stored value is written only when the flag is on, while a stored
                    // value is rewritten whenever its 1/0 form differs. Example: nothing stored
                    // with false leaves the database unchanged; stored 1 with false writes false.
                    if ((staraWartoscS == null && wartoscParam) || (staraWartoscS != null && !staraWartoscS.equalsIgnoreCase(nowaWartoscS))) {
                        // zapis w bazie danych
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, serwisu PC-Loyalty: obsługa cykliczności reguł ");
                        drToStore.put(nazwaParametru, wartoscParam);
                    }

                    // zapis do bazy danych
                    dataSource.saveParameters(drToStore);

                    // The saveParameters call above runs even when drToStore is empty. The
                    // card-expiry settings are switched off only when this import turned
                    // loyalty-account support on and application settings exist. Each change is
                    // logged, and a SettingsException only prints its trace.
                    if (zmianaWartosciParam1 == true && AppConfig.getSettings() != null) {
                        // ustawienie powiązanych parametrów systemowych
                        if (AppConfig.getSettings().isCardExpiryFromCardCode()) {
                            try {
                                AppConfig.getSettings().setCardExpiryFromCardCode(false);
                                logInfo("Automatyczna zmiana wartości parametru: 'Data ważności karty na podstawie kodu karty' "
                                        + "na wartość: nie.");
                            } catch (SettingsException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (AppConfig.getSettings().isCardExpiryIgnored()) {
                            try {
                                AppConfig.getSettings().setCardExpiryIgnored(false);
                                logInfo("Automatyczna zmiana wartości parametru: 'Ignorować datę ważności karty' "
                                        + "na wartość: nie.");
                            } catch (SettingsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Reported once the block has finished, whether or not any value changed.
                    reportStatus(status, "Import parametrów programu zakończony");

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie parametrów pracy programu ", ex);
                }
            }
            // dodatkowe parametry programu
            if (importRequest.hasAdditionalParameters() && !dataSource.isCancelled()) {
                try {
                    DataRecord pParam = importRequest.getAdditionalParameters();
                    if (pParam != null) {
                        boolean wstawicDaneRaportB2B = false;
                        MutableDataRecord drToStore = new MutableDataRecord();
                        // pcmparKoniecOkresuZamknietego
                        String parametr1 = "pcmparKoniecOkresuZamknietego";
                        // The entries up to the product-set one are read with getString without a
                        // has() check; the later entries check has() first.
                        if (pParam.getString(parametr1).length() > 0) {
                            String parametr2 = dataSource.getParameter(ProgramParameter.endOfCLosedPeriod, "_pcm");
                            String param2Str = pParam.getString(parametr1);
                            if (parametr2 == null || parametr2.length() == 0
                                    || !parametr2.equalsIgnoreCase(param2Str)) {
                                drToStore.put(parametr1, param2Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr2 != null && parametr2.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja " + "parametru: koniec okresu zamkniętego ");
                                } else {
                                    reportStatus(status, "[Parametry programu] " + "importuję parametr: koniec okresu zamkniętego");
                                }
                            }
                        }
                        // pcmparDomyslnaDataWaznosciKartyKontr
                        String parametr3 = "pcmparDomyslnaDataWaznosciKartyKontr";
                        if (pParam.getString(parametr3).length() > 0) {
                            String param4Str = pParam.getString(parametr3);
                            String parametr4 = dataSource.getParameter(ProgramParameter.defaultCustomerCardDateValidUntil, "_pcm");
                            if (parametr4 == null || parametr4.length() == 0
                                    || !parametr4.equalsIgnoreCase(param4Str)) {
                                drToStore.put(parametr3, param4Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr4 != null && parametr4.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja "
                                            + "parametru: domyślna data ważności karty kontrahenta");
                                } else {
                                    reportStatus(status, "[Parametry programu] " + "importuję parametr: domyślna data ważności karty kontrahenta");
                                }
                            }
                        }
                        // obsluga 'Pozycja receptury zmieni cenę jedynej pozycji przychodowej'
                        if (MainApplication.isFormulaPriceSupported()) {
                            String parametr5 = "pcmparRecepturaAutoCenaEw";
                            if (pParam.getString(parametr5).length() > 0) {
                                String param6Str = pParam.getString(parametr5);
                                String parametr6 = dataSource.getParameter(ProgramParameter.formulaAutoPurchasePrice, "_pcm");
                                if (parametr6 == null || parametr6.length() == 0
                                        || !parametr6.equalsIgnoreCase(param6Str)) {
                                    drToStore.put(parametr5, param6Str);
                                    wstawicDaneRaportB2B = true;
                                    if (parametr6 != null && parametr6.length() != 0) {
                                        reportStatus(status, "[Parametry programu] aktualizacja parametru: Receptura/Przesuniecie zmienią"
                                                + " zmienia cenę jedynej pozycji przychodowej.");
                                    } else {
                                        reportStatus(status, "[Parametry programu] importuję parametr: "
                                                + "Receptura/Przesuniecie zmienią zmienia cenę jedynej pozycji przychodowej.");
                                    }
                                }
                            }
                        }
                        // obsluga 'Realizacja zamówienia odbiorcy CenaDet zawsze z karty towaru'
                        String parametr7 = "pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty";
                        if (pParam.getString(parametr7).length() > 0) {
                            String param7Str = pParam.getString(parametr7);
                            String parametr8 = dataSource.getParameter(ProgramParameter.orderFromCustomerExecutePriceFromProduct, "_pcm");
                            if (parametr8 == null || parametr8.length() == 0
                                    || !parametr8.equalsIgnoreCase(param7Str)) {
                                drToStore.put(parametr7, param7Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr8 != null && parametr8.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: "
                                            + "realizacja zamówienia odbiorcy CenaDet zawsze z karty towaru");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: realizacja zamówienia"
                                            + " odbiorcy CenaDet zawsze z karty towaru");
                                }
                            }
                        }
                        // obsluga 'ograniczyć listę Status zamówienia na dokumencie Zamówienie od odbiorcy'
                        String parametr9 = "pcmparSprzedazOgraniczListeStatusuZamO";
                        if (pParam.getString(parametr9).length() > 0) {
                            String param9Str = pParam.getString(parametr9);
                            String parametr10 = dataSource.getParameter(ProgramParameter.orderFromCustomerStatusLimit, "_pcm");
                            if (parametr10 == null || parametr10.length() == 0
                                    || !parametr10.equalsIgnoreCase(param9Str)) {
                                drToStore.put(parametr9, param9Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr10 != null && parametr10.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: ograniczyć listę Status"
                                            + " zamówienia na dokumencie Zamówienie od odbiorcy");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: ograniczyć listę Status"
                                            + " zamówienia na dokumencie Zamówienie od odbiorcy");
                                }
                            }
                        }
                        // obsluga 'Możliwość płacenia za dokumenty magazynowe WZ'
                        String parametr11 = "pcmparSprzedazMoznaPlacicZaDokMagazynowe";
                        if (pParam.getString(parametr11).length() > 0) {
                            String param11Str = pParam.getString(parametr11);
                            String parametr12 = dataSource.getParameter(ProgramParameter.paymentOnExternalReleaseDocument, "_pcm");
                            if (parametr12 == null || parametr12.length() == 0
                                    || !parametr12.equalsIgnoreCase(param11Str)) {
                                drToStore.put(parametr11, param11Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr12 != null && parametr12.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: płatności za dokumenty magazynowe WZ");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: płatności za dokumenty magazynowe WZ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'CEIDG Token'
                        String parametr_CEIDG_Token = "pcmparImportKontr_CEIDG_Token";
                        // The two registry keys below are compared with values stored under the
                        // CustomerImport scope, not _pcm.
                        if (pParam.getString(parametr_CEIDG_Token).length() > 0) {
                            String param_CEIDG_Token_Str = pParam.getString(parametr_CEIDG_Token);
                            String parametr_CEIDG_Token_FromDB = dataSource.getParameter(ProgramParameter.CEIDG_Token, "CustomerImport");
                            if (parametr_CEIDG_Token_FromDB == null || parametr_CEIDG_Token_FromDB.length() == 0
                                    || !parametr_CEIDG_Token_FromDB.equalsIgnoreCase(param_CEIDG_Token_Str)) {
                                drToStore.put(parametr_CEIDG_Token, param_CEIDG_Token_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_CEIDG_Token_FromDB != null && parametr_CEIDG_Token_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: CEIDG Token");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: CEIDG Token");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'GUS Klucz użytkownika'
                        String parametr_GUS_KluczUzytk = "pcmparImportKontr_GUS_KluczUzytk";
                        if (pParam.getString(parametr_GUS_KluczUzytk).length() > 0) {
                            String param_GUS_KluczUzytk_Str = pParam.getString(parametr_GUS_KluczUzytk);
                            String parametr_GUS_KluczUzytk_FromDB = dataSource.getParameter(ProgramParameter.GUS_UserKey, "CustomerImport");
                            if (parametr_GUS_KluczUzytk_FromDB == null || parametr_GUS_KluczUzytk_FromDB.length() == 0
                                    || !parametr_GUS_KluczUzytk_FromDB.equalsIgnoreCase(param_GUS_KluczUzytk_Str)) {
                                drToStore.put(parametr_GUS_KluczUzytk, param_GUS_KluczUzytk_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_GUS_KluczUzytk_FromDB != null && parametr_GUS_KluczUzytk_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: GUS Klucz użytkownika");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: GUS Klucz użytkownika");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Wyszukanie kontrahenta po nr NIP na nowym dok.'
                        String parametr_SzukanieKontrahentaPoNrNIP = "pcmparSzukanieKontrahentaPoNrNIPNaNowyDok";
                        if (pParam.getString(parametr_SzukanieKontrahentaPoNrNIP).length() > 0) {
                            String param_SzukanieKontrahentaPoNrNIP_Str = pParam.getString(parametr_SzukanieKontrahentaPoNrNIP);
                            String parametr_SzukanieKontrahentaPoNrNIP_FromDB = dataSource.getParameter(ProgramParameter.findCustomerByTaxNumberOnNewDocuments, "_pcm");
                            if (parametr_SzukanieKontrahentaPoNrNIP_FromDB == null || parametr_SzukanieKontrahentaPoNrNIP_FromDB.length() == 0
                                    || !parametr_SzukanieKontrahentaPoNrNIP_FromDB.equalsIgnoreCase(param_SzukanieKontrahentaPoNrNIP_Str)) {
                                drToStore.put(parametr_SzukanieKontrahentaPoNrNIP, param_SzukanieKontrahentaPoNrNIP_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_SzukanieKontrahentaPoNrNIP_FromDB != null && parametr_SzukanieKontrahentaPoNrNIP_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Pytanie o NIP kontrahenta na nowych dokumentach");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Pytanie o NIP kontrahenta na nowych dokumentach");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola poprawności NIP kontrahenta'
                        String parametr_KontrolaPoprawnosciNIP = "pcmparKontrolaPoprawnosciNIP";
                        if (pParam.getString(parametr_KontrolaPoprawnosciNIP).length() > 0) {
                            String param_KontrolaPoprawnosciNIP_Str = pParam.getString(parametr_KontrolaPoprawnosciNIP);
                            String parametr_KontrolaPoprawnosciNIP_FromDB = dataSource.getParameter(ProgramParameter.checkTINCustomer, "_pcm");
                            if (parametr_KontrolaPoprawnosciNIP_FromDB == null || parametr_KontrolaPoprawnosciNIP_FromDB.length() == 0
                                    || !parametr_KontrolaPoprawnosciNIP_FromDB.equalsIgnoreCase(param_KontrolaPoprawnosciNIP_Str)) {
                                drToStore.put(parametr_KontrolaPoprawnosciNIP, param_KontrolaPoprawnosciNIP_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_KontrolaPoprawnosciNIP_FromDB != null && parametr_KontrolaPoprawnosciNIP_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola poprawności NIP kontrahenta");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola poprawności NIP kontrahenta");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola dostaw importowych dla kontrahenta "non-UE"'
                        String parametr_zakupyKontrolaCzynnyPodatnikNonUE = "pcmparZakupyKontrolaCzynnyPodatnikNonUE";
                        if (pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikNonUE).length() > 0) {
                            String param_zakupyKontrolaCzynnyPodatnikNonUE_Str = pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikNonUE);
                            String parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB = dataSource.getParameter(ProgramParameter.controlDeliveryForCustomerNonUE, "_pcm");
                            if (parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB == null || parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB.length() == 0
                                    || !parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB.equalsIgnoreCase(param_zakupyKontrolaCzynnyPodatnikNonUE_Str)) {
                                drToStore.put(parametr_zakupyKontrolaCzynnyPodatnikNonUE, param_zakupyKontrolaCzynnyPodatnikNonUE_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB != null && parametr_zakupyKontrolaCzynnyPodatnikNonUE_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola dostaw importowych dla kontrahenta \"non-UE\" ");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola dostaw importowych dla kontrahenta \"non-UE\" ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola dostaw WNT dla kontrahenta "czynny podatnik UE"'
                        String parametr_zakupyKontrolaCzynnyPodatnikUE = "pcmparZakupyKontrolaCzynnyPodatnikUE";
                        if (pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikUE).length() > 0) {
                            String param_zakupyKontrolaCzynnyPodatnikUE_Str = pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikUE);
                            String parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB = dataSource.getParameter(ProgramParameter.controlDeliveryForCustomerTaxPayerUE, "_pcm");
                            if (parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB == null || parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB.length() == 0
                                    || !parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB.equalsIgnoreCase(param_zakupyKontrolaCzynnyPodatnikUE_Str)) {
                                drToStore.put(parametr_zakupyKontrolaCzynnyPodatnikUE, param_zakupyKontrolaCzynnyPodatnikUE_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB != null && parametr_zakupyKontrolaCzynnyPodatnikUE_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru:  Kontrola dostaw WNT dla kontrahenta \"czynny podatnik UE\" ");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr:  Kontrola dostaw WNT dla kontrahenta \"czynny podatnik UE\" ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola dostaw krajowych dla kontrahenta "czynny podatnik VAT"'
                        String parametr_zakupyKontrolaCzynnyPodatnikVat = "pcmparZakupyKontrolaCzynnyPodatnikVat";
                        if (pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikVat).length() > 0) {
                            String param_zakupyKontrolaCzynnyPodatnikVat_Str = pParam.getString(parametr_zakupyKontrolaCzynnyPodatnikVat);
                            String parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB = dataSource.getParameter(ProgramParameter.controlDeliveryForCustomerTaxPayerVat, "_pcm");
                            if (parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB == null || parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB.length() == 0
                                    || !parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB.equalsIgnoreCase(param_zakupyKontrolaCzynnyPodatnikVat_Str)) {
                                drToStore.put(parametr_zakupyKontrolaCzynnyPodatnikVat, param_zakupyKontrolaCzynnyPodatnikVat_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB != null && parametr_zakupyKontrolaCzynnyPodatnikVat_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola dostaw krajowych dla kontrahenta \"czynny podatnik VAT\" ");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola dostaw krajowych dla kontrahenta \"czynny podatnik VAT\" ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola sprzedaży eksportowych dla kontrahenta "non-UE"'
                        String parametr_sprzedazKontrolaCzynnyPodatnikNonUE = "pcmparSprzedazKontrolaCzynnyPodatnikNonUE";
                        if (pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikNonUE).length() > 0) {
                            String param_sprzedazKontrolaCzynnyPodatnikNonUE_Str = pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikNonUE);
                            String parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB = dataSource.getParameter(ProgramParameter.controlSaleForCustomerNonUE, "_pcm");
                            if (parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB == null || parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB.length() == 0
                                    || !parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB.equalsIgnoreCase(param_sprzedazKontrolaCzynnyPodatnikNonUE_Str)) {
                                drToStore.put(parametr_sprzedazKontrolaCzynnyPodatnikNonUE, param_sprzedazKontrolaCzynnyPodatnikNonUE_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB != null && parametr_sprzedazKontrolaCzynnyPodatnikNonUE_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola sprzedaży eksportowych dla kontrahenta \"non-UE\"");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola sprzedaży eksportowych dla kontrahenta \"non-UE\" ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola sprzedaży WDT dla kontrahenta "czynny podatnik UE"'
                        String parametr_sprzedazKontrolaCzynnyPodatnikUE = "pcmparSprzedazKontrolaCzynnyPodatnikUE";
                        if (pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikUE).length() > 0) {
                            String param_sprzedazKontrolaCzynnyPodatnikUE_Str = pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikUE);
                            String parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB = dataSource.getParameter(ProgramParameter.controlSaleForCustomerTaxPayerUE, "_pcm");
                            if (parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB == null || parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB.length() == 0
                                    || !parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB.equalsIgnoreCase(param_sprzedazKontrolaCzynnyPodatnikUE_Str)) {
                                drToStore.put(parametr_sprzedazKontrolaCzynnyPodatnikUE, param_sprzedazKontrolaCzynnyPodatnikUE_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB != null && parametr_sprzedazKontrolaCzynnyPodatnikUE_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola sprzedaży WDT dla kontrahenta \"czynny podatnik UE\"");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola sprzedaży WDT dla kontrahenta \"czynny podatnik UE\" ");
                                }
                            }
                        }
                        // sprawdzam czy jest parametr 'Kontrola sprzedaży krajowej dla kontrahenta "czynny podatnik VAT"'
                        String parametr_sprzedazKontrolaCzynnyPodatnikVat = "pcmparSprzedazKontrolaCzynnyPodatnikVat";
                        if (pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikVat).length() > 0) {
                            String param_sprzedazKontrolaCzynnyPodatnikVat_Str = pParam.getString(parametr_sprzedazKontrolaCzynnyPodatnikVat);
                            String parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB = dataSource.getParameter(ProgramParameter.controlSaleForCustomerTaxPayerVat, "_pcm");
                            if (parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB == null || parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB.length() == 0
                                    || !parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB.equalsIgnoreCase(param_sprzedazKontrolaCzynnyPodatnikVat_Str)) {
                                drToStore.put(parametr_sprzedazKontrolaCzynnyPodatnikVat, param_sprzedazKontrolaCzynnyPodatnikVat_Str);
                                wstawicDaneRaportB2B = true;
                                if (parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB != null && parametr_sprzedazKontrolaCzynnyPodatnikVat_FromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: Kontrola sprzedaży krajowej dla kontrahenta \"czynny podatnik VAT\"");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: Kontrola sprzedaży krajowej dla kontrahenta \"czynny podatnik VAT\"");
                                }
                            }
                        }
                        // sprawdz czy istnieje parametr obsługi kompletów towarów
                        String parKomplety = "pcmparKomplety";
                        // From this entry on, has() guards each read, so a request without the key
                        // leaves the stored value alone.
                        if (pParam.has(parKomplety) && pParam.getString(parKomplety).length() > 0) {
                            // zapis parametrow obslugi kompletów
                            String parametr2Komplety = pParam.getString(parKomplety);
                            String parametr1Komplety = dataSource.getParameter(ProgramParameter.kompletyTowarow, "_pcm");
                            if (parametr1Komplety == null || parametr1Komplety.length() == 0
                                    || !parametr1Komplety.equalsIgnoreCase(parametr2Komplety)) {
                                drToStore.put(parKomplety, parametr2Komplety);
                                wstawicDaneRaportB2B = true;
                                if (parametr1Komplety != null && parametr1Komplety.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja " + "parametru: obsluga kompletow towarow");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: obsluga kompletow towarow");
                                }
                            }
                        }
                        // M-Platform: data ostatniej aktualizacji
                        String mplatformLastUpdate = "mplatformLastUpdate";
                        // The update time and error message are stored under their own service
                        // scope rather than _pcm.
                        if (pParam.has(mplatformLastUpdate) && pParam.getString(mplatformLastUpdate).length() > 0) {
                            String parametr2Mplatform = pParam.getString(mplatformLastUpdate);
                            String parametr1Mplatform = dataSource.getParameter(ProgramParameter.mplatformLastUpdate, "MplatformLoyaltyService");
                            if (parametr1Mplatform == null || parametr1Mplatform.length() == 0
                                    || !parametr1Mplatform.equalsIgnoreCase(parametr2Mplatform)) {
                                drToStore.put(mplatformLastUpdate, parametr2Mplatform);
                                wstawicDaneRaportB2B = true;
                                if (parametr1Mplatform != null && parametr1Mplatform.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja "
                                            + "parametru: czas ostatniego importu M/platform");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: czas ostatniego importu M/platform");
                                }
                            }
                        }
                        // M-Platform: komunikat błędu (pusty = brak błędu)
                        String mplatformLastErrorMsg = "mplatformLastErrorMsg";
                        // Example: stored 'timeout' with incoming '' writes ''; stored null with
                        // incoming '' writes nothing; stored 'timeout' with incoming 'TIMEOUT'
                        // writes nothing, because the comparison ignores case.
                        if (pParam.has(mplatformLastErrorMsg)) {
                            String parametr2MplatformError = pParam.getString(mplatformLastErrorMsg);
                            String parametr1MplatformError = dataSource.getParameter(ProgramParameter.mplatformLastErrorMsg, "MplatformLoyaltyService");
                            if (parametr2MplatformError.length() == 0) {
                                // Komunikat błędu pusty = czyścimy błąd w bazie (tylko jeśli wcześniej coś było)
                                if (parametr1MplatformError != null && parametr1MplatformError.length() > 0) {
                                    drToStore.put(mplatformLastErrorMsg, parametr2MplatformError);
                                    wstawicDaneRaportB2B = true;
                                    reportStatus(status, "[Parametry programu] aktualizacja "
                                            + "parametru: komunikat błedu z serwisem M/platform");
                                }
                            } else if (parametr1MplatformError == null || parametr1MplatformError.length() == 0
                                    || !parametr1MplatformError.equalsIgnoreCase(parametr2MplatformError)) {
                                // Nowy lub zmieniony komunikat błędu
                                drToStore.put(mplatformLastErrorMsg, parametr2MplatformError);
                                wstawicDaneRaportB2B = true;
                                if (parametr1MplatformError != null && parametr1MplatformError.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja "
                                            + "parametru: komunikat błedu serwisu M/platform");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: komunikat błędu serwisu M/platform");
                                }
                            }
                        }
                        // Parametr pcmparPasswordCaseSensitive
                        String parPasswordCaseSensitive = "pcmparPasswordCaseSensitive";
                        if (pParam.has(parPasswordCaseSensitive) && pParam.getString(parPasswordCaseSensitive).length() > 0) {
                            String nowaWartoscCaseSensitive = pParam.getString(parPasswordCaseSensitive);
                            String staraWartoscCaseSensitiveFromDB = dataSource.getParameter(ProgramParameter.PasswordCaseSensitive, "_pcm");
                            if (staraWartoscCaseSensitiveFromDB == null || staraWartoscCaseSensitiveFromDB.length() == 0
                                    || !staraWartoscCaseSensitiveFromDB.equalsIgnoreCase(nowaWartoscCaseSensitive)) {
                                drToStore.put(parPasswordCaseSensitive, nowaWartoscCaseSensitive);
                                wstawicDaneRaportB2B = true;
                                if (staraWartoscCaseSensitiveFromDB != null && staraWartoscCaseSensitiveFromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: CaseSensitive dla hasla");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: CaseSensitive dla hasla");
                                }
                            }
                        }
                        // Parametr pcmparNumerRejestrowyBDO
                        String parNumerRejestrowyBDO = "pcmparNumerRejestrowyBDO";
                        if (pParam.has(parNumerRejestrowyBDO) && pParam.getString(parNumerRejestrowyBDO).length() > 0) {
                            String nowaWartoscBDO = pParam.getString(parNumerRejestrowyBDO);
                            String staraWartoscBDOFromDB = dataSource.getParameter(ProgramParameter.registerNumberBDO, "_pcm");
                            if (staraWartoscBDOFromDB == null || staraWartoscBDOFromDB.length() == 0
                                    || !staraWartoscBDOFromDB.equalsIgnoreCase(nowaWartoscBDO)) {
                                drToStore.put(parNumerRejestrowyBDO, nowaWartoscBDO);
                                wstawicDaneRaportB2B = true;
                                if (staraWartoscBDOFromDB != null && staraWartoscBDOFromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: numer rejestrowy BDO");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: numer rejestrowy BDO");
                                }
                            }
                        }
                        // Parametr pcmparDrukFirmaNumerRejestrowyBDO
                        String parDrukFirmaNumerRejestrowyBDO = "pcmparDrukFirmaNumerRejestrowyBDO";
                        // Unlike the earlier entries, an empty incoming value is accepted and
                        // overwrites a non-empty stored value. A null or empty stored value with
                        // empty input writes nothing. Example: stored 1 with incoming empty writes
                        // empty; stored empty with incoming empty writes nothing.
                        if (pParam.has(parDrukFirmaNumerRejestrowyBDO)) {
                            String nowaWartoscDrukFirmaBDO = pParam.getString(parDrukFirmaNumerRejestrowyBDO);
                            String staraWartoscDrukFirmaBDOFromDB = dataSource.getParameter(ProgramParameter.printRegisterNumberBDO, "_pcm");
                            boolean zapisDoDB = false;
                            if (staraWartoscDrukFirmaBDOFromDB == null && nowaWartoscDrukFirmaBDO.length() > 0) {
                                zapisDoDB = true;
                            } else if (staraWartoscDrukFirmaBDOFromDB != null && staraWartoscDrukFirmaBDOFromDB.length() == 0 && nowaWartoscDrukFirmaBDO.length() > 0) {
                                zapisDoDB = true;
                            } else if (staraWartoscDrukFirmaBDOFromDB != null && !staraWartoscDrukFirmaBDOFromDB.equalsIgnoreCase(nowaWartoscDrukFirmaBDO)) {
                                zapisDoDB = true;
                            }
                            if (zapisDoDB) {
                                drToStore.put(parDrukFirmaNumerRejestrowyBDO, nowaWartoscDrukFirmaBDO);
                                wstawicDaneRaportB2B = true;
                                if (staraWartoscDrukFirmaBDOFromDB != null && staraWartoscDrukFirmaBDOFromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: czy drukować w danych firmy Numer Rejestrowy BDO");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: czy drukować w danych firmy Numer Rejestrowy BDO");
                                }
                            }
                        }
                        // Parametr pcmparSprawdzacUnikalnoscNIP
                        String parSprawdzacUnikalnoscNIP = "pcmparSprawdzacUnikalnoscNIP";
                        // Guarded by has() only, so an empty incoming value is written whenever
                        // the stored value is null or empty, even when both are empty. Example:
                        // stored empty with incoming empty still writes and reports the import
                        // text.
                        if (pParam.has(parSprawdzacUnikalnoscNIP)) {
                            String nowaWartoscParSprawdzacUnikalnoscNIP = pParam.getString(parSprawdzacUnikalnoscNIP);
                            String staraWartoscParSprawdzacUnikalnoscNIPFromDB = dataSource.getParameter(ProgramParameter.checkUniqueTINCustomer, "_pcm");
                            if (staraWartoscParSprawdzacUnikalnoscNIPFromDB == null || staraWartoscParSprawdzacUnikalnoscNIPFromDB.length() == 0
                                    || !staraWartoscParSprawdzacUnikalnoscNIPFromDB.equalsIgnoreCase(nowaWartoscParSprawdzacUnikalnoscNIP)) {
                                drToStore.put(parSprawdzacUnikalnoscNIP, nowaWartoscParSprawdzacUnikalnoscNIP);
                                wstawicDaneRaportB2B = true;
                                if (staraWartoscParSprawdzacUnikalnoscNIPFromDB != null && staraWartoscParSprawdzacUnikalnoscNIPFromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: sprawdzać unikalność NIP");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: sprawdzać unikalność NIP");
                                }
                            }
                        }
                        // sprawdź parametr "Łączenie towarów w artykuły (rozmiarówka)":
                        String parArtykuly = "pcmparArtykuly";
                        // Same rule as the uniqueness entry: the key being present is enough to
                        // start the comparison.
                        if (pParam.has(parArtykuly)) {
                            String nowaWartoscArtykuly = pParam.getString(parArtykuly);
                            String staraWartoscArtykulyFromDB = dataSource.getParameter(ProgramParameter.supportArticle, "_pcm");
                            if (staraWartoscArtykulyFromDB == null || staraWartoscArtykulyFromDB.length() == 0
                                    || !staraWartoscArtykulyFromDB.equalsIgnoreCase(nowaWartoscArtykuly)) {
                                drToStore.put(parArtykuly, nowaWartoscArtykuly);
                                wstawicDaneRaportB2B = true;
                                if (staraWartoscArtykulyFromDB != null && staraWartoscArtykulyFromDB.length() != 0) {
                                    reportStatus(status, "[Parametry programu] aktualizacja parametru: łączenie towarów w artykuły (rozmiarówka)");
                                } else {
                                    reportStatus(status, "[Parametry programu] importuję parametr: łączenie towarów w artykuły (rozmiarówka) ");
                                }
                            }
                        }

                        // Saved in one call, and only when some entry changed; the
                        // program-parameter block above saves even when nothing changed.
                        if (wstawicDaneRaportB2B == true) {
                            // zapis do bazy danych
                            dataSource.saveParameters(drToStore);
                            reportStatus(status, "Import parametrów programu zakończony");
                        }
                    }
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy parametrów pracy programu ", ex);
                }
            }

            // Each station record goes to the repository, and a non-null returned station is added
            // back to the request. The counter also includes stations for which the repository
            // returned null.
            if (importRequest.hasPosStations()) {
                int liczbaStanowiskPos = 0;
                try {
                    reportStatus(status,
                            "[Stanowiska POS] importuję ... ");
                    while (importRequest.hasPosStations() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextPosStation();

                        PosStation stacjaPos = dataSource.importPosStation(item.getRecord());
                        if (stacjaPos != null) {
                            importRequest.addPosStation(stacjaPos);
                        }
                        liczbaStanowiskPos++;
                    }
                    reportStatus(status,
                            "[Stanowiska POS] zaimportowano "
                            + liczbaStanowiskPos);

                    // forwardProgress sends the section total to ExchangeData when one is set. The
                    // status sink gets only text lines here.
                    forwardProgress(ProgressKind.POS_PRINTER_INFO, liczbaStanowiskPos);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie stanowisk POS.", ex);
                }
            }
            // Parametry konfiguracji systemowej
            if (importRequest.hasConfigParams()) {
                // Records are collected first and imported in one call. When a cancel arrives
                // while collecting, nothing is imported, yet the collected count is still
                // reported.
                int liczbaParamKonfig = 0;
                try {
                    reportStatus(status, "[Parametry konfiguracji] importuję ... ");
                    ArrayList<DataRecord> listaParamKonf = new ArrayList<DataRecord>();
                    while (importRequest.hasConfigParams() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextConfigParam();

                        listaParamKonf.add(item.getRecord());

                        liczbaParamKonfig++;
                    }
                    if (dataSource.isCancelled() == false) {
                        // przeslanie pakietu parametrów konfiguracyjnych do importu
                        dataSource.importConfigParams(ColumnMapFactory.create(listaParamKonf));
                    }
                    reportStatus(status, "[Parametry konfiguracji] zaimportowano "
                            + liczbaParamKonfig);

                    forwardProgress(ProgressKind.CONFIG_PARAM, liczbaParamKonfig);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie parametrów konfiguracji ", ex);
                }
            }

            // Obrazki i panele
            if (importRequest.hasImages()) {
                int liczbaObrazkowPaneli = 0;
                try {
                    reportStatus(status, "[Obrazki] importuję ... ");

                    // Images and panels go to the repository in one call together with the status
                    // sink. Removed-image entries in the result are handed back to the request.
                    // When cancelled before the call, the reported count stays 0.
                    if (dataSource.isCancelled() == false) {
                        // przeslanie do importu obrazków oraz paneli
                        ImageResult r = dataSource.importImages(
                                importRequest.getImages(),
                                importRequest.getPanels(),
                                status);
                        if (r.getRemovedImages() != null) {
                            importRequest.setRemovedImages(r.getRemovedImages());
                        }
                        liczbaObrazkowPaneli = r.getCount();
                    }
                    reportStatus(status, "[Obrazki] zaimportowano "
                            + liczbaObrazkowPaneli);
                    forwardProgress(ProgressKind.IMAGES_PANELS, liczbaObrazkowPaneli);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie obrazków ", ex);
                }
            }

            // Poziomy rabatu
            if (importRequest.hasDiscountLevels()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        DataRecord drData = importRequest.getDiscountLevels();
                        String komentarz = "";
                        // ParamPcmDiscountRule only selects the label in the status text; the
                        // whole record is imported either way.
                        if (drData.getBoolean("ParamPcmDiscountRule")) {
                            komentarz = "[Reguły rabatowe systemu lojalnościowego]";
                        } else {
                            komentarz = "[Stałe poziomy rabatu]";
                        }
                        reportStatus(status, "[Poziomy rabatu]" + komentarz + " importuję ... ");

                        dataSource.importDiscountLevels(drData);

                        reportStatus(status, "[Poziomy rabatu]" + komentarz + " import zakończony");
                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie poziomów rabatu ", ex);
                    }
                }
            }

            // Województwa
            if (importRequest.hasProvinces()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        String[] wojewodztwa = importRequest.getProvinces();

                        reportStatus(status, "[Województwa] importuję ... ");
                        dataSource.importProvinces(wojewodztwa);
                        reportStatus(status, "[Województwa] import zakończony");
                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie województw ", ex);
                    }
                }
            }

            // |-------------- Dane dla sklepów wolnocłowych --------|
            if (importRequest.hasDutyFreeData()) {
                int liczbaAirline = 0;
                int liczbaAirport = 0;
                try {
                    reportStatus(status, "[Dane dla sklepów wolnocłowych] importuję ... ");

                    // Only AIRLINE and AIRPORT items are imported and counted; items of any other
                    // type are read and skipped.
                    while (importRequest.hasDutyFreeData() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextDutyFreeItem();
                        switch (item.getItemType()) {
                            case AIRLINE:
                                dataSource.importAirline(item.getRecord());
                                liczbaAirline++;
                                break;
                            case AIRPORT:
                                dataSource.importAirport(item.getRecord());
                                liczbaAirport++;
                                break;
                        }
                    }
                    reportStatus(status, "[Dane dla sklepów wolnocłowych] "
                            + "zaimportowano " + (liczbaAirline + liczbaAirport)
                            + " wykazów");

                    // Airlines and airports are reported as two progress kinds, while the status
                    // line shows their sum.
                    forwardProgress(ProgressKind.AIRLINE, liczbaAirline);
                    forwardProgress(ProgressKind.AIRPORT, liczbaAirport);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie danych dla sklepów wolnocłowych ", ex);
                }
            }

            // | -------- Definicje formatów kodów kreskowych ---------------- |
            if (importRequest.hasBarcodeFormats()) {
                int liczbaFormatiKodowKreskowych = 0;
                try {
                    reportStatus(status,
                            "[Formaty kodów kreskowych] importuję ... ");

                    // Formats are collected into an ArrayValue, copied into a plain array and
                    // imported in one call. The import call runs even when a cancel stopped the
                    // collecting early, with whatever was collected.
                    ArrayValue listaFormatBarcode = new ArrayValue(ColumnType.STRUCT);
                    while (importRequest.hasBarcodeFormats() && !dataSource.isCancelled()) {
                        listaFormatBarcode.add(importRequest.nextBarcodeFormat().getRecord());
                        liczbaFormatiKodowKreskowych++;
                    }
                    DataRecord[] drPack = new DataRecord[listaFormatBarcode.size()];
                    for (int pi = 0; pi < listaFormatBarcode.size(); pi++) {
                        drPack[pi] = (DataRecord) listaFormatBarcode.get(pi);
                    }
                    dataSource.importBarcodeFormats(drPack);
                    reportStatus(status,
                            "[Formaty kodów kreskowych] zaimportowano "
                            + liczbaFormatiKodowKreskowych + " formatów");

                    forwardProgress(ProgressKind.BARCODE_FORMAT,
                            liczbaFormatiKodowKreskowych);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie formatów kodów kreskowych ", ex);
                }

            }

            // | -------- Definicje kategorii ---------------- |
            if (importRequest.hasCategories()) {
                int liczbaKategorii = 0;
                int liczbaSkasowanychKategorii = 0;
                try {
                    reportStatus(status, "[Parametry] importuję ... ");
                    // DELETE_ONE_ITEM items remove the category named by CategoryExtId, and the
                    // others are imported. Status progress counts both per item; the text lines
                    // report imports and deletions separately.
                    while (importRequest.hasCategories() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCategory();
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deleteCategory(item.getRecord().getString("CategoryExtId"));
                            liczbaSkasowanychKategorii++;
                        } else {
                            dataSource.importCategory(item.getRecord());
                            liczbaKategorii++;
                        }
                        if (status != null) status.reportProgress(
                                ProgressKind.COUNT, liczbaKategorii
                                + liczbaSkasowanychKategorii);
                    }
                    reportStatus(status, "[Parametry] zaimportowano "
                            + liczbaKategorii + " parametrow");
                    if (liczbaSkasowanychKategorii > 0) {
                        reportStatus(status, "[Parametry] usunięto "
                                + liczbaSkasowanychKategorii + " parametrow");
                    }
                    forwardProgress(ProgressKind.CATEGORY, liczbaKategorii + liczbaSkasowanychKategorii);

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie parametrow ", ex);
                }
            }

            // -------- Słownik walut ----------
            if (importRequest.hasCurrencies()) {
                int liczbaWalut = 0;
                try {
                    reportStatus(status, "[Waluty] importuję ... ");

                    while (importRequest.hasCurrencies() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCurrency();

                        dataSource.importCurrency(item.getRecord());
                        liczbaWalut++;

                    }
                    reportStatus(status, "[Waluty] zaimportowano " + liczbaWalut
                            + " walut");

                    forwardProgress(ProgressKind.CURRENCY, liczbaWalut);

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie walut ", ex);
                }
            }

            // --------- Słownik kursów walut ------
            if (importRequest.hasCurrencyRates()) {
                int liczbaKursoWalut = 0;
                try {
                    reportStatus(status, "[Kursy walut] importuję ... ");

                    while (importRequest.hasCurrencyRates() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCurrencyRate();
                        dataSource.importCurrencyRate(item.getRecord());
                        liczbaKursoWalut++;
                    }

                    reportStatus(status, "[Kursy walut] zaimportowano "
                            + liczbaKursoWalut + " kursów walut");

                    forwardProgress(ProgressKind.CURRENCY_RATES, liczbaKursoWalut);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie kursów walut ", ex);
                }
            }

            // --------- Kategorie ------
            if (importRequest.hasCustomerCategories()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        RecordArray records = importRequest.getCustomerCategories();

                        // The record count goes into the status line before the single import
                        // call.
                        reportStatus(status, "[Kategorie]" + records.size() + " importuję ... ");
                        dataSource.importCustomerCategories(records);
                        reportStatus(status, "[Kategorie] import zakończony");

                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie kategorii ", ex);
                    }
                }
            }
            // --------- Kraje ------
            if (importRequest.hasCountries()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        RecordArray records = importRequest.getCountries();

                        reportStatus(status, "[Kraje]" + records.size() + " importuję ... ");
                        dataSource.importCountries(records);
                        reportStatus(status, "[Kraje] import zakończony");
                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie krajów ", ex);
                    }
                }
            }

            // -------- Rejestry zgód --------
            if (importRequest.getConsents() != null) {
                // Consents and person types are detected by a null check instead of a has method
                // and are not guarded by the cancel flag. They are reported to the log only, not
                // to the status sink.
                logInfo("[ZGODY] importuję ...");

                dataSource.importConsents(importRequest.getConsents());

                logInfo("[ZGODY] import zakończony");
            }

            // -------- Definicje typów osób fizycznych --------
            if (importRequest.getPersonTypes() != null) {
                logInfo("[Typy osob fizycznych] importuję ...");

                dataSource.importPersonTypes(importRequest.getPersonTypes());

                logInfo("[Typy osob fizycznych] import zakończony");
            }

            // | -------- Formaty kart rabatowych ---------------- |
            if (importRequest.hasCardFormats()) {
                // Deleted card formats are not counted; the total covers imported ones only.
                int liczbaKategCl = 0;
                try {
                    reportStatus(status, "[Formaty kart rabatowych] importuję ... ");
                    while (importRequest.hasCardFormats() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCardFormat();
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deleteCardFormat(item.getRecord().getString("CardFormatExtId"));
                        } else {
                            dataSource.importCardFormat(item.getRecord());
                            liczbaKategCl++;
                        }
                    }
                    reportStatus(status, "[Formaty kart rabatowych] zaimportowano "
                            + liczbaKategCl + " formatów");
                    forwardProgress(ProgressKind.CUSTOMER_FORMAT_CARD, liczbaKategCl);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie formatów kart rabatowych ", ex);
                }
            }

            // kolekcja ExtId zaimportowanych klientów
            ArrayList<String> customerExtId = new ArrayList<String>();

            // | -------- Klienci ---------------- |
            if (importRequest.hasCustomers()) {
                // customerExtId, declared above, collects the ids passed to importCustomer. The
                // cleanup section below receives exactly that list, so synchronized and deleted
                // customers are not in it.
                reportStatus(status, "[Klienci] importuję ...");

                // Card numbers are imported unless fleet loyalty is supported and one of the two
                // fleet systems is enabled in the settings. With no settings object they stay on.
                boolean aktualizacjeNrKartyLojal = true;
                if (MainApplication.isFleetLoyaltySupported()) {
                    if (AppConfig.getSettings() != null) {
                        if (AppConfig.getSettings().isLoyaltySystemEnabled(LoyaltySystem.UTAFLEET_LOYALTY)
                                || AppConfig.getSettings().isLoyaltySystemEnabled(LoyaltySystem.DEFAULTFLEET_LOYALTY)) {
                            // nie chcemy aby nastąpił import nr kart lojalnościowych
                            aktualizacjeNrKartyLojal = false;
                        }
                    }
                }

                int liczbaKontrahentow = 0;
                try {
                    while (importRequest.hasCustomers() && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextCustomer();
                        // CUSTOMER_SYNCH records go to synchronizeCustomer and are not added to
                        // customerExtId.
                        if (item.getChangeKind() == ChangeKind.CUSTOMER_SYNCH) {
                            dataSource.synchronizeCustomer(item.getRecord());
                        } else {
                            DataRecord customer = item.getRecord();

                            // With TylkoStaliKlienci set, a customer is kept only if it is not
                            // deleted and is a retail customer or the central store; any other
                            // such customer is deleted locally. Without the flag the record is
                            // imported even when IsDeleted is true. Example: IsDeleted false with
                            // IsCentralStore true imports it; IsDeleted true deletes it.
                            boolean tylkoStali = false;
                            if (customer.has("TylkoStaliKlienci")
                                    && customer.getBoolean("TylkoStaliKlienci")) {
                                tylkoStali = true;
                            }

                            boolean czyAktywny = true;
                            if (customer.getBoolean("IsDeleted")) {
                                czyAktywny = false;
                            }

                            if (tylkoStali) {

                                boolean czyPrzyporzadkowany = customer
                                        .getBoolean("IsRetailCustomer");

                                boolean czyCentrala = customer
                                        .getBoolean("IsCentralStore");

                                if (czyAktywny && (czyPrzyporzadkowany || czyCentrala)) {
                                    customerExtId.add(customer.getString("CustomerExtId"));
                                    dataSource.importCustomer(customer, aktualizacjeNrKartyLojal, this.firstExchange);
                                } // kontrahent nieaktywny i/lub nieprzyporządkowany
                                else {
                                    dataSource.deleteCustomer(customer.getString("CustomerExtId"));
                                }
                            } else {
                                customerExtId.add(customer.getString("CustomerExtId"));
                                dataSource.importCustomer(customer, aktualizacjeNrKartyLojal, this.firstExchange);
                            }
                        }
                        // Every 100 records, synchronized ones included, the count goes to the
                        // status sink, ExchangeData and the log. The exact final total is sent
                        // after the loop.
                        liczbaKontrahentow++;
                        if (liczbaKontrahentow % 100 == 0) {
                            if (status != null) status.reportProgress(ProgressKind.COUNT, liczbaKontrahentow);
                            forwardProgress(ProgressKind.CUSTOMER, liczbaKontrahentow);
                        }
                        if (liczbaKontrahentow % 100 == 0) {
                            logger.log(Level.INFO, "[Klienci] zaimportowano "
                                    + liczbaKontrahentow + " klientów");
                        }
                    }

                    reportStatus(status, "[Klienci] zaimportowano "
                            + liczbaKontrahentow + " klientów");

                    forwardProgress(ProgressKind.CUSTOMER, liczbaKontrahentow);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie klientów ", ex);
                }
            }
            // |------------------- Operacje na bazie klientów ----------------|
            if (importRequest.isCustomerCleanupRequested()) {
                // Runs only when the request asks for it and the import was not cancelled. The
                // repository gets the ids imported above as the list to keep; with no customer
                // section that list is empty.
                if (dataSource.isCancelled() == false) {
                    try {
                        dataSource.deleteCustomersExcept(customerExtId);
                        reportStatus(status, "Żądanie kasowania bazy klientów ");

                    } catch (ExportException ex) {
                        throw new ExportException(
                                "Błąd przy usuwaniu bazy klientów ", ex);
                    }
                }
            }

            // -------- Konta lojalnościowe --------
            if (importRequest.hasLoyaltyAccounts()) {
                int liczbaKontLojalnosciowych = 0;
                reportStatus(status, "[Konta lojalnościowe] importuję ...");

                // karty do deaktywacji zebrane podczas importu kont
                HashSet deactivatedCardRequest = new HashSet();

                try {

                    // The three existence flags are computed once and passed with every batch.
                    // When accounts exist, only the current-program check runs; otherwise only the
                    // check with true runs. The flag that is not computed stays false.
                    boolean czyIstniejaKontaLojalnosciowe = dataSource.hasLoyaltyAccounts();
                    boolean czyIstniejeAktualnyProgramLojalnosciowy = false;
                    boolean czyIstniejeOdlegleWMiesiacachProgramyLojalnosciowe = false;
                    if (czyIstniejaKontaLojalnosciowe) {
                        czyIstniejeAktualnyProgramLojalnosciowy = dataSource.hasLoyaltyProgram(false);
                    } else {
                        czyIstniejeOdlegleWMiesiacachProgramyLojalnosciowe = dataSource.hasLoyaltyProgram(true);
                    }
                    // lista kont do wstawienia
                    ArrayList<DataRecord> drConts = new ArrayList<DataRecord>();
                    while (importRequest.hasLoyaltyAccounts() && dataSource.isCancelled() == false) {
                        DataRecord drAcc = importRequest.nextLoyaltyAccount().getRecord();
                        drConts.add(drAcc);
                        // wstawiam konta porcjami
                        if (drConts.size() > 29) {
                            // Batches hold 30 records, because the size check fires once the list
                            // exceeds 29. Example: 65 accounts go out as 30, 30 and a final 5
                            // after the loop.
                            dataSource.importLoyaltyAccounts(
                                    drConts,
                                    this.firstExchange,
                                    czyIstniejaKontaLojalnosciowe,
                                    czyIstniejeAktualnyProgramLojalnosciowy,
                                    czyIstniejeOdlegleWMiesiacachProgramyLojalnosciowe,
                                    deactivatedCardRequest);
                            drConts.clear();
                        }

                        liczbaKontLojalnosciowych++;
                        // Progress goes out every 100 accounts and a log line every 500. The 500
                        // check sits inside the 100 check, which works because every multiple of
                        // 500 is also a multiple of 100.
                        if (liczbaKontLojalnosciowych % 100 == 0) {
                            if (status != null) status.reportProgress(ProgressKind.COUNT, liczbaKontLojalnosciowych);
                            forwardProgress(ProgressKind.CUSTOMER, liczbaKontLojalnosciowych);

                            if (liczbaKontLojalnosciowych % 500 == 0) {
                                logger.log(Level.INFO, "[Konta lojalnościowe] zaimportowano "
                                        + liczbaKontLojalnosciowych + " kont");
                            }
                        }
                    }
                    // jeżeli zostały jakieś konta to je też wstaw
                    if (drConts.size() > 0 && dataSource.isCancelled() == false) {
                        // The remainder is skipped after a cancel, so up to 29 collected accounts
                        // are then not imported.
                        dataSource.importLoyaltyAccounts(
                                drConts,
                                this.firstExchange,
                                czyIstniejaKontaLojalnosciowe,
                                czyIstniejeAktualnyProgramLojalnosciowy,
                                czyIstniejeOdlegleWMiesiacachProgramyLojalnosciowe,
                                deactivatedCardRequest);
                    }
                    reportStatus(status, "[Konta lojalnościowe] zaimportowano "
                            + liczbaKontLojalnosciowych + " kont");
                    // The final total is logged whatever the 500-step logging above printed.
                    logger.log(Level.INFO, "[Konta lojalnościowe] zaimportowano "
                            + liczbaKontLojalnosciowych + " kont");

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie kont lojalnościowych ", ex);
                }

                // importLoyaltyAccounts fills deactivatedCardRequest. The deactivation runs
                // outside the try, so its failure is not wrapped with the accounts message and
                // goes straight to the outer handler.
                if (deactivatedCardRequest.size() > 0) {
                    logger.log(Level.INFO, "[Deaktywacja kart] nie powiązanych "
                            + "z kontem i bez identyfikatorów zewnętrznych [ROZPOCZĘCIE]");
                    dataSource.deactivateCards(deactivatedCardRequest);
                    logger.log(Level.INFO, "[Deaktywacja kart] nie powiązanych "
                            + "z kontem i bez identyfikatorów zewnętrznych [ZAKOŃCZENIE]");
                }
            }

            // |------------- Stan zgód ----------|
            int liczbaOtrzymanychZgod = 0;
            // Runs on every import, with no has check and no cancel guard. Pages are fetched with
            // the MaxKontrId and MaxZgId of the previous page as the cursor, starting from 0 and
            // 0. The loop stops on a null response, a response without StanZgodImport, an empty
            // page, or CzyOstatnia equal to 1. Example: pages of 500, 500 and 0 give 1000 and end
            // on the empty page.
            reportStatus(status, "[Stan zgód] importuję ... ");

            ChangeSet changeSetType = importRequest.getConsentChangeSet();
            int wartoscMaxKontrId = 0;
            int wartoscMaxZgId = 0;
            while (true) {
                DataRecord drStanZgod = importRequest.getConsentStatuses(changeSetType,
                        wartoscMaxKontrId, wartoscMaxZgId);
                if (drStanZgod != null
                        && drStanZgod.has("StanZgodImport")) {
                    liczbaOtrzymanychZgod += drStanZgod.getArray(
                            "StanZgodImport").size();
                    if (drStanZgod.getArray("StanZgodImport").size() == 0) {
                        break;
                    }
                    reportStatus(status, "[Stan zgód] importuję ... "
                            + liczbaOtrzymanychZgod);
                    forwardProgress(ProgressKind.CONSENT_STATUS, liczbaOtrzymanychZgod);

                    if (status != null) status.reportProgress(ProgressKind.COUNT, liczbaOtrzymanychZgod);
                    // Each page record is imported as a whole, after the running total has been
                    // reported.
                    dataSource.importConsentStatuses(drStanZgod);
                    logger.log(Level.INFO, "[Import stanów zgód] " + liczbaOtrzymanychZgod);
                } else {
                    break;
                }
                // The cursor for the next request is taken from the page just imported.
                wartoscMaxKontrId = drStanZgod.getInteger("MaxKontrId");
                wartoscMaxZgId = drStanZgod.getInteger("MaxZgId");
                if (drStanZgod.has("CzyOstatnia")
                        && drStanZgod.getInteger("CzyOstatnia").intValue() == 1) {
                    break;
                }
            }

            // | -------- Opisy na dokument ---------------- |
            if (importRequest.hasDocDescriptions()) {
                int liczbaOpisownaDokument = 0;
                try {
                    reportStatus(status, "[Opisy na dokument] importuję ... ");

                    while (importRequest.hasDocDescriptions() && !dataSource.isCancelled()) {
                        DataRecord drDescription = importRequest.nextDocDescription().getRecord();
                        dataSource.importDocDescription(drDescription);
                        liczbaOpisownaDokument++;
                    }
                    reportStatus(status, "[Opisy na dokument] zaimportowano "
                            + liczbaOpisownaDokument + " opisów");

                    forwardProgress(ProgressKind.DOC_DESCRIPTION, liczbaOpisownaDokument);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie opisów na dokument ",
                            ex);
                }
            }

            // | -------- Profile ---------------- |
            if (importRequest.hasProfiles()) {
                int liczbaProfili = 0;
                try {
                    reportStatus(status, "[Profile] importuję ... ");

                    while (importRequest.hasProfiles() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextProfile();
                        dataSource.importProfile(item.getRecord());
                        liczbaProfili++;
                    }
                    reportStatus(status, "[Profile] zaimportowano " + liczbaProfili
                            + " profili");

                    forwardProgress(ProgressKind.PROFILE, liczbaProfili);

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie profili ", ex);
                }
            }

            // | -------- Operatorzy ---------------- |
            if (importRequest.hasOperators()) {
                int liczbaOperatorow = 0;
                try {
                    reportStatus(status, "[Operatorzy] importuję ... ");

                    while (importRequest.hasOperators() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextOperator();
                        // Deletions and imports both count toward the operator total, unlike card
                        // formats.
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deleteOperator(item.getRecord().getString("OperatorExtId"));
                        } else {
                            dataSource.importOperator(item.getRecord());
                        }
                        liczbaOperatorow++;

                    }

                    reportStatus(status, "[Operatorzy] zaimportowano "
                            + liczbaOperatorow + " operatorów");

                    forwardProgress(ProgressKind.OPERATOR, liczbaOperatorow);

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie operatorów ", ex);
                }
            }

            // | -------- Formy płatności ---------------- |
            if (importRequest.hasPaymentForms()) {
                int liczbaFormRozlZap = 0;
                int liczbaSkasowanychFormRozlZap = 0;
                try {
                    reportStatus(status, "[Formy płatności] importuję ... ");
                    while (importRequest.hasPaymentForms() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextPaymentForm();
                        // Deleted payment forms are counted separately, reported in their own
                        // line, and added into the progress total.
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deletePaymentForm(item.getRecord().getString("PaymentFormExtId"));
                            liczbaSkasowanychFormRozlZap++;
                        } else {
                            dataSource.importPaymentForm(item.getRecord());
                            liczbaFormRozlZap++;
                        }
                    }
                    reportStatus(status, "[Formy płatności] zaimportowano "
                            + liczbaFormRozlZap + " form płatności ");

                    if (liczbaSkasowanychFormRozlZap > 0) {
                        reportStatus(status, "[Formy płatności] usunięto "
                                + liczbaSkasowanychFormRozlZap + " form płatności ");
                    }
                    forwardProgress(ProgressKind.PAYMENT_FORM, liczbaFormRozlZap
                            + liczbaSkasowanychFormRozlZap);

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie form płatności ", ex);
                }
            }

            // | -------- Asortymenty towarów ---------------- |
            if (importRequest.hasProductGroups()) {
                int liczbaAsortymentow = 0;
                int liczbaUsunietychAsortymentow = 0;
                try {
                    reportStatus(status, "[Asortymenty] importuję ... ");
                    // Group changes are bracketed by begin and end calls on the repository.
                    // endProductGroupsImport also runs after a cancel, but not when an item
                    // throws.
                    dataSource.beginProductGroupsImport();

                    while (importRequest.hasProductGroups() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextProductGroup();
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deleteProductGroup(item.getRecord().getString("ProductGroupExtId"));
                            liczbaUsunietychAsortymentow++;
                        } else {
                            dataSource.importProductGroup(item.getRecord());
                            liczbaAsortymentow++;
                        }

                    }
                    dataSource.endProductGroupsImport();

                    reportStatus(status, "[Asortymenty] zaimportowano "
                            + liczbaAsortymentow + " asortymentów");

                    forwardProgress(ProgressKind.PRODUCT_GROUP, liczbaAsortymentow);

                    // Deletions appear only in the text line; the progress value counts imported
                    // groups.
                    if (liczbaUsunietychAsortymentow > 0) {
                        reportStatus(status, "[Asortymenty] usunięto "
                                + liczbaUsunietychAsortymentow + " asortymentów");
                    }

                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie asortymentów ", ex);
                }
            }

            // --------------- Profile partii towarów ------------
            if (importRequest.hasLotProfiles()) {
                int liczbaProfiliPartii = 0;
                try {
                    reportStatus(status, "[Profile partii towaru] importuję ... ");
                    ArrayList<DataRecord> drLotProfiles = new ArrayList<DataRecord>();
                    // Whether this section runs is decided by hasLotProfiles, but the loop uses
                    // hasNextLotProfile. The collected profiles are imported in one call, even
                    // when a cancel stopped the collecting.
                    while (importRequest.hasNextLotProfile() &&
                            !dataSource.isCancelled()) {
                        DataRecord drLP = importRequest.nextLotProfile().getRecord();
                        drLotProfiles.add(drLP);
                        liczbaProfiliPartii++;
                    }
                    dataSource.importLotProfiles(drLotProfiles);
                    reportStatus(status, "[Profile partii towaru] zaimportowano "
                            + liczbaProfiliPartii + " profili");

                    forwardProgress(ProgressKind.LOT_PROFILE, liczbaProfiliPartii);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie profili partii towaru", ex);
                }
            }

            // ------------ Reguły rabatowe systemu lojalnościowego ---------------------
            if (importRequest.hasDiscountRules() || importRequest.shouldRemoveObsoleteRules()) {
                // inicjalizacja kolekcji reguł nowych
                ArrayList<String> ruleExtIds = new ArrayList<String>();

                // The section also runs when only removal of obsolete rules is requested;
                // ruleExtIds then stays empty and deleteRulesExcept gets an empty keep list.
                // Otherwise every incoming rule's RuleExtId is kept, so removal spares exactly the
                // rules of this request.
                try {
                    while (importRequest.hasDiscountRules() && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextDiscountRule();
                        DataRecord drRule = item.getRecord();

                        dataSource.importDiscountRule(drRule);
                        ruleExtIds.add(drRule.getString("RuleExtId"));

                    }
                    // The count is of rules received, whatever the repository did with each one.
                    reportStatus(status, "[Reguły rabatowe systemu lojalnościowego] zaimportowano " + ruleExtIds.size() + " reguł.");
                    forwardProgress(ProgressKind.RULE_DISCOUNT_LOYALTY_SYSTEM, ruleExtIds.size());

                    if (importRequest.shouldRemoveObsoleteRules()) {
                        // usunięcie wszystkich reguł systemu lojalnościowego nieobecnych na liście reguł nowych

                        int iloscUsunietych = dataSource.deleteRulesExcept(ruleExtIds);
                        if (iloscUsunietych > 0) {
                            reportStatus(status, "[Reguły rabatowe systemu lojalnościowego] usunięto " + iloscUsunietych + " nieaktualych reguł.");
                        }
                    }
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie reguł rabatowych systemu lojalnościowego ", ex);
                }
            }

            // The restart notice from the program-parameter block is shown here, after the rule
            // sections, through the dispatcher.
            if (this.pendingMessage != null) {
                this.eventDispatcher.showMessage(this.pendingMessage);
            }

            // | -------- Dane sklepu ---------------- |
            if (importRequest.hasShopData()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        reportStatus(status, "[Dane sklepu] importuję ... ");
                        // właściwy import
                        dataSource.importShopData(importRequest.getShopData());
                        reportStatus(status, "Import danych sklepu zakończony");
                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie danych sklepu ", ex);
                    }
                }
            }

            // | -------- Dane firmy ---------------- |
            if (importRequest.hasCompanyData()) {
                if (dataSource.isCancelled() == false) {
                    try {
                        reportStatus(status, "[Dane firmy] importuję ... ");
                        // właściwy import
                        dataSource.importCompanyData(importRequest.getCompanyData());
                        reportStatus(status, "Import danych firmy zakończony");
                    } catch (ExportException ex) {
                        throw new ExportException("Błąd przy imporcie danych firmy ", ex);
                    }
                }
            }

            // | ------ Formaty Numerów Dokumentów ----------------|
            if (importRequest.hasDocNumberFormats()) {
                int liczbaForm = 0;
                try {
                    // wstawiam formaty
                    while (importRequest.hasDocNumberFormats() && !dataSource.isCancelled()) {
                        dataSource.importDocNumberFormat(importRequest.nextDocNumberFormat().getRecord());
                        liczbaForm++;
                    }
                    reportStatus(status, "[Formaty numerów dokumentów] "
                            + "zaimportowano " + liczbaForm + " formatów");

                    forwardProgress(ProgressKind.DOC_NUMBER_FORMAT, liczbaForm);
                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie formatów numerów dokumentów ", ex);
                }
            }

            // | ------ Stawki VAT ----------------|
            if (importRequest.hasVatRates()) {
                // Like configuration parameters, VAT rates are collected and imported in one call,
                // together with the request's options. The call is skipped when a cancel cut the
                // collecting short.
                ArrayList<DataRecord> stawkiVatList = new ArrayList<DataRecord>();
                int liczbaStawekVat = 0;
                try {
                    reportStatus(status,
                            "[Stawki vat] importuję ... ");

                    while (importRequest.hasVatRates() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextVatRate();
                        stawkiVatList.add(item.getRecord());
                        liczbaStawekVat++;
                    }
                    if (dataSource.isCancelled() == false) {
                        dataSource.importVatRates(
                                ColumnMapFactory.create(stawkiVatList),
                                importRequest.getVatRateOptions());
                    }
                    reportStatus(status,
                            "[Stawki Vat] zaimportowano " + liczbaStawekVat
                            + " stawek vat");

                    forwardProgress(ProgressKind.VAT_RATE, liczbaStawekVat);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie stawek vat ", ex);
                }
            }

            // | ------ Rodzaje jednostek miar ----------------|
            if (importRequest.hasUnitNames()) {
                int liczbaJednostek = 0;
                try {

                    reportStatus(status,
                            "[Jednostki miary] importuję ... ");

                    while (importRequest.hasUnitNames() && !dataSource.isCancelled()) {
                        dataSource.importUnitName(importRequest.nextUnitName().getRecord());
                        liczbaJednostek++;
                    }
                    reportStatus(status,
                            "[Jednostki miar] zaimportowano " + liczbaJednostek
                            + " jednostek miar");

                    forwardProgress(ProgressKind.UNIT_NAME, liczbaJednostek);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie jednostek miar ", ex);
                }
            }

            // | ----------- Artykuły -------------------- |
            try {
                // Articles arrive as one record, and a null record skips the section. The added,
                // updated and deleted counts come from the repository result.
                DataRecord drArtykuly = importRequest.getArticles();
                if (drArtykuly != null) {
                    reportStatus(status,
                            "[Artykuły] importuję ... ");

                    ArticleResult articleResult = dataSource.importArticles(drArtykuly);

                    reportStatus(status,
                            "[Artykuły] zaimportowano "
                            + articleResult.getAddedCount()
                            + ", zaaktualizowano "
                            + articleResult.getUpdatedCount()
                            + ", skasowano "
                            + articleResult.getDeletedCount()
                            + " artykułów ");

                }
            } catch (ExportException ex) {
                throw new ExportException("Błąd przy imporcie artykułów ",
                        ex);
            }

            // ---------- Obsługa żądania importu w trybie listy:
            if (importRequest.getExchangeMode() == ExchangeMode.PRODUCT_LIST_EXCHANGE) {
                // komunikat
                reportStatus(status,
                        "Zmiana listy towarów, usuwanie towarów ...");
                // In list mode every local product is deleted before the product loop, so the
                // incoming list becomes the whole product set. This runs without a cancel guard.
                dataSource.deleteAllProducts();
            }

            // | ------------------- Towary ----------------------- |
            int liczbaTowarow = 0;
            // pomiar czasu importu towarów
            Stopwatch stoper = ChangeSetFactory.createStopwatch();
            // Holds the barcode formats that collectBarcodeFormats copies; applyDefaultBarcode
            // matches default barcodes against them.
            ArrayList<MutableDataRecord> listToSaveProductIdentiers = new ArrayList<MutableDataRecord>();
            // Marks that the one-time preparation has run. Later sections pass it to
            // collectBarcodeFormats, which returns at once when it is true.
            boolean zaakceptowanoPoczatekListyTowarow = false;
            // Only the last ProductSaveException is kept. Failing products do not stop the loop,
            // and the message is shown once after it.
            ProductSaveException obecnySproduktProductSaveException = null; // przechwyt wyjątku
            // productPackages is static; clearing it here drops links left from an earlier import
            // before this request fills it again.
            productPackages.clear();
            while (importRequest.hasProducts() && dataSource.isCancelled() == false) {
                if (zaakceptowanoPoczatekListyTowarow == false) {
                    reportStatus(status, "Przygotowanie do importu towarów...");

                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu towarów rozpoczęte");
                    }
                    // On the first product the barcode formats are loaded once, and the stopwatch
                    // is started around the status updates.
                    collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu towarów zakończone");
                    }
                    stoper.start();
                    reportStatus(status, "Import towarów");
                    if (status != null) {
                        status.reportProgress(ProgressKind.COUNT, 0);
                    }
                    zaakceptowanoPoczatekListyTowarow = true;
                    stoper.start();
                }

                ExchangeItem exchangeItem = importRequest.nextProduct();
                DataRecord drProduct = exchangeItem.getRecord();

                switch (exchangeItem.getChangeKind()) {
                    // usunięcie towaru
                    case DELETE_ONE_ITEM:
                        // Deletions go by ProductExtId and count toward the product total like
                        // saves.
                        dataSource.deleteProduct(drProduct
                                .getString("ProductExtId"));
                        break;
                    // aktualizacja towaru
                    case UPDATE:
                        // A default barcode that matches a weighed format is padded before the
                        // save.
                        DataRecord drProductParsed = this.applyDefaultBarcode(
                                listToSaveProductIdentiers, drProduct);
                        try {
                            // The second argument is true for local sessions and false when the
                            // request comes from a remote session.
                            ProductSaveResult productSaveResult = dataSource.saveProduct(
                                    drProductParsed,
                                    !importRequest.isRemoteSession(),
                                    this.firstExchange);

                            // A product the repository could not yet finish as a gastro set is
                            // stored, with its whole exchange item, in the static handlers map
                            // under its ProductExtId. The second pass below retries it, and so do
                            // later imports while it stays pending.
                            if (productSaveResult.isGastroSetPending()) {
                                handlers.put(drProductParsed.getString("ProductExtId"), exchangeItem);
                            }

                            // A pending package link is remembered only when the record names a
                            // PackageExtId. Links are made after all products are saved, which
                            // also covers packages that come later in the list.
                            if (productSaveResult.isPackageLinkPending() && drProductParsed.has("PackageExtId")) {
                                productPackages.put(drProductParsed.getString("ProductExtId"),
                                        drProductParsed.getString("PackageExtId"));
                            }

                            // wynik zapisu trafia do listy kompletów do gastro zależnie od trybu importu
                            if (importRequest.getGastroSetsMode() == ConfirmMode.Tak
                                    || importRequest.getGastroSetsMode() == ConfirmMode.Tak_bez_nowych
                                    && !productSaveResult.isNew()) {
                                // Java binds && tighter than ||. So the save result is kept in
                                // mode Tak for every product and in mode Tak_bez_nowych only for
                                // products that already existed; in other modes nothing is
                                // collected.
                                this.cacheHelper.add(productSaveResult);
                            }
                        } catch (ProductSaveException productSaveException) {
                            // The exception is held, not rethrown, so one bad product does not end
                            // the import.
                            obecnySproduktProductSaveException = productSaveException;
                        }
                        break;
                    case PRODUCT_BARCODE_ADD:
                        // Barcode add and delete items pass the whole record. Items of any other
                        // change kind are only counted.
                        dataSource.addProductBarcode(drProduct);
                        break;
                    case PRODUCT_BARCODE_DELETE:
                        dataSource.deleteProductBarcode(drProduct);
                        break;
                    default:
                        break;
                }
                // The loop condition alone would stop at the next item after a cancel. This check,
                // every 250 products, instead throws ExportAbortedException when no exchange run
                // is in progress, then reports progress.
                ++liczbaTowarow;
                if (liczbaTowarow % 250 == 0) {
                    if (!interruptible && dataSource.isCancelled()) {
                        throw new ExportAbortedException(
                                "Otrzymałem żądanie zakończenia pracy wymiany "
                                + "danych, wczytywanie towarów przerwane");
                    }

                    if (status != null) {
                        status.reportProgress(
                                ProgressKind.COUNT, liczbaTowarow);
                    }
                    forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);
                }
            }
            stoper.stop();
            // The last save error is shown to dispatcher listeners; earlier ones were replaced by
            // later ones.
            if (obecnySproduktProductSaveException != null) {
                if (this.eventDispatcher != null) {
                    this.eventDispatcher.showMessage(obecnySproduktProductSaveException.getMessage());
                }
            }
            //
            // obsługa uzupełnienia tandemów
            //
            int uzupelnioneTandemy = 0;
            // Every remembered pair is linked in map order, and uzupelnioneTandemy counts the
            // pairs passed to the repository.
            for (String idTowaruA : productPackages.keySet()) {
                String idTowaruB = productPackages.get(idTowaruA);

                dataSource.linkProductPackage(idTowaruA, idTowaruB);

                ++uzupelnioneTandemy;
            }

            // zestawy gastro zapisane w drugim przebiegu
            Set<String> listaNiezaimportowachGastroDoUpdateList = new HashSet<String>();
            // ponowny zapis zestawów gastro pominiętych w pierwszym przebiegu
            for (Map.Entry<String, ExchangeItem> gastroEntry : handlers
                    .entrySet()) {
                // The second pass retries the gastro sets in the static map, which may include
                // sets left over from earlier imports. After a cancel, each remaining entry is
                // skipped, but the loop still walks the whole map.
                if (dataSource.isCancelled()) {
                    continue;
                }
                // If no product came in the first pass, the same one-time preparation runs here
                // before the first retry.
                if (zaakceptowanoPoczatekListyTowarow == false) {
                    reportStatus(status, "Przygotowanie do importu pominiętych zestawów gastro...");

                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu pominiętych zestawów gastro rozpoczęte");
                    }
                    collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu pominiętych zestawów gastro zakończone");
                    }
                    stoper.start();
                    reportStatus(status, "Import pominiętych zestawów gastro");
                    if (status != null) {
                        status.reportProgress(ProgressKind.COUNT, 0);
                    }
                    zaakceptowanoPoczatekListyTowarow = true;
                    stoper.start();
                }

                ExchangeItem exchangeItem = gastroEntry.getValue();
                DataRecord drProduct = exchangeItem.getRecord();

                switch (exchangeItem.getChangeKind()) {
                    // usunięcie towaru
                    case DELETE_ONE_ITEM:
                        dataSource.deleteProduct(drProduct
                                .getString("ProductExtId"));
                        break;
                    // aktualizacja towaru
                    case UPDATE:
                        DataRecord drProductParsed = this.applyDefaultBarcode(
                                listToSaveProductIdentiers, drProduct);
                        try {
                            ProductSaveResult productSaveResult = dataSource
                                    .saveProduct(
                                            drProductParsed,
                                            !importRequest.isRemoteSession(),
                                            this.firstExchange);
                            // A set whose save no longer reports pending is noted for removal. It
                            // is removed after the loop, because removing from a HashMap while
                            // iterating its entry set would throw ConcurrentModificationException.
                            if (productSaveResult.isGastroSetPending() == false) {
                                String nrPozycjiNieprzetworzonejWGastro = drProductParsed
                                        .getString("ProductExtId");
                                listaNiezaimportowachGastroDoUpdateList
                                        .add(nrPozycjiNieprzetworzonejWGastro);

                                logger.log(Level.INFO,
                                        "Udało się zapisać pominięty zestaw gastro o ExternalId="
                                        + nrPozycjiNieprzetworzonejWGastro);
                            }
                        } catch (ProductSaveException productSaveException) {
                            // błąd zapisu zestawu jest pomijany
                        }
                        break;
                    case PRODUCT_BARCODE_ADD:
                        dataSource.addProductBarcode(drProduct);
                        break;
                    case PRODUCT_BARCODE_DELETE:
                        dataSource.deleteProductBarcode(drProduct);
                        break;
                    default:
                        break;
                }
                // Retries add to the same product total and use the same 250-item abort and
                // progress check as the first pass.
                ++liczbaTowarow;
                if (liczbaTowarow % 250 == 0) {
                    if (!interruptible && dataSource.isCancelled()) {
                        throw new ExportAbortedException(
                                "Otrzymałem żądanie zakończenia pracy wymiany "
                                + "danych, wczytywanie towarów przerwane");
                    }

                    if (status != null) {
                        status.reportProgress(
                                ProgressKind.COUNT, liczbaTowarow);
                    }
                    forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);
                }
            }

            // usuwam z listy zestawy gastro, które udało się zapisać
            for (String doUsunieciaZHandlersaIdentyfKomplety : listaNiezaimportowachGastroDoUpdateList) {
                // Sets that are still pending, or that failed again, stay in the static map for
                // the next import.
                handlers.remove(doUsunieciaZHandlersaIdentyfKomplety);
            }

            if (active || (uzupelnioneTandemy > 0)) {
                logger.log(Level.INFO, "Uzupelniono tandemow: " + uzupelnioneTandemy);
            }
            if (zaakceptowanoPoczatekListyTowarow) {
                // Elapsed milliseconds are divided by 1000 with integer division, so 2500 ms
                // prints 2 seconds.
                System.out.println("Towary zaimportowane: "
                        + stoper.getElapsed() / 1000L + " sek.");
                // The product count is logged when logging is on or when something was imported.
                if (active || (liczbaTowarow > 0)) {
                    logger.log(Level.INFO, "Zaimportowano towarów: " + liczbaTowarow);
                }
            }
            // The final product total goes to ExchangeData even when nothing was processed, and
            // then it is 0.
            forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);

            // identyfikatory zaimportowanych wzorców receptur
            HashSet<String> ingredientsList = new HashSet<String>();

            // | --------------- Dane receptur --------------------|
            if (importRequest.hasIngredients()) {
                // Loads barcode formats first, unless an earlier product pass already did.
                collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                int liczbaReceptur = 0;
                try {
                    while (importRequest.hasIngredients() && !dataSource.isCancelled()) {
                        try {
                            // The repository adds the ids of imported templates to
                            // ingredientsList, and the removal step below keeps those ids.
                            dataSource.importIngredient(
                                    importRequest.nextIngredient().getRecord(),
                                    ingredientsList);
                            liczbaReceptur++;
                        } catch (IngredientException e) {
                            logInfo(e.getMessage());
                        }
                    }
                    reportStatus(status, "[Wzorce receptur] "
                            + "zaimportowano " + liczbaReceptur
                            + " wzorców receptur.");
                    forwardProgress(ProgressKind.INGREDIENT, liczbaReceptur);
                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie wzorców receptur ", ex);
                }
            }

            // Usuwanie zbędnych wzorców receptur
            if (importRequest.shouldRemoveObsoleteIngredients()) {
                if (dataSource.isCancelled() == false) {
                    int usuniecieReceptur = 0;
                    int liczbReceptur = 0;
                    // Runs only when requested and not cancelled; ingredientsList is empty when
                    // this request carried no ingredients.
                    liczbReceptur = dataSource.deleteIngredientsExcept(ingredientsList);
                    if (liczbReceptur > 0) {
                        reportStatus(status, "[Wzorce receptur] usunięto "
                                + liczbReceptur + " wzorców receptur.");
                    }
                }
            }

            // Wzorce przesunięć
            if (importRequest.hasTransferTemplates()) {
                int liczbaImportowanychWzorcowOperacjiPrzesuniec = 0;
                try {
                    ArrayList<DataRecord> dataRecords = new ArrayList<DataRecord>();

                    // import zawartości
                    while (importRequest.hasTransferTemplates() && (dataSource.isCancelled() == false)) {
                        // Templates are collected and saved in one call, which is skipped when
                        // nothing was collected or the import was cancelled.
                        dataRecords.add(importRequest.nextTransferTemplate().getRecord());
                    }
                    // zapis wszystkich wzorców jednym wywołaniem
                    if (dataRecords.size() > 0 && dataSource.isCancelled() == false) {
                        dataSource.importTransferTemplates(dataRecords);
                    }

                    // podsumowanie importu operacji przesunięć
                    reportStatus(status, "[Wzorce przesunieć] "
                            + "zaimportowano " + liczbaImportowanychWzorcowOperacjiPrzesuniec
                            + " wzorców receptur.");
                    forwardProgress(ProgressKind.INGREDIENT,
                            liczbaImportowanychWzorcowOperacjiPrzesuniec);
                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie wzorców przesunięć ", ex);
                }
            }
            // czyszczę dane po ostatnich operacjach przesunięć
            if (importRequest.shouldClearTransferTemplates()) {
                // Runs whenever requested, with no cancel guard, and reports a positive number of
                // removed entries.
                int usuwnieBledneOperacjePrzesuniec = dataSource.clearTransferTemplates();
                if (usuwnieBledneOperacjePrzesuniec > 0) {
                    reportStatus(status, "[Wzorce receptur] usunięto "
                            + usuwnieBledneOperacjePrzesuniec
                            + " wzorców receptur.");
                }
            }

            // | ----------- Komplety -------------------- |
            if (importRequest.hasProductSets()) {
                // Sets are fetched page by page. Each page is requested with the reference index
                // that importProductSets returned for the previous page, starting from an empty
                // string, until a page has Ostatnia equal to 1. finishProductSetsImport runs once,
                // and only if at least one page had rows. The loop has no cancel guard.
                int liczbaKompletow = 0;
                reportStatus(status, "[Komplety] importuję ... ");

                String idxReferencyjny = "";
                boolean czyImportowalemDane = false;
                while (true) {
                    DataRecord drKomplety = importRequest.getProductSets(idxReferencyjny);
                    RecordArray drRecKompletow = drKomplety.getArray("Komplety");
                    Integer jestOstatni = drKomplety.getInteger("Ostatnia");
                    reportStatus(status, "[Komplety] importuję ... " + liczbaKompletow);
                    idxReferencyjny = dataSource.importProductSets(drRecKompletow);
                    liczbaKompletow += drRecKompletow.size();
                    forwardProgress(ProgressKind.KOMPLETY, liczbaKompletow);

                    if (status != null) status.reportProgress(
                            ProgressKind.COUNT,
                            liczbaKompletow);
                    logger.log(Level.INFO, "[Komplety] " + liczbaKompletow);
                    //
                    if (drRecKompletow.size() > 0) {
                        czyImportowalemDane = true;
                    }
                    //
                    if (jestOstatni == 1) {
                        break;
                    }
                }
                //
                if (czyImportowalemDane) {
                    dataSource.finishProductSetsImport();
                }
            }

            // | --------- Dane harmonogramów cen ---------- |
            if (importRequest.hasPricePlans()) {
                // Only DELETE_ONE_ITEM and UPDATE change anything. Plans of other change kinds are
                // still counted.
                collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                int liczbaPlanowCen = 0;
                try {

                    reportStatus(status,
                            "[Harmonogram Cen] importuję ... ");

                    while (importRequest.hasPricePlans() && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextPricePlan();
                        DataRecord dr = item.getRecord();
                        switch (item.getChangeKind()) {
                            // usunięcie planu cen
                            case DELETE_ONE_ITEM:
                                dataSource.deletePricePlan(dr
                                        .getString("PlanExtId"));
                                break;
                            // aktualizacja planu cen
                            case UPDATE:
                                dataSource.importPricePlan(dr);
                                break;
                            default:
                                break;
                        }
                        liczbaPlanowCen++;
                        if (status != null) status.reportProgress(
                                ProgressKind.COUNT,
                                liczbaPlanowCen);

                    }
                    reportStatus(status, "[Harmonogram Cen] zaimportowano "
                            + liczbaPlanowCen + " harmonogramów.");

                    forwardProgress(ProgressKind.PRICEPLAN_PRODUCTS, liczbaPlanowCen);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie harmonogramu cen ", ex);
                }
            }

            // ------------ Reguły rabatowe systemu lojalnościowego ---------------------
            if (importRequest.hasWebDiscountRules()) {
                // kolekcja identyfikatorów wszystkich wysłanych reguł
                ArrayList<String> ruleExtIds = new ArrayList<String>();

                // The repository returns a result or null for each web rule. Null results and
                // rules not imported are only added to ruleExtIds. Imported rules are counted by
                // type and checked for the cashier-message reason and the incomplete state; the
                // sets built here are saved after the loop.
                try {
                    int liczbaListStandard = 0;
                    int liczbaListPointes = 0;
                    LinkedHashSet<Integer> regulyDoWywalenia = new LinkedHashSet<Integer>();
                    LinkedHashSet<Integer> regulyNieAktywne = new LinkedHashSet<Integer>();
                    ArrayList<String> regulyDoZapisania = new ArrayList<String>();

                    while (importRequest.hasWebDiscountRules()
                            && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextWebDiscountRule();
                        DataRecord drRule = item.getRecord();

                        DiscountRuleResult regulaWlozona = dataSource.importWebDiscountRule(drRule);

                        ruleExtIds.add(drRule.getString("RuleExtId"));

                        // liczenie zapisanych reguł
                        if (regulaWlozona != null) {
                            if (regulaWlozona.isImported()) {
                                // Types accepted by isSupportedType count toward
                                // liczbaListStandard, which is reported below as point rules; the
                                // rest count toward liczbaListPointes, reported as discount rules.
                                // Example: an imported rule of type 14 increments
                                // liczbaListStandard.
                                if (isSupportedType(drRule.getInteger("Type").intValue())) {
                                    liczbaListStandard++;
                                } else {
                                    liczbaListPointes++;
                                }

                                // Only rules whose reason resolves to the cashier-message reason
                                // feed the graphics list. Database ids of active ones go into the
                                // added set, and inactive ones into the removed set.
                                if (DiscountReasonResolver.resolve(regulaWlozona.getReasonCode()) == DiscountReason.Regula_KomunikatDlaKasjera) {
                                    // id z bazy
                                    if (regulaWlozona.isActive() == true) {
                                        regulyDoWywalenia.add(regulaWlozona.getId());
                                    } else {
                                        regulyNieAktywne.add(regulaWlozona.getId());
                                    }
                                }
                                // External ids of rules still in InCompleted_WriteExternalId are
                                // collected and stored as one joined property.
                                if (regulaWlozona.getState() == DiscountRuleState.InCompleted_WriteExternalId) {
                                    regulyDoZapisania.add(regulaWlozona.getExternalId());
                                }
                            }
                        }
                    }
                    //
                    storeJoinedList(regulyDoZapisania);
                    // storeJoinedList above has already overwritten the joined property, even for
                    // an empty list. Here the stored list of rules with incomplete graphics is
                    // merged with the two sets.
                    updateIncompleteImportedGraphics(
                            regulyDoWywalenia,
                            regulyNieAktywne);
                    //
                    if (liczbaListPointes > 0) {
                        reportStatus(status,
                                "[Reguły rabatowe systemu lojalnościowego] zaimportowano " + liczbaListPointes + " reguł.");
                    }
                    if (liczbaListStandard > 0) {
                        reportStatus(status,
                                "[Reguły punktowe systemu lojalnościowego] zaimportowano " + liczbaListStandard + " reguł.");
                    }
                    // Progress counts every rule received, imported or not.
                    forwardProgress(ProgressKind.RULE_WEB_DISCOUNT_LOYALTY_SYSTEM, ruleExtIds.size());

                    // Removal keeps every rule id seen in this request, whether the repository
                    // imported that rule or not.
                    if (importRequest.shouldRemoveObsoleteRules()) {
                        // usunięcie wszystkich reguł systemu lojalnościowego nieobecnych na liście reguł nowych
                        int iloscUsunietych = dataSource.deleteRulesExcept(ruleExtIds);
                        if (iloscUsunietych > 0) {
                            reportStatus(status,
                                    "[Reguły rabatowe systemu lojalnościowego] usunięto " + iloscUsunietych + " nieaktualnych reguł.");
                        }
                    }

                } catch (Exception ex) {
                    // wyślij meldunek
                    this.eventDispatcher.showError(ex.getMessage());
                    // This catch takes any Exception, including the plain Exception from
                    // storeJoinedList and runtime errors. The error text is shown to listeners
                    // before it is wrapped.
                    throw new ExportException("Błąd przy imporcie reguł rabatowych systemu lojalnościowego. \n" + ex.getMessage(), ex);
                }
            }

            // Rule cleanup runs on every import that reaches this point when it is supported,
            // unless settings are missing or disable it. It has no cancel guard.
            if (MainApplication.isRulesCleanupSupported()) {
                if (AppConfig.getSettings() != null) {
                    if (AppConfig.getSettings().isRulesCleanupDisabled()) {
                    } else {
                        // usuwam
                        dataSource.cleanupRules();
                    }
                }
            }

            // | ------------ Reguły punktowe ---------------- |
            if (importRequest.hasPointRules()) {
                // Deletions by RuleExtId and imports are counted separately, and both feed the
                // progress values.
                collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                int liczbaReguPunktowychDodanych = 0;
                int liczbaReguPunktowychSkasowanych = 0;
                try {

                    reportStatus(status, "[Reguły punktowe systemu lojalnościowego] importuję ... ");
                    while (importRequest.hasPointRules() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextPointRule();
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deletePointRule(item.getRecord().getString("RuleExtId"));
                            liczbaReguPunktowychSkasowanych++;
                        } else {
                            dataSource.importPointRule(item.getRecord());
                            liczbaReguPunktowychDodanych++;
                        }
                        if (status != null) {
                            status.reportProgress(
                                    ProgressKind.COUNT, liczbaReguPunktowychDodanych + liczbaReguPunktowychSkasowanych);
                        }
                    }
                    reportStatus(status, "[Reguły punktowe systemu lojalnościowego] "
                            + "zaimportowano " + liczbaReguPunktowychDodanych + " reguł");
                    if (liczbaReguPunktowychSkasowanych > 0) {
                        reportStatus(status, "[Reguły punktowe systemu lojalnościowego] "
                                + "usunięto " + liczbaReguPunktowychSkasowanych + " reguł");
                    }
                    forwardProgress(ProgressKind.RULE_POINTS_LOYALTY_SYSTEM, liczbaReguPunktowychDodanych + liczbaReguPunktowychSkasowanych);
                } catch (ExportException ex) {
                    throw new ExportException("Błąd przy imporcie reguł punktowych sys.lojal.", ex);
                }
            }

            // zakończenie importu po stronie bazy danych
            dataSource.finishImport();

            // zakończenie obsługi żądania importu
            importRequest.finish();

            // finishImport and importRequest.finish run even after a cancel. Only afterwards is
            // the cancel turned into ExportAbortedException, so the repository's end-of-import
            // step comes first.
            if (dataSource.isCancelled()) {
                throw new ExportAbortedException(
                        "Operacja importu została przerwana "
                        + "na żądanie użytkownika");
            }
            if (active) {
                logger.log(Level.INFO, "Koniec importu danych");
            }

        } catch (ExportException ex) {
            // The request is finished here as well, and the error is replaced by an abort when the
            // repository was cancelled.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (status != null) {
                status.report(
                        ReportLevel.ERROR, ex.getMessage());
            }
            importRequest.finish();
            if (dataSource.isCancelled()) {
                throw new ExportAbortedException(
                        "Operacja importu została przerwana "
                        + "na żądanie użytkownika");
            }
            throw ex;
        } catch (MissingFieldException ex) {
            // Missing-field and runtime failures are logged with their cause, then replaced by an
            // ExportException with fixed text and no cause attached.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (status != null) {
                status.report(
                        ReportLevel.ERROR, ex.getMessage());
            }
            importRequest.finish();
            throw new ExportException(" UdrException ");
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (status != null) {
                status.report(
                        ReportLevel.ERROR, ex.getMessage());
            }
            importRequest.finish();
            throw new ExportException(" RuntimeException ");
        } finally {
            // Runs on every exit from the try. It completes the context, releases the status sink,
            // ends the dispatcher import, notifies listeners when gastro results were collected,
            // and tells ExchangeData the import finished.
            if (this.context2 != null) {
                this.context2.complete(false, false);
            }
            if (status != null) {
                status.release();
            }
            this.eventDispatcher.endImport();

            if (this.cacheHelper.hasResults()) {
                this.eventDispatcher.onGastroSetsImported();
            }

            if (this.exchangeData != null) {
                this.exchangeData.onImportFinished();
            }
            // Cleared last, so stop does not flush while these notifications are still running.
            busy.set(false);
        }

    }

    // region [REGION METHODS]
    private void storeJoinedList(ArrayList<String> list) throws Exception {

        // Joins the ids with semicolons and no trailing separator. Example: [A1, B2] becomes
        // A1;B2, and an empty list becomes an empty string, which is still written under the
        // JOINED_VALUES key name.
        String valuesString = "";

        for (int i = 0; i < list.size(); i ++) {
            if (i > 0)
                valuesString += ";";
            valuesString += list.get(i);
        }
        
        try{
            handler.setProperty(SettingKey.JOINED_VALUES.name(), valuesString);
        }
        catch (Throwable ex) {
            // Any failure, checked or not, is rethrown as a plain Exception carrying its message.
            throw new Exception(ex.getMessage(), ex);
        }
    } // storeJoinedList
    
    /**
     * Keeps a semicolon-separated list of rule ids whose graphics were not all imported, stored as
     * a global program parameter. Ids in removedRules are taken out, ids in addedRules are
     * appended when absent, and the result is saved only when it differs from the stored text.
     * Example: stored 5;7, added {9, 5} and removed {7} give 5;9. Failures, such as a non-numeric
     * stored entry, are printed and swallowed.
     */
    private void updateIncompleteImportedGraphics(LinkedHashSet<Integer> addedRules, LinkedHashSet<Integer> removedRules) {
        
        // With both sets empty there is nothing to merge, and the parameter is not even read.
        if ((removedRules.size() == 0) && (addedRules.size() == 0))
            return;
        
        try {
            
            String storedParamValue = dataSource.getParameter(pl.com.galnolix.pos72db.ProgramParameter.incompletedImportedGraphicsForRule, ParameterScope.GLOBAL.toString());
            
            if (storedParamValue == null)
                storedParamValue = "";
            
            ArrayList<Integer> rulesIds = new ArrayList<>();
            if(!storedParamValue.equalsIgnoreCase("")) {
                String[] split = storedParamValue.split(";");
                for(String s : split)
                    rulesIds.add(Integer.valueOf(s));
            }
            
            for(Integer il : removedRules) {
                // rulesIds.remove gets an Integer, so List.remove(Object) runs and removes that
                // value, not the element at that index.
                rulesIds.remove(il);
            }
            
            for(Integer il : addedRules)
                if (!rulesIds.contains(il))
                    rulesIds.add(il);             
            
            String valuesString = "";
            
            for(Integer il : rulesIds) {
                valuesString += il + ";";
            }
            
            // Drops the trailing semicolon that the loop above appends after every id.
            if (valuesString.length() > 0)                    
                valuesString = valuesString.substring(0, valuesString.length()-1);
            
            if (!storedParamValue.equalsIgnoreCase(valuesString)) {
                logInfo("[Reguły systemu PC-Loyalty] Rozpoczęcie zapisu informacji o regułach w których nie zaimportowano wszystkich obrazków. Wartość parametru = [" + valuesString + " ].");
                MutableDataRecord value = new MutableDataRecord();
                value.set("pcLoyaltyIncompletedImportedGraphicsForRule", valuesString);
                dataSource.saveParameters(value);
                logInfo("[Reguły systemu PC-Loyalty] Zakończenie zapisu informacji o regułach w których nie zaimportowano wszystkich obrazków.");
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * True for the six type codes 1, 2, 3, 14, 15 and 17, and false for any other value.
     */
    private boolean isSupportedType(final int type) {
        return type == 1 || type == 2 || type == 3 || type == 15
                || type == 14 || type == 17;
    }
    
    /**
     * Availability is whatever the repository reports.
     */
    @Override
    public boolean isAvailable() throws ExportException {
        return dataSource.isAvailable();
    } // isAvailable
    
    /**
     * Returns an empty iterator when there is no engine or the engine's range is not set.
     * Otherwise the repository searches between the range's lower and upper bounds for the given
     * source record, with null as the third argument.
     */
    @Override
    public DeviceIterator fetchRecords(DocumentId sourceRecord) throws ExportException {
        DeviceIterator result = ColumnMapFactory.fromRecords(new DataRecord[0]);

        if (callback == null)
            return result;

        ExportRange range = callback.getRange();

        if (range.isSet())
            result = dataSource.findRecords(range.getLowerBound(), range.getUpperBound(), null, sourceRecord);
            
        return result;
    }
    
    /**
     * Copies the cached barcode formats into result as new MutableDataRecords. importCashBox
     * carries the caller's 'preparation done' flag, and when it is true nothing happens. The
     * method returns true on every path.
     */
    private boolean collectBarcodeFormats(boolean importCashBox, ArrayList<MutableDataRecord> result) throws ExportException {
        
        if (importCashBox) 
            return true;
        
        // loadCache is called only when the cache is not loaded yet, so repeated preparation calls
        // do not reload it.
        if (!dataSource.isCacheLoaded())
            dataSource.loadCache();
        
        // Formats are copied into result only when the cache is loaded after the load
        // attempt.
        if (dataSource.isCacheLoaded()) {
            DeviceIterator barcodeFormats = dataSource.getBarcodeFormats();
            while (barcodeFormats.hasNext()) {
                MutableDataRecord format = new MutableDataRecord();
                DataRecord row = barcodeFormats.next();
                format.set("BarcodeFormatId", row.getId("BarcodeFormatId"));
                
                // BarcodeFormatIdInt is optional and copied only when present; the remaining
                // fields are copied unconditionally.
                if (row.has("BarcodeFormatIdInt"))
                    format.set("BarcodeFormatIdInt", row.getInteger("BarcodeFormatIdInt"));
                format.set("IsDeleted", row.getBoolean("IsDeleted"));
                format.set("IsReadOnly", row.getBoolean("IsReadOnly"));
                format.set("Name", row.getString("Name"));
                format.set("Prefix", row.getString("Prefix"));
                format.set("NumberLength", row.getInteger("NumberLength"));
                format.set("PluGroupIdentifier", row.getInteger("PluGroupIdentifier"));
                format.set("PriceVerifier", row.getInteger("PriceVerifier"));
                format.set("BarcodeFormatExtId", row.getString("BarcodeFormatExtId"));
                // Dodawanie rozkazów dotyczących interpretacji towarów ważonych
                format.set("WeighedInterpretation", row.getInteger("WeighedInterpretation"));
                format.set("WeighedPrecision", row.getInteger("WeighedPrecision"));
                result.add(format);
            }

            barcodeFormats.close();
        }
        
        return true;
    }
    
    /**
     * Pads a product's default barcode with question marks to 13 characters when it matches a
     * known format, and writes the padded code into the default row of Barcodes. A match needs a
     * length of NumberLength plus 3 and a first two characters equal to the format's Prefix.
     * Example: NumberLength 5, Prefix 27 and barcode 27123456 become 27123456?????. Records
     * without DefaultBarcode come back unchanged.
     */
    private DataRecord applyDefaultBarcode(ArrayList<MutableDataRecord> barcodeFormatsDatabase, DataRecord good) {
        
        if (good.has("DefaultBarcode")) {
            
            String barcode = good.getString("DefaultBarcode");
            
            // A code that already holds a question mark is returned as it is, so running this
            // again on a padded record changes nothing.
            if (barcode.contains("?"))
                return good;
            
            boolean found = false;
            
            for (MutableDataRecord format : barcodeFormatsDatabase) {
                
                // numberLength is NumberLength plus 1, and the test adds 2 more, so the barcode
                // must be NumberLength plus 3 characters long.
                int numberLength = format.getInteger("NumberLength") + 1;
                
                if (barcode.length() == numberLength + 2) {
                
                    // Only the first two characters are compared, so a format whose Prefix is not
                    // exactly two characters long never matches.
                    if (format.getString("Prefix").equals(barcode.substring(0, 2))) {
    
                        // A barcode already 13 or more characters long is not padded, but it still
                        // counts as found.
                        while (barcode.length() < 13)
                            barcode += "?";
                        
                        found = true;
                        
                        break;
                    }
                }
            }
            
            if (found) {
                // The record is cast to MutableDataRecord and updated in place, so this branch
                // expects the caller to pass a mutable record.
                MutableDataRecord goodToUpdate = (MutableDataRecord)good;
                RecordArray barcodesToUpdate = goodToUpdate.getArray("Barcodes");
                ArrayValue newBarcodes = new ArrayValue(ColumnType.STRUCT);
                
                for (int j = 0; j < barcodesToUpdate.size(); j ++) {
                    MutableDataRecord row = (MutableDataRecord)barcodesToUpdate.get(j);

                    // Only rows flagged IsDefault get the padded code; the other rows are placed
                    // unchanged into the new array.
                    if (row.getBoolean("IsDefault"))
                        row.set("Code", barcode);

                    newBarcodes.add(row);
                }
                
                goodToUpdate.set("DefaultBarcode", barcode);
                goodToUpdate.set("Barcodes", newBarcodes);
                
                return goodToUpdate;
            }
        }
        
        return good;
    }
    
    /**
     * Runs the stock-document and lot exports the handler asks for. With no cursor, or with the
     * cancelled flag set, it returns before the try, so the unlock in finally is not reached on
     * that path. ExportException is logged with the current step text and rethrown, and
     * MissingFieldException is wrapped with the method tag.
     */
    @Override
    public void runDataExport(ExportHandler handler) throws ExportException {
        
        // Holds the text of the step in progress, which the error log uses.
        String position = "";
        
        if (context == null || cancelled)
            return;
        
        try {
            
            if (handler.hasStockDocumentsRequest()) {

                DataRecord command = handler.getStockDocumentsRequest();

                // Stock documents are exported only for a time-range request; both timeFrom and
                // timeUntil are read.
                if (command.has("timeFrom")) {

                    position = "Eksport danych o dokumentach magazynowych wg czasu, od: "
                        + ChangeSetFactory.fromDate(command.getDate("timeFrom")).format("yyyyMMdd HHmm")
                        + " do: "
                        + ChangeSetFactory.fromDate(command.getDate("timeUntil")).format("yyyyMMdd HHmm");

                    ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getDate("timeFrom"));
                    ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getDate("timeUntil"));
                    DeviceIterator iter = context.getStockDocuments(timeFrom, timeUntil);
                    exportDocuments(iter, handler, position);
                }
            }
            
            if (handler.hasLotsRequest()) {
                
                // New lots up to the handler's end time are sent first, then lot settlements
                // follow in a loop.
                ChangeSet timeUntil = handler.getLotsTimeUntil();
                
                position = "Eksport danych o nowych partiach towaru.";
                
                sendLotStore(context.getNewLots(timeUntil), handler, position);
                
                // Kolejne żądania rozliczeń partii są eksportowane, dopóki w wyniku zgłaszany jest brakujący dokument
                while (true) {

                    // A request without timeFrom sends nothing, and the loop asks for the next
                    // one. sendLotClear returns the last batch reply, and the loop ends when that
                    // reply lacks BrakujacyDokument. An empty settlement cursor returns an empty
                    // record and so ends the loop at once.
                    DataRecord command = handler.nextLotSettlementsRequest();

                    if (command.has("timeFrom")) {

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getDate("timeFrom"));

                        position = "Eksport danych o rozliczeniach partii towaru wg czasu, od: " + timeFrom + " do: " + timeUntil;

                        if (!sendLotClear(context.getLotSettlements(timeFrom, timeUntil), handler, position).has("BrakujacyDokument"))
                            break;
                    }
                }
            }
            
        }
        catch (ExportException ex) {
            // The failing step text is logged before the exception is rethrown.
            logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, ex);
            throw ex;
        }
            
        catch (MissingFieldException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new ExportException("[TDataExchangeEngine:requestDataExport] " + ex.getMessage(), ex);
        }
        finally  {
            // Odblokowuje wskaźniki nowego zakresu informacji
            if (exchangeData != null)
                exchangeData.unlock();
        }   
            
    } // runDataExport
    
    /**
     * Guarded like runDataExport: without a cursor, or with the cancelled flag set, ExchangeData
     * stays locked. The handler argument is not used.
     */
    @Override
    public void releaseExport(ExportHandler handler) {
        
        if (context == null || cancelled)
            return;        
        
        // Odblokowuje wskaźniki nowego zakresu informacji
        if (exchangeData != null)
            exchangeData.unlock();        
        
    } // releaseExport

    /**
     * Serves the sink's requests in a fixed order: customers, new products, new operators, fiscal
     * report, day data, documents, cashier clearings, daily reports, monitoring, RCP events, then
     * finish. Any Exception is logged with the current step text and wrapped. ExchangeData is
     * unlocked in finally on every exit.
     */
    @Override
    public void handleExportRequest(DocumentSink sink, Integer posNumber) throws ExportException {

        String position = "";
        
        try {
            
            // Eksport danych o klientach
            if (sink.isCustomersRequested()) {

                DataRecord command = sink.getCustomersRequest();

                // Both flags narrow the customer set and appear in the text. Example: both true
                // give 'Eksport danych o [nowych][zmodyfikowanych] kontrahentach:'.
                boolean exportNewCardsOnly = command.getBoolean("CustomerAdded");
                boolean exportChangedCardsOnly = command.getBoolean("CustomerUpdated");

                String fmt = "Eksport danych o %s%s kontrahentach:";
                fmt = String.format(fmt, exportNewCardsOnly ? "[nowych]" : "", exportChangedCardsOnly ? "[zmodyfikowanych]" : "");

                // Passes true as the third argument, while initDatabase uses true, false, false.
                DeviceIterator iter = dataSource.getCustomers(exportNewCardsOnly, exportChangedCardsOnly, true);
                exportCustomers(iter, sink, fmt, null);
            }

            // Eksport danych o indeksach (produktach).
            if (sink.isProductsRequested()) {
                DeviceIterator iter = dataSource.getNewProducts();
                exportNewProducts(iter, sink, null);
            }

            // Eksport danych o operatorach.
            if (sink.isOperatorsRequested()) {
                DeviceIterator iter = dataSource.getNewOperators();
                exportNewOperators(iter, sink);
            }

            // Eksport danych o raportach fiskalnych.
            if (sink.isFiscalReportRequested()) {
                // The request is read and then always refused with an ExportException. That ends
                // the method, so the later sections and sink.finish are skipped.
                sink.getFiscalReportRequest();
                throw new ExportException("[TDataExchangeEngine:requestDataExport] brak dostepu do funkcji saveFiscalReport()");
            }

            // Day data is requested with a null day and sent as one whole cursor.
            if (sink.isDayDataRequested()) {
                String today = null;
                DeviceIterator iter = dataSource.getDayData(today);
                sink.sendDayData(iter);
            }

            // Eksport danych o dokumentach.
            if (sink.isDocumentsRequested()) {

                DataRecord command = sink.getDocumentsRequest();

                // A null type list means all document types, as buildDocumentsMessage reports.
                ArrayList<Integer> documentTypes = extractDocumentTypes(command);

                // The time-range branch and the system-number branch are checked independently, so
                // a command with both keys runs two exports.
                if (command.has("timeFrom")) {

                    // With a customer external id, the documents are filtered by customer card and
                    // id, and isDocumentEligible turns the command into the repository's
                    // eligibility flag.
                    if (command.has("customerExternalId")) {
                        String commandid = command.getString("customerExternalId");
                        position += "Eksport danych o dokumentach wg kodu klienta: " + commandid;

                        position = buildDocumentsMessage(position, documentTypes);

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getDate("timeFrom"));
                        ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getDate("timeUntil"));
                        String customerCard = command.getString("customerCard");
                        String customerExternalId = command.getString("customerExternalId");
                        DeviceIterator iter = dataSource.getDocumentsByCustomer(customerCard, customerExternalId, posNumber, documentTypes, timeFrom, timeUntil,
                                isDocumentEligible(command));
                        exportDocuments(iter, sink, position);

                    }
                    else {
                        position += "Eksport danych o dokumentach wg czasu, od: "
                            + ChangeSetFactory.fromDate(command.getDate("timeFrom")).format("yyyy-MM-dd HH:mm:ss")
                            + " do: "
                            + ChangeSetFactory.fromDate(command.getDate("timeUntil")).format("yyyy-MM-dd HH:mm:ss");

                        position = buildDocumentsMessage(position, documentTypes);

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getDate("timeFrom"));
                        ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getDate("timeUntil"));
                        DeviceIterator iter = dataSource.getDocumentsByTime(posNumber, documentTypes, timeFrom, timeUntil, isDocumentEligible(command));

                        exportDocuments(iter, sink, position);
                    }
                }

                if ( command.has("sysNoFrom")) {

                    // Without a customer card the range is by system number, and a sysNoUntil
                    // below 1 becomes null, meaning no upper end. Example: sysNoFrom 100 with
                    // sysNoUntil 0 exports from 100 with no upper limit.
                    if (!command.has("customerCard")) {

                        Integer sysNoFrom = command.getInteger("sysNoFrom");
                        Integer sysNoUntil = command.getInteger("sysNoUntil");

                        if(sysNoUntil.intValue() < 1)
                            sysNoUntil = null;

                        // The optional last-update bounds stay null when the command lacks them.
                        ChangeSet execFrom = null;
                        if ((command.has("lastUpdateFrom")))
                            execFrom = ChangeSetFactory.getChangeSet(command, "lastUpdateFrom");

                        ChangeSet execUntil = null;
                        if ((command.has("lastUpdateUntil")))
                            execUntil = ChangeSetFactory.getChangeSet(command, "lastUpdateUntil");

                        position = buildDocumentsExportMessage(sysNoFrom, sysNoUntil, execFrom, execUntil, posNumber);

                        position = buildDocumentsMessage(position, documentTypes);

                        // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                        // od którego eksportujemy
                        if (exchangeData != null && sysNoFrom > 0)
                            exchangeData.setFirstDocument(sysNoFrom);

                        DeviceIterator iter = dataSource.getDocumentsBySysNo(posNumber, documentTypes, sysNoFrom, sysNoUntil, execFrom, execUntil);

                        exportDocuments(iter, sink, position);
                    }
                    else {
                        // With a customer card, the system-number export is limited to that
                        // customer, with an empty external-id argument.
                        String customerCard = command.getString("customerCard");
                        Integer sysNoFrom = command.getInteger("sysNoFrom");
                        Integer sysNoUntil = command.getInteger("sysNoUntil");

                        // The range bounds are also printed to standard output.
                        System.out.println("Od numeru: " + sysNoFrom);
                        System.out.println("Do numeru: " + sysNoUntil);

                        position += "Eksport danych o dokumentach wg numeru systemowego, od: " + sysNoFrom.toString() + " i kodu klienta: " + customerCard;

                        position = buildDocumentsMessage(position, documentTypes);

                        DeviceIterator iter = dataSource.getCustomerDocumentsBySysNo(customerCard, "", posNumber, documentTypes, sysNoFrom, sysNoUntil);

                        exportDocuments(iter, sink, position);
                    }
                }
            }

            if (sink.isCashierClearingsRequested() || sink.isCashCollectionsRequested()) {

                // Cashier clearings and cash collections both use the clearings request, so either
                // flag triggers one export.
                position = "" + "Eksport danych o rozliczeniu zmian i odbiorach wg ";
                DataRecord command = sink.getCashierClearingsRequest();

                // Parametry nieobecne w poleceniu pozostają nullem
                Integer sysNoFrom = command.has("CcSysNoFrom") ? command.getInteger("CcSysNoFrom") : null;
                Integer sysNoUntil = command.has("CcSysNoUntil") ? command.getInteger("CcSysNoUntil") : null;
                ChangeSet timeFrom = command.has("CcTimeFrom") ? ChangeSetFactory.fromDate(command
                    .getDate("CcTimeFrom")) : null;
                ChangeSet timeUntil = command.has("CcTimeUntil") ? ChangeSetFactory.fromDate(command
                    .getDate("CcTimeUntil")) : null;

                // At least one of the four bounds is required; a request with none ends the whole
                // method with an ExportException.
                if ((sysNoFrom == null) && (sysNoUntil == null) && (timeFrom == null) && (timeUntil == null))
                    throw new ExportException("Nie podano żadnego parametru wywołania eksportu dokumentów rozliczenia zmiany kasjera");

                DeviceIterator iter = dataSource.getCashierClearings(sysNoFrom, sysNoUntil, timeFrom, timeUntil);

                // Only the bounds that are present add their own clause to the step text.
                if (sysNoFrom != null)
                    position += ", numeru ccid od: " + sysNoFrom;
                if (sysNoUntil != null)
                    position += ", numeru ccid do: " + sysNoUntil;
                if (timeFrom != null)
                    position += ", czasu modyfikacji od: " + timeFrom.format("dd.MM.yyyy HH:mm:ss.SSS");
                if (timeUntil != null)
                    position += ", numeru modyfikacji do: " + timeUntil.format("dd.MM.yyyy HH:mm:ss.SSS");

                // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                // od którego eksportujemy
                if (exchangeData != null && sysNoFrom != null && sysNoFrom > 0)
                    exchangeData.setFirstCashierClearing(sysNoFrom);

                exportCashierClearings(iter, sink, position);
            }

            if (sink.isDailyReportsRequested()) {

                position = "";

                DataRecord command = sink.getDailyReportsRequest();

                DeviceIterator iter = null;

                // With ReportDateStart the reports are chosen by date, and the stop date is
                // optional. Otherwise FrDailySysNoFrom and FrDailySysNoUntil are read as numbers,
                // and a positive start is passed to ExchangeData.
                if (command.has("ReportDateStart") == true) {
                    ChangeSet startExportAt = ChangeSetFactory.getChangeSet(command, "ReportDateStart");
                    ChangeSet stopExportAt;
                    stopExportAt = null;

                    if (command.has("ReportDateStop"))
                        stopExportAt = ChangeSetFactory.getChangeSet(command, "ReportDateStop");

                    // A null stop date leaves the upper end open, and the text then says 'teraz'.
                    iter = dataSource.getDailyReportsByDate(posNumber, startExportAt, stopExportAt);

                    StringBuilder pos = new StringBuilder();

                    pos.append("Eksport raportów dobowych  wg daty ReportDate, od ");
                    pos.append(startExportAt.format("dd.MM.yyyy HH:mm:ss.SSS"));
                    pos.append(" do ");
                    pos.append(stopExportAt != null ? stopExportAt.format("dd.MM.yyyy HH:mm:ss.SSS") : " teraz");
                    if (posNumber != null)
                        pos.append(" dla drukarki o identyfikatorze " + posNumber.toString());

                    position = pos.toString();
                }
                else {
                    Integer startExportAt = command.getInteger("FrDailySysNoFrom");
                    Integer stopExportAt = command.getInteger("FrDailySysNoUntil");

                    iter = dataSource.getDailyReportsByNumber(posNumber, startExportAt, stopExportAt);

                    position += (posNumber == null) ? "Eksport raportów dobowych  wg numeru FiscalReportId , od: " + startExportAt :
                                                      "Eksport raportów dobowych  wg numeru FiscalReportId , od: " + startExportAt +
                                                          " dla drukarki o identyfikatorze " + posNumber.toString();
                    // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                    // od którego eksportujemy
                    if (exchangeData != null && startExportAt > 0)
                        exchangeData.setFirstDailyReport(startExportAt);
                }

                int numberOfExportedItems = 0;
                Stopwatch exportTime = ChangeSetFactory.createStopwatch();
                exportTime.start();

                try {
                    // Each listed report is loaded in full by its frid id and sent. It is updated
                    // locally only when the reply sets FiscalReportComplete to true. The iterator
                    // is closed in finally, even when a send fails.
                    while (iter.hasNext()) {
                        DataRecord row = iter.next();
                        DocumentId id = row.getId("frid");
                        DataRecord fixRecord = dataSource.getDailyReport(id);
                        DataRecord update = sink.sendDailyReport(fixRecord);
                        if (update != null && update.getBoolean("FiscalReportComplete") == true)
                            dataSource.updateDailyReport(id, update);
                        forwardEvent(ExportStep.FiscalReport);
                        numberOfExportedItems++;
                    }
                }
                finally {
                    iter.close();
                }

                exportTime.stop();

                if (numberOfExportedItems > 0) {
                    String exportTimeMessage = "Wyeksportowano raportów dobowych: " +
                                numberOfExportedItems +
                                " w czasie " +
                                formatDuration(exportTime.getElapsed()) +
                                " sek." +
                                formatAverageDuration(exportTime.getElapsed(), numberOfExportedItems);

                    logger.log(Level.INFO, position + " " + exportTimeMessage);
                }

            }

            // Monitoring is exported in three steps: type definitions, then events, then numeric
            // and text value changes. The event step fills modifications with local-to-remote
            // operation ids, which the value steps use. Any failure here is only logged, so the
            // later sections and sink.finish still run.
            if (sink.isMonitoringRequested()) {

                try {

                    position = "Eksport definicji typów monitoringu: LogTypeDef";
                    DeviceIterator iter = dataSource.getLogTypeDefs(true);
                    exportMonitoring(iter, sink, 1, null);

                    position = "Eksport zdarzeń monitoringu: LogOperation";

                    HashMap modifications = new HashMap<>();
                    iter = dataSource.getLogOperations(true, true);
                    exportMonitoring(iter, sink, 2, modifications);

                    // Two cursors come back: index 0 is sent as numeric changes and index 1 as
                    // text changes, as the step texts say.
                    DeviceIterator[] iters = dataSource.getLogValueChanges(true);

                    position = "Eksport zdarzeń monitoringu: LogValChangeNum";

                    exportMonitoring(iters[0], sink, 3, modifications);

                    position = "Eksport zdarzeń monitoringu: LogValChangeTxt";
                    exportMonitoring(iters[1], sink, 3, modifications);

                    position = "";

                }
                catch (Throwable ex) {
                    logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, ex);
                }
            }

            if (sink.isRcpEventsRequested()) {

                position = "";

                DataRecord command = sink.getRcpEventsRequest();

                DeviceIterator iter = null;

                // RCP events need RcpDateStart. Without it, iter stays null, nothing is sent and
                // no timing is logged.
                if (command.has("RcpDateStart") == true) {
                    ChangeSet startExportAt = ChangeSetFactory.getChangeSet(command, "RcpDateStart");

                    // Zwraca obiekt DeviceIterator
                    iter = dataSource.getRcpEvents(posNumber, startExportAt);

                    StringBuilder pos = new StringBuilder();

                    pos.append("Eksport zdarzeń RCP  wg czasu od ");
                    pos.append(startExportAt.format("dd.MM.yyyy HH:mm:ss.SSS"));
                    if (posNumber != null)
                        pos.append(" dla drukarki o identyfikatorze " + posNumber.toString());

                    position = pos.toString();
                }

                int numberOfExportedItems = 0;
                Stopwatch exportTime = ChangeSetFactory.createStopwatch();
                exportTime.start();

                if (iter != null) {

                    try {
                        while (iter.hasNext()) {
                            DataRecord row = iter.next();

                            // The outgoing event is rebuilt field by field, and EventId is
                            // narrowed from long to int through ColumnMapFactory.toInt.
                            MutableDataRecord sourceEvent = new MutableDataRecord();
                            sourceEvent.set("PosId", row.getInteger("PosNumber"));
                            sourceEvent.set("EventId", Integer.valueOf(ColumnMapFactory.toInt(row.getLong("EventId"))));
                            sourceEvent.set("EventTime", row.getDate("EventTime"));
                            sourceEvent.set("OperatorExtId", row.getString("OperatorExtId"));
                            sourceEvent.set("Type", row.getInteger("Type"));
                            sourceEvent.set("OpenDrawer", row.getInteger("OpenDrawer"));
                            sourceEvent.set("LastUpdate", row.getDate("LastUpdate"));

                            DataRecord documentEvent = sink.sendRcpEvent(sourceEvent);

                            // A reply carrying ExtDokId is written back, keyed by the row's PosId
                            // and EventId; the outgoing event used PosNumber as its PosId.
                            if (documentEvent != null && documentEvent.has("ExtDokId")) {
                                MutableDataRecord update = new MutableDataRecord();
                                update.set("PosId", Integer.valueOf(ColumnMapFactory.toInt(row.getInteger("PosId"))));
                                update.set("EventId", Integer.valueOf(ColumnMapFactory.toInt(row.getLong("EventId"))));
                                update.set("ExtDokId", documentEvent.getString("ExtDokId"));

                                dataSource.updateRcpEvent(update);
                            }
                            forwardEvent(ExportStep.RcpEvent);
                            numberOfExportedItems++;

                        }
                    }
                    finally {
                        iter.close();
                    }
                }


                exportTime.stop();

                if (numberOfExportedItems > 0) {
                    String exportTimeMessage = "Wyeksportowano zdarzeń RCP: " +
                                numberOfExportedItems +
                                " w czasie " +
                                formatDuration(exportTime.getElapsed()) +
                                " sek." +
                                formatAverageDuration(exportTime.getElapsed(), numberOfExportedItems);

                    logger.log(Level.INFO, position + " " + exportTimeMessage);
                }
            }

            // finish is reached only when every section before it finished without an exception.
            sink.finish();

        }
        catch (Exception e) {
            // Every Exception, checked or runtime, is logged with the step text and wrapped with
            // the method tag.
            logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, e);
            throw new ExportException("[TDataExchangeEngine:requestDataExport] " + e.getMessage(), e);
        }
        finally  {
            // Odblokowuje wskaźniki nowego zakresu informacji
            if (exchangeData != null)
                exchangeData.unlock();
        }
        
    } // handleExportRequest

    // endregion
    

    @Override
    public void initDatabase(DocumentSink documentSink) throws ExportException {
        // Sends local dictionaries and master records to the sink in order: units, VAT rates,
        // product groups and their tree, currencies, payment forms, barcode formats, discount
        // levels, card formats, operators, customers and products, then commits. For dictionaries,
        // the sink returns an ExternalId that is written back under the local id. step stays
        // empty, so the error log names no step. ExchangeData is released in finally.
        String step = "";
        try {
            if (progress != null) {
                progress.reportStatus("Inicjacja jednostek miary");
            }
            // Each unit goes out on its own, and the returned ExternalId is stored against the
            // returned UnitNameId.
            DeviceIterator deviceCursor = dataSource.getUnitNames();
            while (deviceCursor.hasNext()) {
                DataRecord unitName = documentSink.initUnitName(deviceCursor.next());
                Integer rid = unitName.getInteger("UnitNameId");
                String extId = unitName.getString("ExternalId");
                dataSource.setUnitNameExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.reportStatus("Inicjacja stawek vat");
            }
            deviceCursor = dataSource.getVatRates();
            while (deviceCursor.hasNext()) {
                DataRecord vatRate = documentSink.initVatRate(deviceCursor.next());
                Integer rid = vatRate.getInteger("VatRateId");
                String extId = vatRate.getString("ExternalId");
                dataSource.setVatRateExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.reportStatus("Inicjacja asortyment\u00f3w");
            }
            int idx = 0;
            deviceCursor = dataSource.getProductGroups();
            while (deviceCursor.hasNext()) {
                DataRecord productGroup = documentSink.initProductGroup(deviceCursor.next());
                Integer rid = productGroup.getInteger("GroupId");
                String extId = productGroup.getString("ExternalId");
                dataSource.setProductGroupExternalId(rid, extId);

                idx++;
                // Progress is reported every 50 groups, and the counter is reset to 0 when the
                // group step ends.
                if (idx % 50 == 0) {
                    if (progress != null) {
                        progress.reportProgress(ProgressKind.COUNT, idx);
                    }
                }
            }
            deviceCursor.close();

            if (progress != null) {
                progress.reportProgress(ProgressKind.COUNT, 0);
            }

            if (progress != null) {
                progress.reportStatus("Inicjacja drzewa asortyment\u00f3w");
            }
            int n = 0;

            // the group tree is sent in batches of about 100 entries
            ArrayValue filterItems = new ArrayValue(ColumnType.STRUCT);
            deviceCursor = dataSource.getProductGroupTree();
            while (deviceCursor.hasNext()) {
                DataRecord productGroupTree = deviceCursor.next();

                // A batch is sent before the current entry is added once it holds more than 100
                // entries, so full batches carry 101. Example: 250 valid pairs go out as 101, 101
                // and a final 48.
                if (filterItems.size() > 100) {
                    MutableDataRecord pgItemsRequest = new MutableDataRecord();
                    pgItemsRequest.putArray("ProductGroupTree", filterItems);

                    documentSink.initProductGroupTree(pgItemsRequest);
                    filterItems = new ArrayValue(ColumnType.STRUCT);

                    if (progress != null) {
                        progress.reportProgress(ProgressKind.COUNT, n);
                    }
                }

                MutableDataRecord filterItem = new MutableDataRecord();
                // Pairs with a null or empty GroupExtId or ChildGroupExtId are left out of the
                // tree, but they are still counted in n.
                if (productGroupTree.getValue("GroupExtId") == null || productGroupTree.getValue("ChildGroupExtId") == null) {
                } else {
                    String groupExtId = productGroupTree.getString("GroupExtId");
                    String childgroupExtId = productGroupTree.getString("ChildGroupExtId");
                    if (groupExtId.length() > 0 && childgroupExtId.length() > 0) {
                        filterItem.putString("GroupExtId", productGroupTree.getString("GroupExtId"));
                        filterItem.putString("ChildGroupExtId", productGroupTree.getString("ChildGroupExtId"));
                        filterItems.add(filterItem);
                    }
                }

                n++;
            }

            deviceCursor.close();

            if (filterItems.size() > 0) {
                MutableDataRecord pgItemsRequest = new MutableDataRecord();
                pgItemsRequest.putArray("ProductGroupTree", filterItems);

                documentSink.initProductGroupTree(pgItemsRequest);
            }

            if (progress != null) {
                progress.reportProgress(ProgressKind.COUNT, 0);
            }

            if (progress != null) {
                progress.reportStatus("Inicjacja walut");
            }
            deviceCursor = dataSource.getCurrencies();
            while (deviceCursor.hasNext()) {
                DataRecord currency = documentSink.initCurrency(deviceCursor.next());
                Integer rid = currency.getInteger("CurrencyId");
                String extId = currency.getString("ExternalId");
                dataSource.setCurrencyExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.reportStatus("Inicjacja form p\u0142atno\u015bci");
            }
            // Payment forms go out as one PaymentFormTab request, and the reply's table gives the
            // PaymentFormId and ExternalId pairs to store.
            deviceCursor = dataSource.getPaymentForms();
            ArrayValue paymentFormRequests = new ArrayValue(ColumnType.STRUCT);
            while (deviceCursor.hasNext()) {
                DataRecord paymentFormRequest = deviceCursor.next();
                paymentFormRequests.add(paymentFormRequest);
            }
            deviceCursor.close();
            MutableDataRecord requestTab = new MutableDataRecord();
            requestTab.putArray("PaymentFormTab", paymentFormRequests);
            DataRecord requestDb2Api = documentSink.initPaymentForms(requestTab);
            RecordArray reqTab = requestDb2Api.getArray("PaymentFormTab");
            for (int formIdx = 0; formIdx < reqTab.size(); ++formIdx) {
                DataRecord paymentFormResult = (DataRecord) reqTab.get(formIdx);
                Integer rid = paymentFormResult.getInteger("PaymentFormId");
                String extId = paymentFormResult.getString("ExternalId");
                dataSource.setPaymentFormExternalId(rid, extId);
            }
            if (progress != null) {
                progress.reportStatus("Inicjacja format\u00f3w kod\u00f3w wa\u017conych");
            }
            deviceCursor = dataSource.getBarcodeFormats();

            while (deviceCursor.hasNext()) {
                DataRecord barcodeFormat = documentSink.initBarcodeFormat(deviceCursor.next());
                Integer rid = barcodeFormat.getInteger("BarcodeFormatId");
                String extId = barcodeFormat.getString("ExternalId");
                dataSource.setBarcodeFormatExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.reportStatus("Inicjacja poziom\u00f3w rabatowych");
            }
            // Discount levels are sent in one call, and nothing is written back for them.
            RecordArray ptItems = dataSource.getDiscountLevels();
            documentSink.initDiscountLevels(ptItems);

            if (progress != null) {
                progress.reportStatus("Inicjacja format\u00f3w kart rabatowych");
            }
            RecordArray rabatCards = dataSource.getCardFormats();
            for (int i = 0; i < rabatCards.size(); ++i) {
                // Card formats differ from the other dictionaries: the local id is read from the
                // local record, and only CardFormatExtId comes from the reply.
                DataRecord dbCardInfo = (DataRecord) rabatCards.get(i);
                DataRecord dbCardInfoExtId = documentSink.initCardFormat(dbCardInfo);

                Integer rid = dbCardInfo.getInteger("CardFormatId");
                String extId = dbCardInfoExtId.getString("CardFormatExtId");
                dataSource.setCardFormatExternalId(rid, extId);

            }

            if (progress != null) {
                progress.reportStatus("Inicjacja operator\u00f3w");
            }
            // Operators from getOperators(false) go through the same path as the new-operator
            // export, without progress reports.
            deviceCursor = dataSource.getOperators(false);
            exportNewOperators(deviceCursor, documentSink);

            if (progress != null) {
                progress.reportStatus("Inicjacja kontrahent\u00f3w");
                progress.reportProgress(ProgressKind.COUNT, 0);
            }

            // Customers and products are exported with this run's progress monitor, so they report
            // counts every 100 records.
            deviceCursor = dataSource.getCustomers(true, false, false);
            exportCustomers(deviceCursor, documentSink, "Inicjacja kontrahentow", progress);

            if (progress != null) {
                progress.reportStatus("Inicjacja towar\u00f3w");
                progress.reportProgress(ProgressKind.COUNT, 0);
            }

            deviceCursor = dataSource.getProducts();
            exportNewProducts(deviceCursor, documentSink, progress);

            // commit runs only after every step above has succeeded.
            documentSink.commit();
        } catch (Throwable e) {
            // Any Throwable is logged and wrapped with the method tag.
            logger.log(Level.SEVERE, "Nie mo\u017cna wykona\u0107 polecenia : " + step, e);
            throw new ExportException("[TDataExchangeEngine:requestInitDb] " + e.getMessage(), e);
        } finally {
            if (exchangeData != null) {
                exchangeData.release();
            }
        }
    }

    /**
     * Sends each document from the cursor through the part-by-part export below with stored-part
     * checks on, and adds up the returned counts. The handler is committed once the cursor is
     * exhausted, and the cursor is closed in finally. A failure skips the commit.
     */
    private void exportDocuments(DeviceIterator cursor, ExportHandler documentSink, String taskName) throws ExportException {
        int docNo = 0;

        Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
        stopwatch.start();

        try {
            while (cursor.hasNext()) {
                docNo += exportDocuments(cursor.next(), documentSink, true);
            }

            if (cursor.hasNext() == false) {
                documentSink.commit();
            }
        } finally {
            cursor.close();
        }

        stopwatch.stop();

        if (docNo > 0) {
            logger.log(Level.INFO, taskName + " Wyeksportowano dokument\u00f3w magazynowych: " + docNo + " w czasie "
                    + formatDuration(stopwatch.getElapsed())
                    + " sek." + formatAverageDuration(stopwatch.getElapsed(), docNo));
        }
    }


  /**
   * Wykonanie eksportu dokumentów
   * 
   * @param doc - dokument do eksportu
   * @return Liczba wyeksportowanych dokumentów.
   * @throws ExportException gdy eksport dokumentu się nie powiedzie.
   */
  private int exportDocuments(DataRecord doc, ExportHandler importer, boolean validateId) throws ExportException {
    int result = 0;
    DocumentId docId = null;
    boolean isLast = true;
    int lastNumber = -2;
    String info = "";
    // The shared ChangeSetFactory instance is reset at the start of every document.
    ChangeSetFactory.getInstance().reset();

    try {
      docId = doc.getId("Docid");
      // With validateId the last exported part is read from the cursor. Otherwise lastNumber keeps
      // -2 and the export starts at part 0.
      if (validateId) {
        lastNumber = context.getLastExportedPart(docId);
      }

      // A document that already has an external id, and whose cursor value is -1, is not sent
      // again. If IsPending is 4, the handler gets a pending notice with the external id (skipped
      // for type 13), and the pending state is reset to 0. Both paths return 0.
      if (doc.has("ExternalId") && doc.getString("ExternalId") != null && doc.getString("ExternalId").length() > 0 && lastNumber == -1) {
        if (doc.has("IsPending") && doc.getInteger("IsPending").intValue() == 4) {
          if (doc.getInteger("type").intValue() != 13) {
            MutableDataRecord bdidoc = new MutableDataRecord();
            bdidoc.put("DocId", doc.getString("ExternalId"));
            importer.sendPendingDocument(bdidoc);
          }
          context.setPendingState(docId, 0);
        }
        return 0;
      }

      // -2 means no part has been exported yet; otherwise continue after the last exported part
      if (lastNumber == -2) {
        lastNumber = 0;
      } else {
        // Example: a stored value of 2 resumes at part 3.
        lastNumber = lastNumber + 1;
      }

      DataRecord importedDocument = null;
      // isLast is reset so that each part loop below runs at least once.
      isLast = false;
      DataRecord document = null;

      // Each case sends the document in parts. The flow is the same in each, and only the handler
      // method and a few details differ. A type without a case sends nothing and returns 0.
      switch (doc.getInteger("Type").intValue()) {
      case 1001:

        while (!isLast) {
          // Part lastNumber is read with false as the third argument. An Abort reply stops the
          // loop before the apply and the progress store, so the next run sends this part again.
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1001(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          // The remote id in the log comes from the reply's docid, or from the part's own docid
          // when the reply has none.
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          // Only part 0 is logged, so a resumed export logs nothing.
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }

          // A part counts as the last one unless it carries LastPart set to false, so a part
          // without LastPart ends the loop.
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          // The reply is applied to the cursor for every part, before the progress is stored.
          DocumentApplier.apply(context, docId, importedDocument);

          // For this type, the first part stores the external id together with a ChangeSet built
          // from the reply's Zmiana, when present, through assignExternalId.
          if (lastNumber == 0) {
            ChangeSet changeSet = null;
            if (importedDocument.has("Zmiana")) {
              changeSet = ChangeSetFactory.create(importedDocument.getValue("Zmiana"));
            }
            if (importedDocument.has("Docid")) {
              context.assignExternalId(doc.getId("Docid"), importedDocument.getString("DocId"), changeSet);
            }
          }

          // The cursor keeps -1 after the last part and the number just sent otherwise; the resume
          // logic above reads these values.
          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        // The step event and the count follow the loop whichever way it ended, including an Abort.
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1002; the first part stores only the id, through setExternalId.
      case 1002:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1002(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow; the log line also shows IssueDateTime.
      case 1003:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1003(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("IssueDateTime") + " | Data realizacji: " + document.getValue("DeliveryDateTime")
                + " | Identyfikator w bazie lokalnej: " + document.getString("MMid") + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Parts are read with true as the third argument. duplicateKey takes KorektaWydaniaDocId
      // from the first reply that has one and is put into every later part, so the handler can
      // join the parts into one remote document.
      case 1004:
        String duplicateKey = "";
        while (!isLast) {
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, true));
          if (duplicateKey.length() > 0) {
            mdoc.put("KorektaWydaniaDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportIssueCorrection(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          if (duplicateKey.length() == 0 && importedDocument.has("KorektaWydaniaDocId")) {
            duplicateKey = importedDocument.getString("KorektaWydaniaDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);

          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow; DocNumber is optional here and is logged as empty when absent.
      case 1005:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1005(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            String docNumber = "";
            if (document.has("DocNumber")) {
              docNumber = document.getString("DocNumber");
            }
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + docNumber + " | Data wystawienia: "
                + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1006.
      case 1006:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1006(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1007.
      case 1007:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1007(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1008.
      case 1008:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1008(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1012.
      case 1012:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1012(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1013.
      case 1013:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1013(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Like the 1004 case, but the joining key is PrzyjecieDocId and parts are read with false.
      case 1009:
        duplicateKey = "";
        while (!isLast) {
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, false));
          if (duplicateKey.length() > 0) {
            mdoc.put("PrzyjecieDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportReceipt(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          if (duplicateKey.length() == 0 && importedDocument.has("PrzyjecieDocId")) {
            duplicateKey = importedDocument.getString("PrzyjecieDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Like the 1009 case, with WydanieDocId as the joining key.
      case 1010:
        duplicateKey = "";
        while (!isLast) {
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, false));
          if (duplicateKey.length() > 0) {
            mdoc.put("WydanieDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportIssue(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          if (duplicateKey.length() == 0 && importedDocument.has("WydanieDocId")) {
            duplicateKey = importedDocument.getString("WydanieDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // Same flow with exportType1016.
      case 1016:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1016(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getDocumentChangeName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      // This type is not sent in parts; the whole document is loaded by its lowercase docid.
      // Formulas listed in ConnectedFormulaTable are exported first, their results saved, and each
      // adds 1 to result; rows whose formula is not found are dropped. The document then goes out
      // with the rebuilt table, and its result is saved and marked exported. Example: three rows
      // with two formulas found return 3.
      case 1015:
        docId = doc.getId("docid");
        DataRecord tmpDoc = dataSource.getDocument(docId);
        info = "Eksport dokumentu Wydania Zewnętrznego o identyfikatorze wewnętrznym: " + docId.toString() + "  | START  ";
        logger.log(Level.INFO, info);
        String mdname = "ConnectedFormulaTable";
        if (tmpDoc.has(mdname)) {
          // export the connected formulas first and collect their external ids
          ArrayValue array = new ArrayValue(ColumnType.STRUCT);
          RecordArray array2 = tmpDoc.getArray(mdname);
          for (int j = 0; j < array2.size(); j++) {
            DataRecord rec = (DataRecord)array2.get(j);
            DocumentId docid = rec.getId("docid");
            DataRecord doc1 = dataSource.findDocument(docid, true, false);
            if (doc1 != null) {
              info = "Eksport dokumentu receptury o identyfikatorze wewnętrznym: " + docid.toString()
                  + " powiązanej z dokumentem Wydania Zewnętrznego: " + docId.toString() + " | START";
              logger.log(Level.INFO, info);

              MutableDataRecord mut = ColumnMapFactory.toMutable(doc1);
              // Formulas sent from here carry isFormulaUpdatePrice false.
              mut.put("isFormulaUpdatePrice", false);
              DataRecord  result2 = importer.exportFormula(mut);
              dataSource.saveResult(docid, result2);
              result++;

              info = "Eksport dokumentu receptury o identyfikatorze wewnętrznym: " + docid.toString()
                  + " powiązanej z dokumentem Wydania Zewnętrznego: " + docId.toString() + " | STOP";
              logger.log(Level.INFO, info);

              // The row gets the formula's ExtDokId, so the document refers to the remote formula.
              mut = ColumnMapFactory.toMutable(rec);
              mut.put("ExtDokId", result2.getString("ExtDokId"));
              array.add(mut);
            }
          }
          MutableDataRecord mut = ColumnMapFactory.toMutable(tmpDoc);
          // The key is removed and put back so that the record holds the rebuilt array.
          mut.remove(mdname);
          mut.put(mdname, array);
          tmpDoc = mut;
        }

        importedDocument = importer.exportExternalIssue(tmpDoc);
        docId = doc.getId("docid");
        dataSource.saveResult(docId, importedDocument);
        dataSource.markExported(docId);
        info = "Eksport dokumentu Wydania Zewnętrznego o identyfikatorze wewnętrznym: " + docId.toString() + "  | STOP ";
        logger.log(Level.INFO, info);
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      }
    } catch (Throwable ex) {
      // Any Throwable, runtime errors included, becomes an ExportException with the same message.
      throw new ExportException(ex.getMessage(), ex);
    }
    return result;
  }



	/**
	 * Returns the deletion label for 0 and the new-document label for any other value.
	 */
	private String getDocumentChangeName(int updateType) {
		if (updateType == 0) {
			return "Usunięcie dokumentu";
		}
		return "Nowy dokument";
	}

	/**
	 * Returns the record from ColumnMapFactory.toMutable with IsDocUpdated set to updateType.
	 */
	private DataRecord withUpdateFlag(DataRecord document, int updateType) {

		MutableDataRecord exportInfo = ColumnMapFactory.toMutable(document);
		exportInfo.put("IsDocUpdated", updateType);
		
		return exportInfo;
	}
	
	/**
	 * Adds the update flag, the list of automatic recipes for the receipt and the IsFromMM flag;
	 * the callers in this class pass an empty list.
	 */
	private MutableDataRecord withFormulaInfo(DataRecord document, int updateType, RecordArray ingredients, boolean fromMM) {

		MutableDataRecord exportInfo = ColumnMapFactory.toMutable(document);
		exportInfo.put("IsDocUpdated", updateType);
		exportInfo.put("AutomatyczneRecepturyDoParagonu", ingredients);
		exportInfo.put("IsFromMM", fromMM);

		return exportInfo;
	}

	/**
	 * Adds the askForCashOnShiftClose flag that the shift-close case reads from settings.
	 */
	private DataRecord withCashOnShiftClose(DataRecord document, boolean askForCashOnShiftClose) {

		MutableDataRecord exportInfo = ColumnMapFactory.toMutable(document);
		exportInfo.put("askForCashOnShiftClose", askForCashOnShiftClose);

		return exportInfo;
	}

	/**
	 * Sends each POS document through exportDocument, sharing one exportKeysMap for the whole
	 * cursor. A formula already posted as a sub-ingredient is therefore sent later in the cursor
	 * as an update, not again as new. finishBatch is called once the cursor is exhausted, and the
	 * cursor is closed in finally.
	 */
	private void exportDocuments(DeviceIterator documentCursor, DocumentSink documentExporter, String postLogMessagePrefix)
	throws ExportException, MissingFieldException {
		
		int exportedCount = 0;		
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();

		HashMap<Integer, Integer> exportKeysMap = new HashMap<Integer, Integer>();
		
		try {
			while (documentCursor.hasNext()) {
				
				exportedCount += exportDocument(documentExporter, exportKeysMap, documentCursor.next());
			}
							
			if (!documentCursor.hasNext()) {			
				documentExporter.finishBatch();	
			}
			
		} finally {
			documentCursor.close();
		}

		sw.stop();

		if (exportedCount > 0) {
			logger.log(Level.INFO, postLogMessagePrefix + " Wyeksportowano dokumentów: " + exportedCount + 
					" w czasie " + formatDuration(sw.getElapsed()) + " sek." + formatAverageDuration(sw.getElapsed(), exportedCount));
		}
	}

	/**
	 * Loads the full document for one cursor row according to its type, posts it, fires the
	 * matching step event and usually saves the reply. Returns 1 plus the number of sub-formulas
	 * posted for the types that carry them. Example: a type-1 receipt with two sub-formulas
	 * returns 3. A type without a case returns 1 with nothing sent.
	 */
	private int exportDocument(DocumentSink exporter, HashMap<Integer, Integer> exportKeysMap, DataRecord documentRecord) 
	throws ExportException, MissingFieldException {

		int updateType = 0;

		// IsDocUpdated defaults to 0 and is passed on through the with* helpers for some types.
		if(documentRecord.has("IsDocUpdated")) {
			updateType = documentRecord.getInt("IsDocUpdated");
		}

		Integer type = documentRecord.getInt("type");
		int posted = 0;
		
		switch (type) {
		// Sub-formulas are posted first. When any were posted, the receipt is loaded again so that
		// it is read after their results were saved. The lots those formulas created go into
		// PartieUtworzonePrzezReceptury.
		case 1:				
			case 29:

				{ 

				DocumentId documentId = documentRecord.getId("receiptid");
				DataRecord document = dataSource.loadReceipt(documentId, exporter.getReceiptOptions(), true);
				
				int receiptCount = 0;

				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = dataSource.loadReceipt(documentId, exporter.getReceiptOptions(), true);
				}
				posted = receiptCount;

				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
					
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
				
				DataRecord posids = exporter.postDocument(exportInfo);
				forwardEvent(ExportStep.Receipt);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
	
				break;
				}
			// Reported as a deleted receipt, and no reply is saved.
			case 2: 
				exporter.postDocument(withUpdateFlag(dataSource.loadReceipt(documentRecord.getId("receiptid"), exporter.getReceiptOptions(), false), updateType));
				forwardEvent(ExportStep.Deleted_Receipt);
				break;
			case 3: {

				DataRecord posids = exporter.postDocument(withUpdateFlag(dataSource.loadCashDocument(documentRecord.getId("receiptid")), updateType));

				forwardEvent(ExportStep.PayIn);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			case 4: {

				DataRecord posids = exporter.postDocument(withUpdateFlag(dataSource.loadCashDocument(documentRecord.getId("receiptid")), updateType));

				forwardEvent(ExportStep.PayOut);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			// The reply's ExtDokId, when present, is saved for the shift; a CashInExtDokId is
			// saved as the ExtDokId of the document row itself.
			case 5: {
				
				DataRecord document = dataSource.loadShift(documentRecord.getId("receiptid"));
				DataRecord posids = exporter.postDocument(document);
				forwardEvent(ExportStep.ShiftStart);
				
				DocumentId shiftId = document.getId("ShiftId");
				if (posids.has("ExtDokId"))
					dataSource.saveShiftExportResult(shiftId, posids);
				
				if (posids.has("CashInExtDokId")) {
					MutableDataRecord newPosids = new MutableDataRecord();
					newPosids.put("ExtDokId", posids.getString("CashInExtDokId"));
					dataSource.saveExportResult(documentRecord.getId("receiptid"), newPosids);
				}
				break;
			} 
			case 6: {

				DataRecord document = dataSource.loadShift(documentRecord.getId("receiptid"));

				boolean askForCashOnShiftClose = false;

				// askForCashOnShiftClose stays false when AppConfig.getInstance() is null;
				// otherwise it comes from AppConfig.getSettings().
				if (AppConfig.getInstance() != null) {
					askForCashOnShiftClose = AppConfig.getSettings().isAskForCashOnShiftClose();
				}

				DataRecord posids = exporter.postDocument(withCashOnShiftClose(document, 
						askForCashOnShiftClose));
				forwardEvent(ExportStep.ShiftStop);

				if (posids.has("ExtDokId"))
					dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			// Only the receipt info is posted, with no event and no result saved.
			case 7:

				exporter.postReceiptInfo(dataSource.loadReceipt(documentRecord.getId("receiptid"), exporter.getReceiptOptions(), false));
				break;

			
			case 8: {

				DataRecord posids = exporter.postRefund(dataSource.loadRefund(documentRecord.getId("receiptid")));
				forwardEvent(ExportStep.Refund);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 9: {

				DataRecord posids = exporter.postInvoice(dataSource.loadInvoice(documentRecord.getId("receiptid")));
				forwardEvent(ExportStep.Invoice);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 10: {

				// a formula already exported as a sub-ingredient in this batch is sent as an update
				if (!exportKeysMap.containsKey(PosCacheFactory.getInstance().splitId(documentRecord.getId("receiptid"))[1])) {
								
					// A new formula is posted with true and its reply saved; the update branch
					// below sends no event and saves nothing.
					DataRecord posids = exporter.postFormula(dataSource.loadFormula(documentRecord.getId("receiptid"), 
							true, true), true);
					forwardEvent(ExportStep.Formula);
					dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				} else {

					exporter.postFormulaUpdate(dataSource.loadFormula(documentRecord.getId("receiptid"), true, 
							true));
				}
				break;
			}
			
			case 11: {
				
				// Corrections load the formula with both flags false.
				DataRecord posids = exporter.postFormulaCorrection(dataSource.loadFormula(documentRecord.getId("receiptid"), false,
						false));
				forwardEvent(ExportStep.Formula_Correction);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 12: {

				
				DataRecord posids = exporter.postRefundInvoice(dataSource.loadRefundInvoice(documentRecord.getId("receiptid")));
				forwardEvent(ExportStep.RefundInvoice);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}

			
			// The customer check runs before anything is posted, so a document with CustomerInfo
			// set stops the export. The step event depends on whether the type is 13 or 14.
			case 13: 
			case 14: {

				int receiptCount = 0;

				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				DataRecord document = dataSource.loadExternalRelease(documentRecord.getId("receiptid"));
				
				checkCustomerExported(document);
				
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = dataSource.loadExternalRelease(documentRecord.getId("receiptid"));
				}
				posted = receiptCount;

				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
	
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
								
				DataRecord posids = exporter.postExternalRelease(exportInfo);

				if (type.intValue() == 13) {
					forwardEvent(ExportStep.RecepitExternalRelease);
					
				} else if (type.intValue() == 14) {
					forwardEvent(ExportStep.ExternalRelease);
				}

				dataSource.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			// Same sub-formula handling as types 1 and 29.
			case 15: { 

				int receiptCount = 0;

				DataRecord document = dataSource.loadDomesticRelease(documentRecord.getId("receiptid"));
				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = dataSource.loadDomesticRelease(documentRecord.getId("receiptid"));
				}
				posted += receiptCount;
				
				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
					
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
				
				DataRecord infoRecord = exporter.postDomesticRelease(exportInfo);
				forwardEvent(ExportStep.DomesticRelease);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			
			// Posted without saving a reply.
			case 16: {

				exporter.postVignetteDocument(dataSource.loadVignetteDocument(documentRecord.getId("receiptid")));

				forwardEvent(ExportStep.VignetteDocument);

				break;
			}
			
			case 17: {

				// Types 17 and 18 post the receipt without formula info and report it as a
				// receipt.
				DataRecord infoRecord = exporter.postDocument(dataSource.loadReceipt(documentRecord.getId("receiptid"), 
						exporter.getReceiptOptions(), false));
				forwardEvent(ExportStep.Receipt);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			case 18: {

				DataRecord infoRecord = exporter.postDocument(dataSource.loadReceipt(documentRecord.getId("receiptid"), 
						exporter.getReceiptOptions(), false));
				forwardEvent(ExportStep.Receipt);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
								
				break;
			}
			
			case 20: {
	
				// Loaded with true and wrapped with formula info, but without the sub-formula
				// export.
				DataRecord infoRecord = exporter.postDocument(withFormulaInfo(dataSource.loadReceipt(documentRecord.getId("receiptid"),
						exporter.getReceiptOptions(), true), updateType, 
						new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM()));
				
				forwardEvent(ExportStep.Receipt);				
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			// Types 21 to 27 post the cash document unchanged and differ only in their step event.
			case 21: {	

				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafeOpen);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
							
			case 22:  {
				
				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafeClose);	
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			case 23: {

				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafePayIn);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			case 24: {

				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafePayOut);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			case 25: {
		
				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafeAccpetation);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);

				break;
			}

			case 26: {

				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafeRelease);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);

				break;
			}

			case 27: {
	
				DataRecord infoRecord = exporter.postDocument(dataSource.loadCashDocument(documentRecord.getId("receiptid")));				
				forwardEvent(ExportStep.SafeInventory);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
	
				break;
			}

			// The trade document is posted, its reply saved, and the document marked exported.
			case 31:{
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				DataRecord invoice = dataSource.loadTradeDocument(receiptId);
				logger.log(Level.INFO, "Eksport dokumentu Faktury VAT o identyfikatorze wewnętrznym: " + receiptId.toString());
				DataRecord res = exporter.postVatInvoice(invoice);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), res);
				dataSource.markExported(receiptId);
				forwardEvent(ExportStep.Invoice);
							
				break;
			}
			
			// Orders go out part by part. An Abort reply returns 1 at once without storing
			// progress, so the same part is sent next time.
			case 33: {
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				
				boolean last = false;
				
				// -2 means that no part of the order has been sent yet
				int lastSentPart = context.getLastExportedPart(receiptId);
				// Example: a stored value of 1 resumes at part 2.
				int partNo = lastSentPart == -2 ? 0 : ++lastSentPart;
				
				while (!last) {
					DataRecord order = dataSource.loadOrderPart(receiptId, partNo, false);
					
					DataRecord res = exporter.postCustomerOrder(order);
					if (res.has("Abort") && res.getBoolean("Abort")) {
						
						return ++posted;
					}
					
					if (partNo == 0) {
						String extDocId = "";
						if (res.has("docid"))
							extDocId = res.getString("docid");
						else 
							extDocId = order.getString("docid");
						
						logger.log(Level.INFO, "Eksport dokumentu " + "zamówienie od odbiorcy" + " | " + 
								"Operacja: " + " | " + 
								"Identyfikator w bazie lokalnej: " + receiptId + " | " + 
								"Identyfikator w bazie zdalnej: " + extDocId + " |");
					}
					
					// Replies are saved only for parts flagged LastPart false. The last part, or a
					// part without LastPart, marks the order exported and stores -1 instead.
					if (order.has("LastPart") && !order.getBoolean("LastPart")) {
							
						dataSource.saveExportResult(documentRecord.getId("receiptid"), res);
						context.setLastExportedPart(receiptId, partNo);
					} else {
						last = true;						
						dataSource.markExported(receiptId);
						context.setLastExportedPart(receiptId, -1);
					}

					partNo++;
				}
				
				break;
			}
			
			// Posted, saved and marked exported without a step event.
			case 1015: {
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				DataRecord es = dataSource.loadTradeDocument(receiptId);
				logger.log(Level.INFO, "Eksport dokumentu Wydania zewnętrznego o identyfikatorze wewnętrznym: " + receiptId.toString());
				DataRecord res = exporter.postExternalReleaseDocument(es);
				dataSource.saveExportResult(documentRecord.getId("receiptid"), res);
				dataSource.markExported(receiptId);	
				
				break;
			}
			
			// This case reads the key receiptId, and no reply is saved.
			case 1019:
				exporter.postStationState(dataSource.loadStationState(documentRecord.getId("receiptId")));
				forwardEvent(ExportStep.StanStacji);
				
				break;
			default: break;
		}

		return ++posted;
	}

	/**
	 * Stops a release export when the document has a non-null CustomerInfo value, with a message
	 * naming its DocNumber and SystemNumber; the message says the customer must be exported first.
	 * A MissingFieldException becomes an ExportException carrying only its message.
	 */
	private void checkCustomerExported(DataRecord document)
	throws ExportException {

		try {
			String fieldName = "CustomerInfo";

			if (document.has(fieldName) && document.getValue(fieldName) != null) {

				String DocNumber = document.getString("DocNumber");
				Integer receiptid = document.getInt("SystemNumber");
				throw new ExportException("Dokument: "+DocNumber+" z receiptId = "+receiptid+" ma kontrahenta z ExternalId = NULL. "
						+ "Dokument nie może zostać zapisany do bazy PC-Market. Kontrahent musi zostać zapisany przed dokumentem.");
			}

		} catch (MissingFieldException ex) {
			throw new ExportException(ex.getMessage());
		}
	}

	/**
	 * Posts each sub-formula listed in AllSubIngredientInfoTable before its parent. The id is
	 * built from relatedposid and relatedsystemnumber, and a formula that cannot be loaded is
	 * skipped. Each reply is saved, and the system number is recorded in exportKeysMap. Any
	 * PartieUtworzonePrzezRecepture value is appended to infoBuffer. Returns how many formulas
	 * were posted.
	 */
	private int exportSubIngredients(DocumentSink exporter, HashMap<Integer, Integer> exportKeysMap, ArrayValue infoBuffer, 
			DataRecord document) throws ExportException {

		int posted = 0;

		String fieldName = "AllSubIngredientInfoTable";

		if (document.has(fieldName) && document.getArray(fieldName) != null) {

			RecordArray subIngredientsInfoTable = document.getArray(fieldName);

			for (int i=0; i<subIngredientsInfoTable.size(); ++i) {

				DataRecord subIngredient = (DataRecord) subIngredientsInfoTable.get(i);

				Integer parentSystemNumber = subIngredient.getInt("relatedsystemnumber");
				Integer parentPosId = subIngredient.getInt("relatedposid");
				DocumentId receiptId = PosCacheFactory.getInstance().createId(parentPosId.intValue(), parentSystemNumber.intValue());
				// Loaded with true and false and posted with false, unlike the stand-alone formula
				// case.
				DataRecord document2export = dataSource.loadFormula(receiptId, true, false);

				if (document2export != null) {

					DataRecord posids = exporter.postFormula(document2export, false);
					dataSource.saveExportResult(receiptId, posids);
					exportKeysMap.put(parentSystemNumber, 0);

					if(posids.has("PartieUtworzonePrzezRecepture")) {

						infoBuffer.add(posids.getValue("PartieUtworzonePrzezRecepture"));
					}

					posted++;
				}
			}
		}

		return posted;
	}

	/**
	 * Sends one monitoring cursor and marks each record exported. Event replies fill exportKeysMap
	 * with LocId to ExtId, and value records go out with OperationId replaced by that ExtId;
	 * values without a mapping are skipped. A null cursor or an unknown type returns before
	 * anything is sent.
	 */
	private void exportMonitoring(DeviceIterator cursor, DocumentSink exporter, int exportType, HashMap<Integer, Integer> exportKeysMap)
	throws ExportException {
		
		// 1 - monitoring types, 2 - monitoring events, 3 - value changes of monitoring events
		if (cursor == null || exportType < 1 || exportType > 3)
			return;

		int exportedCount = 0;
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();

		try {

			while (cursor.hasNext()) {

				DataRecord exportRecord = cursor.next();
				DataRecord posids = null;

				switch (exportType) {
				case 1:

					posids = exporter.postMonitoringType(exportRecord);

					dataSource.markMonitoringTypeExported(exportRecord);

					exportedCount++;
					break;
				case 2:

					posids = exporter.postMonitoringEvent(exportRecord);

					// Mappings from replies flagged as errors are not stored, so the values of
					// those events are skipped later.
					if (!isErrorRecord(posids))
						exportKeysMap.put(posids.getInt("LocId"), posids.getInt("ExtId"));

					dataSource.markMonitoringEventExported(exportRecord);

					exportedCount++;
					break;

				case 3:

					// OperationId is read as a decimal and narrowed to int for the lookup.
					Integer extId = exportKeysMap.get(exportRecord.getDecimal("OperationId").intValue());
					
					// posids starts as an empty record, which isErrorRecord treats as success, so
					// a skipped value logs no warning.
					posids = new MutableDataRecord();
					if (extId != null) {
						
						MutableDataRecord valueRecord = ColumnMapFactory.toMutable(exportRecord);
						valueRecord.put("OperationId", extId);				

						posids = exporter.postMonitoringEventValue(valueRecord);

						dataSource.markMonitoringValueExported(valueRecord);

						exportedCount++;
					}			
					break;			
				}

				// Errors are logged as warnings and do not stop the cursor.
				if (isErrorRecord(posids)) {

					logger.log(Level.WARNING, "Błąd podczas wysyłania zdarzeń monitoringu.");

					if (posids != null && posids.has("ErrorMsg"))
						logger.log(Level.WARNING, posids.getString("ErrorMsg"));
				}
			}
		} finally {
			cursor.close();
		}		

		sw.stop();

		if (exportedCount > 0) {

			String exportMessageHead = "";

			switch (exportType) {
			case 1:
				exportMessageHead = "Eksport definicji typów monitoringu:";
				break;
			case 2:
				exportMessageHead = "Eksport zdarzeń monitoringu:";
				break;
			case 3:
				exportMessageHead = "Eksport zmian wartości dla zdarzeń monitoringu:";
				break;			
			}

			logger.log(Level.INFO, exportMessageHead + " wyeksportowano " + exportedCount + 
					" w czasie " + formatDuration(sw.getElapsed()) + " sek." + formatAverageDuration(sw.getElapsed(), exportedCount));
		}
	}

	/**
	 * A reply is an error when it is null or has IsError set to true; a reply without IsError, or
	 * with it false, is not. Example: an empty record is not an error.
	 */
	private boolean isErrorRecord(DataRecord posids) {

		return !(posids != null && (!posids.has("IsError") || !posids.getBoolean("IsError")));
	}

	/**
	 * Posts clearings (type 0) and corrections (type 1) when the sink enables each kind, merging
	 * the clearing with its details first. The counter grows for every row, skipped ones included,
	 * and the CCSysId list is logged.
	 */
	private void exportCashierClearings(DeviceIterator cursor, DocumentSink exporter, String postLogMessagePrefix) 
	throws ExportException {		
		
		int exportedCount = 0;		
		String ccSysIdLog=" [";
		
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();		
		
		try {
				while(cursor.hasNext()){
					DataRecord documentRecord = cursor.next();
					switch (documentRecord.getInt("type")) {
					case 0:

							if (exporter.isCashierClearingEnabled()) {
								DocumentId documentId = documentRecord.getId("ccid");

								// Clearings save both the external id and the external data of the
								// reply; corrections save the id only.
								DataRecord dcc = dataSource.loadCashierClearing(documentId);
								DataRecord cc = ColumnMapFactory.merge(dcc, dataSource.loadCashierClearingDetails(documentId));
								ccSysIdLog += cc.getInt("CCSysId") + ",";
								
								CashierClearingResult result = exporter.postCashierClearing(cc);
								dataSource.saveCashierClearingResult(cc,documentId, result.getExternalId(), result.getExternalData());
								forwardEvent(ExportStep.CashierClearing);
							}  
						
						break;
					case 1:			
						if (exporter.isCashierClearingCorrectionEnabled()) {
							DocumentId documentId = documentRecord.getId("ccid");

							DataRecord dcc = dataSource.loadCashierClearing(documentId);
							
							DataRecord cc = ColumnMapFactory.merge(dcc, dataSource.loadCashierClearingDetails(documentId));
							ccSysIdLog += cc.getInt("CCSysId") + ",";
							
							CashierClearingResult result = exporter.postCashierClearingCorrection(cc);				
							dataSource.saveCashierClearingResult(cc, documentId, result.getExternalId(), null);

							forwardEvent(ExportStep.CashierClearing);
						}

						break;
					}

					exportedCount++;
				}				

							
				if (!cursor.hasNext()) {			
					exporter.finishBatch();								
				}				
		} finally {
			cursor.close();
		}
		
		sw.stop();

		if (exportedCount > 0) {

			// Removes the trailing comma, or the opening bracket when no id was added, before
			// closing the list. Example: ids 4 and 7 give ' [4,7]'; no ids give ' ]'.
			if (ccSysIdLog.length() > 0)
				ccSysIdLog = ccSysIdLog.substring(0, ccSysIdLog.length() - 1);
			
			ccSysIdLog += "]";
			logger.log(Level.INFO, postLogMessagePrefix + " Wyeksportowano rozliczeń kasjerów: " + exportedCount + ccSysIdLog +
					" w czasie " + formatDuration(sw.getElapsed()) + " sek." + formatAverageDuration(sw.getElapsed(), exportedCount));
		}
	}


	
	/**
	 * Collects the customer ids first, de-duplicated in cursor order, and closes the cursor before
	 * the per-customer work. Each customer is loaded, with accounts when account support is on,
	 * and sent. The returned customer, account, card and consent external ids are then written
	 * back. Progress is reported every 100 customers.
	 */
	private void exportCustomers(DeviceIterator customerIds, DocumentSink sink, String info, Releasable releasable) throws ExportException {
		Set<DocumentId> documents = new LinkedHashSet<DocumentId>();
		try {
			while (customerIds.hasNext()) {
				documents.add(customerIds.next().getId("CustomerId"));
			}
		} finally {
			customerIds.close();
		}
		int customers = 0;
		int accounts = 0;
		int cards = 0;
		
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		
		boolean bAccountManagement = false;
		boolean bCanEditLicensePlate = false;
		// Parameters are read only when there is something to export; account support means the
		// stored value 1.
		if(documents.size() > 0) {
			String s = dataSource.getParameter(pl.com.galnolix.pos72db.ProgramParameter.supportCustomerAccount, "_pcm");
			if(s != null) {
				if(s.equalsIgnoreCase("1"))
					bAccountManagement = true;
			}
			
			if(pl.com.galnolix.pcpos7.application.main.MainApplication.getInstance() != null)
				bCanEditLicensePlate = !pl.com.galnolix.pcpos7.application.main.MainApplication.getInstance().isLicensePlateReadOnly();
		}
				
		//get each Customer in data set
		for(DocumentId customerId: documents) {
			//get Customer DataRecord
			DataRecord data = dataSource.getCustomer(customerId, bAccountManagement);
			//add information about setting of Editable flag for CusPlate, but only if setting is false
			if(bCanEditLicensePlate) {
				// LicensePlateEditable true is merged in only when plates are editable; otherwise
				// the record goes out without the field.
				MutableDataRecord ctx = new MutableDataRecord();
				ctx.put("LicensePlateEditable", Boolean.valueOf(bCanEditLicensePlate));
				//bag together Customer DataRecord and setting Editable DataRecord
				data = ColumnMapFactory.merge(ctx, data);
			}
			//transfer Customer with Customer Accounts
			data = sink.exportCustomer(data);
			
			//If there is new ExtId of Customer
			String newCusExtId = data.getString("CustomerExtId");
			// An empty CustomerExtId in the reply leaves the local id unchanged.
			if(newCusExtId.length() > 0) {
				MutableDataRecord cus = new MutableDataRecord();
				cus.put("CustomerId", customerId);
				cus.put("CustomerExtId", newCusExtId);
				//update Customer ExtId in SCS
				dataSource.updateCustomerExtId(cus);
			}
			
			//If there are returned any Customer Accounts
			if(data.has("AccountExt")) {
				if(data.getArray("AccountExt").size() > 0){		
					//There can me many Customer Accounts for each one Customer
					RecordArray cusAccounts = data.getArray("AccountExt");					

					// Only non-null AccountExtId and CustomerCardExtId values are written and
					// counted, and the cards of every account are checked.
					for(int i=0; i<cusAccounts.size(); i++) {
						// Get current Account
						DataRecord cusAccount = (DataRecord)cusAccounts.get(i);
						// If there is new ExtId of Account
						if(cusAccount.getString("AccountExtId") != null) {
							// update Account ExtId in SCS
							dataSource.updateAccountExtId(cusAccount.getId("AccountId"), cusAccount.getString("AccountExtId"));
							accounts++;
						}
						//If there is ANY CustomerCard for this Account
						RecordArray cusCards = cusAccount.getArray("CustomerCard");	
						for(int j=0; j<cusCards.size(); j++) {
							// Get current Card
							DataRecord cusCard = (DataRecord)cusCards.get(j);		
							// If there is new ExtId of Card
							if(cusCard.getString("CustomerCardExtId") != null) {
								// update Card ExtId in SCS
								dataSource.updateCustomerCardExtId(cusCard.getId("CustomerCardId"), cusCard.getString("CustomerCardExtId"));
								cards++;
							}
						}
					}					
				}
			}
			
			// data integration agreements support 
			if(data.has("ConsentStatusExt")) {
				if(data.getArray("ConsentStatusExt").size() > 0) {		
					//There can me many consent statuses for each one Customer
					RecordArray consentArray = data.getArray("ConsentStatusExt");					

					// Every consent status in the reply is written with its external id for this
					// customer.
					for(int i=0; i<consentArray.size(); i++) {
						// Get current Consent
						DataRecord consent = (DataRecord)consentArray.get(i);
						// Store ExtId for next step
						String extId = consent.getString("ConsentStatusExternalId");
						DocumentId consentId = consent.getId("ConsentId");
						dataSource.updateConsentStatusExtId(consentId, customerId, extId);
					}
				}
			}
			
			customers++;
			if(releasable != null && (customers % 100 == 0))
				releasable.reportProgress(ProgressKind.COUNT, customers);
		}//for(DocumentId customerId: documents)...		
		stopwatch.stop();
		if(customers>0) {
			String sAcc = "";
			// Account and card totals appear in the log only when account support is on.
			if(bAccountManagement)
				sAcc = " razem z kontami ["+accounts+"] i kartami ["+cards+"] ";
			logger.log(Level.INFO , String.format("%s wyeksportowano %d "+sAcc+", w czasie %s sek.%s", info, customers, formatDuration(stopwatch.getElapsed()), formatAverageDuration(stopwatch.getElapsed(), customers)));
		}
	}
	
	/**
	 * Loads each listed product in full, sends it, and writes back the reply's external ids when
	 * the sink returns a record. Progress is reported every 100 products when releasable is set.
	 */
	private void exportNewProducts(DeviceIterator iterator, DocumentSink sink, Releasable releasable) throws ExportException {
		int counter = 0;
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		try {
			while(iterator.hasNext()) {
				DataRecord data = iterator.next();
				//get ProductId
				DocumentId docId = data.getId("ProductId");
				//get product from ScS repository
				DataRecord product = dataSource.getProduct(docId);
				//post product to PoS
				product = sink.exportProduct(product);
				//get response from PoS - is there any data regarding how to convert PoS product to ScS format
				if(product != null) 
					//post product to ScS for updating Ext Id
					dataSource.updateProductExtId(product);

				counter++;
				if(releasable != null && (counter % 100 == 0))
					releasable.reportProgress(ProgressKind.COUNT, counter);
			}
		}
		finally {
			iterator.close();
		}
		stopwatch.stop();
		if(counter>0)
			logger.log(Level.INFO, "Eksport danych o nowych towarach: wyeksportowano "+counter+" w czasie "+formatDuration(stopwatch.getElapsed())+" sek."+formatAverageDuration(stopwatch.getElapsed(), counter));
	}
	
	/**
	 * Same as exportNewProducts but for operators, and without progress reports.
	 */
	private void exportNewOperators(DeviceIterator iterator, DocumentSink sink) throws ExportException {
		int counter = 0;
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		try {
			while(iterator.hasNext()) {
				DataRecord data = iterator.next();
				//get OperatorId
				DocumentId docId = data.getId("OperatorId");
				//get operator from ScS repository
				DataRecord operator = dataSource.getOperator(docId);
				//post operator to PoS
				operator = sink.exportOperator(operator);
				//get response from PoS - is there any data regarding how to convert PoS operator to ScS format
				if(operator != null) 
					//post operator to ScS for updating Ext Id
					dataSource.updateOperatorExtId(operator);

				counter++;
			}
		}
		finally {
			iterator.close();
		}
		stopwatch.stop();
		if(counter>0)
			logger.log(Level.INFO, "Eksport danych o nowych operatorach: wyeksportowano "+counter+" w czasie "+formatDuration(stopwatch.getElapsed())+" sek."+formatAverageDuration(stopwatch.getElapsed(), counter));
	}	
	
	/**
	 * Accepts a null sink, so importData can call it when no context supplied one.
	 */
	private void reportStatus(Releasable releasable, String status) {
		if(releasable != null)
			releasable.reportStatus(status);
	}
	
	private void logInfo(String info) { 
		logger.log(Level.INFO, info);
	}
	private void logError(String info, Throwable e) { 
		logger.log(Level.SEVERE, info, e);
	}
	
	/**
	 * ExchangeData is optional; without it the step is dropped.
	 */
	private void forwardEvent(ExportStep step) {
		if(this.exchangeData != null)
			this.exchangeData.notifyStep(step);
	}
	
	/**
	 * Without ExchangeData the count is dropped.
	 */
	private void forwardProgress(ProgressKind progress, int value) {
		if(this.exchangeData != null)
			this.exchangeData.notifyProgress(progress, value);
	}
	
	// czas w milisekundach podany w sekundach
	private String formatDuration(long duration) {
		// Milliseconds to seconds with three decimals, e.g. 1234 becomes 1.234.
		final String NUM_FORMAT = "0.000";
		return Amount.of(duration).divide(Amount.of(1000), 3).format(NUM_FORMAT);
	}
	
	/**
	 * Seconds per item: the seconds are kept to four decimals before the division, and three are
	 * shown. Example: 1500 ms over 3 items gives ' | Średnio: 0.500 sek.'. A zero counter returns
	 * an empty string before any division.
	 */
	private String formatAverageDuration(long duration, int counter) {
		final String NUM_FORMAT = "0.000";
		if(counter == 0)
			return "";
		return " | Średnio: "+Amount.of(duration).divide(Amount.of(1000), 4).divide(Amount.of(counter), 3).format(NUM_FORMAT)+" sek.";
	}

	/**
	 * Listeners join the dispatcher that start also passes to the engine.
	 */
	@Override
	public void addListener(ExportObserver listener) {
		this.eventDispatcher.addListener(listener);
	}

	@Override
	public void removeListener(ExportObserver listener) {
		this.eventDispatcher.removeListener(listener);
	}
	
	/**
	 * Returns the DocumentsType values as Integers, or null when the field is missing, null or not
	 * a RecordArray.
	 */
	private ArrayList<Integer> extractDocumentTypes(DataRecord record) {
		final String FIELDNAME = "DocumentsType";
		if(record.has(FIELDNAME)) {			
			Object obj = record.getValue(FIELDNAME);
			if(obj != null && obj instanceof RecordArray) {
				RecordArray recArray = (RecordArray)obj;
				ArrayList<Integer> types = new ArrayList<Integer> ();
				for(int i = 0; i < recArray.size(); i++) {
					Integer typ = (Integer)recArray.get(i);
					types.add(typ);
				}
				return types;
			}
		}
		
		return null;
	}
	
	/**
	 * Appends the type list to sInfo. Example: types [3, 5] give '. Eksportowane typy dokumentów:
	 * 3 ,5  .', because the last comma becomes a space. An empty list gives ': .', and null gives
	 * the all-types sentence.
	 */
	private String buildDocumentsMessage(String sInfo, ArrayList<Integer> types) {
		String sMess;
		if(types == null) {
			sMess = sInfo+". Eksport wszystkich typów dokumentów.";
		}
		else {
			sMess = ". Eksportowane typy dokumentów: ";
			for(Integer i:types)
				sMess = sMess + i +" ,";
			if(sMess.endsWith(",")) {
				char[] ca = sMess.toCharArray();
				ca[ca.length-1] = ' ';
				sMess = new String(ca);
			}
			sMess = sInfo + sMess+".";
		}
		return sMess;
	}

	/**
	 * documentIdFrom must be non-null; the other parts are added only when present, with times in
	 * yy.MM.dd HH:mm:ss.SSS.
	 */
	private String buildDocumentsExportMessage(Integer documentIdFrom, Integer documentIdTo, ChangeSet chsFrom, ChangeSet chsTo, Integer importingPosId) {
		StringBuilder sMsg = new StringBuilder();
		sMsg.append("Eksport danych o dokumentach wg numeru systemowego, od: ");
		sMsg.append(documentIdFrom.toString());
		if(documentIdTo != null)
			sMsg.append(" do: "+documentIdTo.toString());

		if(chsFrom != null || chsTo != null) {
			sMsg.append(", oraz czasu modyfikacji");
			if(chsFrom != null)
				sMsg.append(" od: "+chsFrom.format("yy.MM.dd HH:mm:ss.SSS"));
			if(chsTo != null)
				sMsg.append(" do: "+chsTo.format("yy.MM.dd HH:mm:ss.SSS"));
		}
		if(importingPosId != null)
			sMsg.append(", dla posid "+importingPosId.toString());
		sMsg.append(".");
		return sMsg.toString();
	}
	
	/**
	 * chsFrom and importingPosId must be non-null; the upper time is optional.
	 */
	private String buildFifoExportMessage(ChangeSet chsFrom, ChangeSet chsTo, Integer importingPosId) {
		StringBuilder sMsg = new StringBuilder();
		sMsg.append("Eksport dokumentów FIFO, od: ");
		sMsg.append(" od: "+chsFrom.format("yy.MM.dd HH:mm:ss.SSS"));
		if(chsTo != null)
			sMsg.append(" do: "+chsTo.format("yy.MM.dd HH:mm:ss.SSS"));

		sMsg.append(", dla posid "+importingPosId.toString()+".");
		return sMsg.toString();
	}
	
	/**
	 * InternalReturnDocumentOnPurchasePrice is written to the cursor when the stored value is null
	 * or differs ignoring case. ImportMMDocumentsBeforeDay becomes currentStep for later document
	 * imports. Failures print their trace and are otherwise ignored.
	 */
	@Override
	public void applyConfiguration(DataRecord settings) {
		try {
			if(settings != null) {
				final String FIELDNAME = "InternalReturnDocumentOnPurchasePrice";
				if(settings.has(FIELDNAME)) {
					String sPropKeyVal = settings.getString(FIELDNAME);
					String sPropApplVal = context.getParameter(pl.com.galnolix.pos72db.ProgramParameter.internalReturnDocumentOnPurchasePrice);
					// A null incoming value is ignored, and a stored value that matches ignoring
					// case is left alone.
					if(sPropKeyVal != null && (sPropApplVal == null || !sPropKeyVal.equalsIgnoreCase(sPropApplVal))) {
						context.setParameter(pl.com.galnolix.pos72db.ProgramParameter.internalReturnDocumentOnPurchasePrice.toString(), sPropKeyVal);
						if(sPropApplVal == null)
							logger.log(Level.INFO , "Zapis parametru konfiguracji programu ScS ["+FIELDNAME+"] do bazy lokalnej ["+pl.com.galnolix.pos72db.ProgramParameter.internalReturnDocumentOnPurchasePrice.toString()+"] = " + sPropKeyVal);
						else if(!sPropKeyVal.equalsIgnoreCase(sPropApplVal))
							logger.log(Level.INFO , "Aktualizacja parametru konfiguracji programu ScS ["+FIELDNAME+"]. Zapis do bazy lokalnej ["+pl.com.galnolix.pos72db.ProgramParameter.internalReturnDocumentOnPurchasePrice.toString()+"] = " + sPropKeyVal);
					}
				}
				
				// currentStep changes only when the settings carry this field.
				final String FIELDNAME2 = "ImportMMDocumentsBeforeDay";
				if(settings.has(FIELDNAME2)) {
					currentStep = settings.getInt(FIELDNAME2);
				}
			}//if(settings != null...)
		}
		catch(ExportException e) {
			e.printStackTrace();
		} catch (MissingFieldException e) {
			e.printStackTrace();
		}		
	}
	
	// import komentarzy, parametrow, dokumentow i partii towaru
	@Override
	public int importData(DataImport source) throws ExportException {
		
		// Runs comments, parameters, documents and lots in that order. Each phase logs any
		// Throwable and wraps it as ExportException, so a failure skips the later phases. Returns
		// the number of document headers accepted for import.
		try {				
			//import komentarzy
			RecordArray raDocumentComments = source.getDocumentComments();
			for(int i = 0; i < raDocumentComments.size(); i++){//for	
				DataRecord drDocumentComment = (DataRecord)raDocumentComments.get(i);

			    context.importDocumentComment(drDocumentComment);
			}//for	
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import komentarzy "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}
		
		DeviceIterator iter = source.getParameters();
		int countD = 0;
		
		try {
			//import parametrów
			HashMap<String,String> hm = context.getParameters();
			while(iter.hasNext()){//while	
				DataRecord dr = (DataRecord)iter.next();
				
				String sNazwa = (String)dr.getString("parNazwa");
				String sWartosc = (String)dr.getString("parwartosc");
				
				// The remote name is mapped to a local key, and the stored value is looked up in
				// the map read once before the loop.
				String sPropKey = pl.com.galnolix.pos72db.ProgramParameter.toLocalKey(sNazwa);
				
				String sPropApplVal = (String)hm.get(sPropKey);
				
				// The head-office value is an external id that is turned into a local POS id
				// string; null or an unknown id become an empty string.
				if(sNazwa.equalsIgnoreCase("CentralaDlaMinimarketa")) {
					if(sWartosc == null) {				
						sWartosc = "";
					}
					else {
						Integer docPosId = context.resolvePosId(sWartosc);
						if(docPosId != null) 
							sWartosc = String.valueOf(docPosId);
						else
							sWartosc = "";
					}
				}
				
				// A non-null value differing from the stored one (ignoring case) is written,
				// unless nothing is stored and one of two exceptions applies: 0 for either
				// lot-number search key, or an empty head-office value. Example: no stored
				// head-office value and an empty value writes nothing. A stored head-office value
				// with an empty value writes the empty value and logs it as a removal.
				if(sWartosc != null && (sPropApplVal == null || !sWartosc.equalsIgnoreCase(sPropApplVal))) {
					if(sPropApplVal != null || (sWartosc.equalsIgnoreCase("0") ? !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ProgramParameter.findProductByLotNumberOnTheReceipt.toString()) && !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ProgramParameter.findProductByLotNumberOnTheOtherDocuments.toString()) : !sWartosc.equalsIgnoreCase("") || !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ProgramParameter.headOfficeMiniMarket.toString()))) {
						context.setParameter(sPropKey, sWartosc );
						if(sWartosc.equalsIgnoreCase("")) {
							logger.log(Level.INFO , "Usunięcie parametru konfiguracji programu PCM ["+sNazwa+"] z bazy lokalnej ["+sPropKey+"]");
						}
						else if(sPropApplVal == null)
							logger.log(Level.INFO , "Zapis parametru konfiguracji programu PCM ["+sNazwa+"] do bazy lokalnej ["+sPropKey+"] = " + sWartosc);
						else if(!sWartosc.equalsIgnoreCase(sPropApplVal))
							logger.log(Level.INFO , "Aktualizacja parametru konfiguracji programu PCM ["+sNazwa+"]. Zapis do bazy lokalnej ["+sPropKey+"] = " + sWartosc);
					}
				}				
			}//while	
			iter.close();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import parametrow "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}
			
		try {
			//import dokumentów
			ChangeSet chsFrom = null;
			int importDocumentIdFrom = -1;
			while(true) {
				// Documents are paged by the change time and ExternalId of the last record
				// processed, starting from null and -1; an empty page ends the phase.
				RecordArray ra = source.getDocuments(chsFrom, importDocumentIdFrom);
				if(ra.size() == 0) //nie ma więcej dokumentów do importu
					break;

				for(int i = 0; i < ra.size(); i++) {
					DataRecord dr = (DataRecord)ra.get(i);
					DataRecord drAction = null;

					// ExternalId is parsed as an int, and the same value serves as the paging
					// cursor and as the key for item pages.
					int importingPosId = Integer.parseInt(dr.getString("ExternalId"));
					
					int typDok = dr.getInt("TypDok");
					int documentType = dr.getInt("Type");
					ChangeSet chsDocFrom = ChangeSetFactory.create(dr.getDecimal("Zmiana"));
					boolean bDocFromScsWarehouse = dr.getBoolean("MagazynWlasny");
					boolean bPartii = dr.getBoolean("DokumentPowiazanyZPartiami");
					boolean bPoleZmianaBezZmian = false;
					boolean canImportIssueDeliveryList = dr.getBoolean("AllProductInPos");
					// A source type 6 document from a warehouse other than its own is accepted
					// only when the record or the whole source marks it as coming from the central
					// warehouse.
					if((typDok == 6) && !bDocFromScsWarehouse) {
						boolean bDocFromCentralVarehouse = false;
						if(dr.has("MagazynCentralny")) 
							bDocFromCentralVarehouse = dr.getBoolean("MagazynCentralny");
						if(source.isFromCentralWarehouse())
							bDocFromCentralVarehouse = true;
						if(bDocFromCentralVarehouse == false) {
							canImportIssueDeliveryList = false;
							logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie został zapisany, ponieważ nie pochodzi z magazynu centralnego");
						}
					}
					if(isDocumentBeingSaved(dr)) {
						canImportIssueDeliveryList = false;
						try {
							logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie zostal zapisany, poniewaz jest w zapisie");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A source type 5 document needs the ImportujWZFranszyzowa field; its optional
					// info text is added to the log.
					if(canImportIssueDeliveryList && typDok == 5 && !dr.has("ImportujWZFranszyzowa")) {
						canImportIssueDeliveryList = false;
						String message = "Dokument o numerze: "+dr.getString("DocNumber")+" nie zostal zapisany";
						if(dr.has("ImportujWZFranszyzowaInfo")) 
							message = message + ", " + dr.getString("ImportujWZFranszyzowaInfo");
						logger.log(Level.INFO , message + "  " + importingPosId	);	
					}
					if(canImportIssueDeliveryList) { 
						DocumentId docId = null;
						boolean canImportThisDocument = false;	
						DataRecord drOldDoc = null;
						// Source type 87 is imported as a contract. Its items are paged until an
						// empty page, each page starting after the ExternalId of the last item
						// received. Contracts get no status change below, because drAction stays
						// null for them.
						if(typDok == 87) {
							drOldDoc = context.importContract(dr);
							docId = drOldDoc.getId("ContractId");
							
							boolean savedDocumentAlreadyExistsInPos = false;
							int docPosIdFrom = 	-1;
							if((bPoleZmianaBezZmian)&&(drOldDoc.has("OstKolejnosc"))){
								docPosIdFrom = drOldDoc.getInt("OstKolejnosc");
							}//if
							
							while(true) {
								RecordArray ra2 = source.getDocumentItems(importingPosId, docPosIdFrom, savedDocumentAlreadyExistsInPos);		
								if(ra2.size() == 0) //nie ma wiecej pozycji do importu
									break;
								
								if(typDok == 87)
									context.importContractItems(docId, ra2);
								
								logger.log(Level.INFO, "Dokument kontraktu: "+dr.getString("DocNumber")+", import pozycji dokumentu od Kolejnosc="+docPosIdFrom);		
								docPosIdFrom = Integer.parseInt(((DataRecord)ra2.get(ra2.size()-1)).getString("ExternalId"));							
							}//while(true)	
						}//if(typDok == 87)
						else {
							// When the document has lots, the cursor decides whether the warehouse
							// may change; otherwise it may.
							boolean bChangeMagazyn = true;	
							if(bPartii)
								bChangeMagazyn = context.canChangeWarehouse(documentType, dr.getString("ExternalId"));
							
							drOldDoc = context.importDocumentHeader(dr, bChangeMagazyn, this.currentStep, this.logger, source.getImportOptions(), bPartii);//nagłówek
							// importDocumentHeader returns null for an existing document that may
							// not be updated, a record with PominDokument for a skipped one, or
							// the action record. Only the action record counts toward the result.
							if(drOldDoc == null) { 
								logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie został zapisany, ponieważ istnieje już na kasie, a aktualizacje są zabronione");						
							}//dokument istnieje na kasie a zmiany nie dozwolone				
							else if(drOldDoc.has("PominDokument")) {
								logSkippedDocument(drOldDoc, dr);
							}//if(drOldDoc.has("PominDokument"))
							else {
								canImportThisDocument = true;
								countD++;

								if(drOldDoc.has("PoleZmianaBezZmian"))
									bPoleZmianaBezZmian = drOldDoc.getBoolean("PoleZmianaBezZmian");
								canImportThisDocument = true;
								drAction = drOldDoc;
								docId = drAction.getId("DocId") ;
								// treatAsAccepted turns item import off, and CanAdd turns it back
								// on.
								if(drAction.has("treatAsAccepted"))
									canImportThisDocument = false;
								if(drAction.has("CanAdd"))
									canImportThisDocument = true;
							}
						}						
						
						if(canImportThisDocument && docId != null && !docId.isEmpty()){
							boolean savedDocumentAlreadyExistsInPos = false;
							
							// Source types 6, 2 and 3 tell the item source that the document
							// already exists on the POS.
							if((typDok == 6) || (typDok == 2) || (typDok == 3))
								savedDocumentAlreadyExistsInPos = true;
							
							int docPosIdFrom = 	-1;
							// Item paging resumes after OstKolejnosc when PoleZmianaBezZmian was
							// true; otherwise it starts from -1.
							if((bPoleZmianaBezZmian)&&(drAction.has("OstKolejnosc"))){
								docPosIdFrom = drAction.getInt("OstKolejnosc");
							}//if
							
							int importIdAsDocumentDeliveryInTransi = -1;
							if(dr.has("DeliveryInTransit"))
								importIdAsDocumentDeliveryInTransi = dr.getInt("DeliveryInTransit");					
							
							//pobranie skojarzenie pozycji
							int km = context.getItemMappingMode(docId);
							// The position mapping is loaded with the first non-empty page, and hs
							// collects the positions returned by each item import.
							HashMap mapa = new HashMap();
							HashSet hs = new HashSet();
							boolean pierwsze = true;
							while(true) {
								RecordArray ra2 = source.getDocumentItems(importingPosId, docPosIdFrom, savedDocumentAlreadyExistsInPos);		
								if(ra2.size() == 0) //nie ma wiecej pozycji do importu
									break;

								if(pierwsze)
									mapa = context.getItemMapping(docId);//mapa skojarzenia pozycji
								
								//pozycje
								hs.addAll(context.importDocumentItems(docId, documentType, km, ra2, importIdAsDocumentDeliveryInTransi, mapa, bPartii));
								
								logger.log(Level.INFO , "Dokument: "+dr.getString("DocNumber")+", import pozycji dokumentu od Kolejnosc="+docPosIdFrom);		
								docPosIdFrom = Integer.parseInt(((DataRecord)ra2.get(ra2.size()-1)).getString("ExternalId"));
								pierwsze = false;
							}//while(true)
							
							
							// With lots, mapped positions not touched by this import have their
							// unused lots removed. Example: mapping values {1, 2, 3} with imported
							// positions {1, 3} remove the lots of position 2.
							if(bPartii) {//pozycje z mapy skojarzen, ktorych nie zaimportowano

								HashSet<Integer> hsDnot = new HashSet<Integer>();

								Iterator iter2 = mapa.values().iterator();
								while(iter2.hasNext()){
									Integer posId = (Integer)iter2.next();
									if(hs.contains(posId))
										continue;
									
									hsDnot.add(posId);
								}
								if(hsDnot.size()>0) {
									context.removeUnusedLots(docId, hsDnot, this.logger);
								}
							}							
						}//pozycje		
						
						if(drAction != null)//status				
							try {
								// The status is 0 for documents treated as accepted and 1
								// otherwise, then some action types override it. 1009 may be moved
								// and ends at 0. 1005 and 1007 go to 0 when ChangedByFifo is set.
								// 1010 ends at 1 when temporary documents were added, else at 0,
								// and is moved. 1020 and 1021 go to 0 and are moved, and 1014 goes
								// to 0. Moves happen only when the cursor allows them.
								boolean bTreatAsAccepted2 = drAction.has("treatAsAccepted");
								int type = drAction.getInt("Type");
									
								if(bTreatAsAccepted2)
									context.setDocumentStatus(docId, 0);
								else
									context.setDocumentStatus(docId, 1);
								
							    if(type == 1009){
							    	int underSave = 0;
							    	try {
							    		if(drAction.has("IsCorrection")) {
							    			if(drAction.getBoolean("IsCorrection") == false && context.isDocumentMoveDisabled() == false) {						    			
												context.moveDocument(docId);
											}
							    		}//if(drAction.has("IsCorrection"))
									} catch (MissingFieldException e) {
										// A missing field while moving is logged, and the status
										// is still set afterwards.
										logger.log(Level.SEVERE, "Błąd zmiany stanu dla dokumentu wydania wewnętrznego o Id= "+docId);
									}
									context.setDocumentStatus(docId,underSave);
								}//zmiana stanu dla dokumentow wydania wewnetrznego
							    
							    if((type == 1005)||(type == 1007)) {
							    	if(drAction.getBoolean("ChangedByFifo") == true)
							    		context.setDocumentStatus(docId,0);
							    }
							    
							    if((type == 1010)) {
							    	if(drAction.has("IfAddedTemporaryDocs") && drAction.getBoolean("IfAddedTemporaryDocs") == true)
							    		context.setDocumentStatus(docId,1);
							    	else
							    		context.setDocumentStatus(docId,0);
							    	
							    	if(context.isDocumentMoveDisabled() == false)
							    		context.moveDocument(docId);
							    }
							    
							    if((type == 1020) || (type == 1021)) {
							    	context.setDocumentStatus(docId,0);
							    	if(context.isDocumentMoveDisabled() == false)
							    		context.moveDocument(docId);
							    }
							    
							    if(type == 1014)
							    	context.setDocumentStatus(docId,0);
							    
							} catch (MissingFieldException e) {
								// A missing field during the status change is rethrown as a plain
								// Exception, which the phase catch wraps.
								logger.log(Level.SEVERE, "Blad zmiany statusu dokumentu o id = "+docId);
								throw new Exception("Blad zmiany statusu dokumentu o id = "+docId);
							}						
	               
					}//if(canImportIssueDeliveryList)
										
					// The cursor moves on for every record, skipped ones included, so the next
					// page starts after it.
					importDocumentIdFrom = importingPosId;
					chsFrom = chsDocFrom;
				}//for(int i = 0; i < ra.size(); i++)...					
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import dokumentow "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);					
		}

		//import partii
		try {
			// Lots are imported one at a time after all documents.
			iter = source.getLots();
			while(iter.hasNext()){//while						
				DataRecord dr = (DataRecord)iter.next();											
				context.importLot(dr, logger);
			}
			iter.close();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import partii towaru "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}	
		
		// Only headers that importDocumentHeader accepted are counted.
		return countD;
	}
	

  /**
   * Imports documents page by page with the source's read options and returns the number of
   * applied headers once a page comes back empty. Unlike importData it has no warehouse, franchise
   * or contract checks and no lot handling. The paging cursor is updated before the filters, so
   * skipped documents are passed over.
   */
  @Override
  public int importDocuments(DataImport source) throws ExportException {
    int count = 0;
    try {
      int id = -1;
      ChangeSet change = null;
      for (;;) {
        RecordArray received = source.readDocuments(change, id, source.getReadOptions());
        if (received.size() == 0) {
          return count;
        }
        for (int i = 0; i < received.size(); i++) {
          DataRecord header = (DataRecord) received.get(i);
          id = Integer.parseInt(header.getString("ExternalId"));
          change = ChangeSetFactory.fromDate(header.getDate("Zmiana"));
          boolean accepted = false;
          boolean canAdd = header.getBoolean("AllProductInPos");
          boolean inWrite = isDocumentBeingSaved(header);
          if (inWrite) {
            canAdd = false;
            // dokument jest w zapisie - zapisanie dokumentu zostaje wstrzymane
            try {
              logger.log(java.util.logging.Level.INFO,
                  "Dokument o numerze: " + header.getString("DocNumber") + " nie zostal zapisany, poniewaz jest w zapisie");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // For ExtType 1 the document is imported only when the cursor already finds one with
          // this ExternalId.
          Integer exttype = header.getInteger("ExtType");
          if (canAdd && exttype.intValue() == 1) {
            // dokument nie istnieje na stanowisku kasowym - nie mozna importowac kolejnych pozycji
            if (context.findDocumentByExternalId(String.valueOf(id)) == null) {
              canAdd = false;
            }
          }
          if (!canAdd) {
            continue;
          }
          int docType = 0;
          DocumentId docId = null;
          boolean applyItems = false;
          DataRecord appliedDoc = null;
          // metoda zapisze lub zaktualizuje dokument
          DataRecord logInfo = context.importDocumentHeader(header, true, currentStep, logger, source.getImportOptions(), false);
          if (logInfo == null) {  // dokument juz istnieje ale aktualizacje sa zablokowane - pominiecie dokumentu
            logger.log(java.util.logging.Level.INFO,
                "Dokument o numerze: " + header.getString("DocNumber") + " nie został zapisany, ponieważ istnieje już na kasie, a aktualizacje są zabronione");
          } else if (logInfo.has("PominDokument")) {
            // dokument nie zostal zapisany, poniewaz zostal pominiety
            logSkippedDocument(logInfo, header);
          } else {
            if (logInfo.has("PoleZmianaBezZmian")) {
              accepted = logInfo.getBoolean("PoleZmianaBezZmian");
            }
            applyItems = true;
            appliedDoc = logInfo;
            docId = logInfo.getId("DocId");
            docType = header.getInteger("Type");

            if (logInfo.has("treatAsAccepted")) {
              applyItems = false;
            }

            // dokument juz istnieje ale umozliwiamy dopisywanie pozycji
            if (logInfo.has("CanAdd")) {
              applyItems = true;
            }

            count++; // aplikowanie dokumentu zliczane jest jako import dokumentu
          }

          HashMap dokConfirmedPositions = new HashMap<>();
          if (applyItems) {
            int lastExtId = -1;
            // Item paging resumes after OstKolejnosc only when PoleZmianaBezZmian was true.
            if (accepted) {
              if (logInfo.has("OstKolejnosc")) {
                lastExtId = logInfo.getInteger("OstKolejnosc");
              }
            }

            // import pozycji w kolejnych pakietach
            boolean first = true;
            for (;;) {
              RecordArray items = source.getDocumentItems(id, lastExtId, false);
              if (items.size() == 0) {
                break;
              }
              if (first) {
                dokConfirmedPositions = context.getItemMapping(docId);
              }

              // Items are imported with mapping mode 0, no delivery-in-transit id (-1) and no
              // lots.
              context.importDocumentItems(docId, docType, 0, items, -1, dokConfirmedPositions, false);

              logger.log(java.util.logging.Level.INFO,
                  "Dokument: " + header.getString("DocNumber") + ", import pozycji dokumentu od Kolejnosc=" + lastExtId);

              DataRecord nextId = (DataRecord) items.get(items.size() - 1);
              lastExtId = Integer.parseInt(nextId.getString("ExternalId"));
              first = false;
            }
          }

          // The status is 0 for accepted documents and 1 otherwise, and the id is read again from
          // the applied record under docId.
          if (appliedDoc != null) {
            try {
              boolean treatAsAccepted = appliedDoc.has("treatAsAccepted");
              docId = appliedDoc.getId("docId");
              if (treatAsAccepted) {
                context.setDocumentStatus(docId, 0);
              } else {
                context.setDocumentStatus(docId, 1);
              }
            } catch (MissingFieldException e) {
              logger.log(Level.SEVERE, "Blad zmiany statusu dokumentu o id = " + docId);
              throw new Exception("Blad zmiany statusu dokumentu o id = " + docId);
            }
          }
        }
      }

    } catch (Throwable ex) {
      logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import dokumentow " + ex.getMessage(), ex);
      throw new ExportException(ex.getMessage(), ex);
    }
  }

  /**
   * PominDokumentPowod codes 0, 1 and 2 pick the explanations below; 1 and 2 also add
   * PominDokumentData. Any other code logs only the first sentence.
   */
  private void logSkippedDocument(DataRecord logInfo, DataRecord header) {
    String locMessage = "Dokument o numerze: " + header.getString("DocNumber") + " nie został zapisany. ";
    Integer locStatus = logInfo.getInteger("PominDokumentPowod"); // kod powodu
    if (locStatus.intValue() == 0) {
      locMessage += "Parametr programu ScServer wstrzymuje import nieistniejących dokumentów.";
    } else if (locStatus.intValue() == 1) {
      locMessage += "Parametr programu ScServer nie pozwala importować dokumentów utworzonych przed określoną liczbą dni. ";
      locMessage += "Data dokumentu: " + ChangeSetFactory.fromDate(
          logInfo.getDate("PominDokumentData")).format("yyyy-MM-dd HH:mm:ss");
    } else if (locStatus.intValue() == 2) {
      locMessage += "Parametr programu ScServer nie pozwala importować dokumentów utworzonych przed określoną liczbą dni. "
          + "Dokument MW po stronie bazy centralnej jest powiązany z dokumentem MP. ";
      locMessage += "Data dokumentu: " + ChangeSetFactory.fromDate(
          logInfo.getDate("PominDokumentData")).format("yyyy-MM-dd HH:mm:ss");
    }

    logger.log(Level.INFO, locMessage);
  }

  /**
   * Eligibility is whatever DocumentApplier.isEligible returns for the command.
   */
  private boolean isDocumentEligible(DataRecord header) {
    return DocumentApplier.isEligible(header);
  }

  /**
   * When enabled, selects receipts of type 19 from the filter's start id upward, with
   * Integer.MAX_VALUE as an open upper bound, within the filter's time range.
   */
  @Override
  public void exportFifoDocuments(FifoExportRequest filter) throws ExportException {
    ExportFilter commonFilter = filter.getFilter();

    if (filter.isEnabled()) {
      exportReceiptRows(
          dataSource.findReceipts(Integer.valueOf(commonFilter.getStartId()),
          Arrays.asList(Integer.valueOf(19)),
          Integer.valueOf(Integer.MAX_VALUE),
          null,
          commonFilter.getRangeStart(),
          commonFilter.getRangeEnd()),
          filter,
          buildFifoExportMessage(
          commonFilter.getRangeStart(),
          commonFilter.getRangeEnd(),
          Integer.valueOf(commonFilter.getStartId())));

    }
  }

  /**
   * Adds each type-19 row's FIFO document to the request by name and data. A null result, which
   * the log text ties to an old database structure, is logged and skipped. Every row is counted,
   * and the cursor is closed and the timer stopped in finally.
   */
  private void exportReceiptRows(DeviceIterator rows, FifoExportRequest collector, String message) throws ExportException {
    int count = 0;
    ExportFilter result = collector.getFilter();
    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();
    try {
      while (rows.hasNext()) {
        DataRecord row = rows.next();
        switch (row.getInteger("type")) {
          case 19:
            ExportedDocument receipt = dataSource.exportFifoDocument(row.getId("receiptid"),
                result.getRangeStart(), result.getRangeEnd());
            if (receipt != null) {
              collector.addDocument(receipt.getName(), receipt.getData());
            } else {
              logger.log(Level.INFO, "Nie można wykonać eksportu dokumentu Fifo ponieważ struktura bazy jest zbyt stara");
            }
            break;
          default:
            break;
        }
        count++;
      }
    } catch (MissingFieldException ex) {
      throw new ExportException("Eksport listy dokumentów Fifo", ex);
    } finally {
      rows.close();
      timer.stop();
    }

    StringBuilder builder = new StringBuilder(message + " Wyeksportowano dokumentów: " + count + " w czasie ");
    builder.append(formatDuration(timer.getElapsed()) + " sek.");
    if (count > 0) {
      logger.log(Level.INFO, builder.toString());
    }
  }

  /**
   * Sends lot settlements to the handler in batches of 100 under LotClears and returns the last
   * batch reply. Rows without ReceiptExternalId are still sent but logged. For receipts of type 1
   * or 10, their LastUpdate is touched so they are sent again. Example: 250 rows go out as 100,
   * 100 and 50; an empty cursor returns an empty record.
   */
  private DataRecord sendLotClear(DeviceIterator rows, ExportHandler cursor, String message) throws ExportException {
    DataRecord status = new MutableDataRecord();

    int count = 0;

    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();

    try {
      int packageSize = 100;
      HashSet<String> keySet = new HashSet<String>();
      ArrayList<DataRecord> items = new ArrayList<DataRecord>();
      while (rows.hasNext()) {
        DataRecord row = rows.next();

        // tworzymy pakiety
        String extId = row.getString("ReceiptExternalId");
        if (extId == null || extId.length() == 0) {
          // pozycje bez receiptExternalId przesylamy z adnotacja do logu
          BigDecimal receiptItemId = row.getDecimal("receiptitemid");
          BigDecimal lotId = row.getDecimal("lotid");
          int receiptId = row.getDecimal("ReceiptId").intValue();
          int posId = row.getDecimal("posId").intValue();

          DocumentId singleId = PosCacheFactory.getInstance().createId(
              new int[]{
                posId,
                receiptId
              });

          Pos72Receipt singleReceipt = dataSource.getReceipt(singleId);
          String prefix = "[sendLotClear] Rozliczenie partii towaru o identyfikatorze wewnętrznym"
              + "  dla lotId = " + lotId.toString() + ". Pozycja dokumentu " + singleReceipt.getDocumentNumber()
              + ", receiptId = " + singleReceipt.getReceiptId()
              + ", identyfikator pozycji: receiptitemid = " + receiptItemId;

          String customInfo;
          switch (singleReceipt.getType()) {
            case 1:
            case 10:
              String key = singleReceipt.getReceiptId() + ";" + singleReceipt.getPosId();
              // keySet holds receiptId;posId, so each receipt is touched at most once per call.
              if (!keySet.contains(key)) {
                customInfo = prefix
                    + " ma identyfikator zewnętrzny równy NULL. Aktualizacja pola LastUpdate dokumentu "
                    + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                    + " receiptId = " + singleReceipt.getReceiptId() + "] w celu ponownej wysyłki do PC-Market. ";
                logger.log(Level.INFO, customInfo);
                // wymuszenie ponownego wyslania paczki do PC-market
                dataSource.updateLastUpdate(singleId);
                keySet.add(key);
              }
              break;

            default:
              customInfo = prefix
                  + " ma identyfikator zewnętrzny równy NULL. W przypadku zatrzymanej wymiany danych należy wymusić "
                  + "ponowny eksport dokumentu " + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                  + " receiptId = " + singleReceipt.getReceiptId() + "] do PC-Market. ";
              logger.log(Level.INFO, customInfo);
              break;
          }
        }
        items.add(row);
        count++;
        // items is cleared before the BrakujacyDokument check. After that break the remainder send
        // below finds nothing, and rows not yet read stay unsent.
        if (items.size() >= packageSize) {
          // przesylamy bloki po packageSize pozycji
          ArrayValue array = new ArrayValue(ColumnType.STRUCT);
          for (DataRecord item : items) {
            array.add(item);
          }
          MutableDataRecord request = new MutableDataRecord();
          request.put("LotClears", array);
          status = cursor.sendLotClears(request, new LotClearResponseHandler(this, cursor));
          items.clear();
          if (status.has("BrakujacyDokument")) {
            // zatrzymanie eksportu do czasu wysyłki nadrzednego dokumentu
            break;
          }
        }
      }
      if (items.size() > 0) {
        // przesylamy pozostala czesc pozycji
        ArrayValue array = new ArrayValue(ColumnType.STRUCT);
        for (DataRecord item : items) {
          array.add(item);
        }
        MutableDataRecord request = new MutableDataRecord();
        request.put("LotClears", array);
        status = cursor.sendLotClears(request, new LotClearResponseHandler(this, cursor));
      }
      // finish runs after the last batch; any Throwable is printed and wrapped.
      cursor.finish();
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new ExportException(ex.getMessage(), ex);
    } finally {
      rows.close();
    }

    timer.stop();
    if (count > 0) {
      logger.log(Level.INFO, "[sendLotClear]" + message + " Wyeksportowano: " + count
          + " w czasie " + formatDuration(timer.getElapsed()) + " sek."
          + formatAverageDuration(timer.getElapsed(), count));
    }
    return status;
  }

  /**
   * Sends new lots one row at a time and stores the returned LotExternalId against LotId. A row
   * with Status 0, or with a missing product, receipt or item external id, is not sent. For a
   * missing id the receipt is logged, and for types 1 and 10 its LastUpdate is touched once per
   * receipt. Only sent rows are counted.
   */
  private void sendLotStore(DeviceIterator rows, ExportHandler cursor, String message) throws ExportException {
    int count = 0;

    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();

    try {

      HashSet<String> keySet = new HashSet<String>();
      while (rows.hasNext()) {
        DataRecord row = rows.next();
        boolean stopped = false;
        String prodExtId = row.getString("ProdExtId");
        String dokExtId = row.getString("ReceiptExtId");
        String pozExtId = row.getString("ItemExtId");
        int lotStatus = row.getInteger("Status");
        // An empty item external id counts as missing, while empty product and receipt ids do not.
        if (lotStatus == 0 || null == prodExtId || null == dokExtId || null == pozExtId || pozExtId.length() == 0) {
          int receiptId = row.getDecimal("ReceiptId").intValue();
          BigDecimal lotId = row.getDecimal("LotId");
          int posId = row.getDecimal("posId").intValue();
          if (lotStatus == 0) {
            // partia ma status = 0, nalezy ja pominac przy eksporcie do PC-Market
            String customInfo = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                + " ma status = 0. Partia zostanie pominięta przy eksporcie do PC-Market";
            logger.log(Level.INFO, customInfo);
          } else {
            // partia bez identyfikatorow zewnetrznych nie jest wysylana, informacja trafia do logu
            DocumentId singleId = PosCacheFactory.getInstance().createId(
                new int[]{
                  posId,
                  receiptId
                });

            Pos72Receipt singleReceipt = dataSource.getReceipt(singleId);

            String customInfo = "";
            switch (singleReceipt.getType()) {
              case 1:
              case 10:
                if (!keySet.contains(singleId.toString())) {
                  String prefix = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                      + " ma jeden z identyfikatorów zewnętrznych równy NULL ProdExtId=" + prodExtId
                      + ", dokExtId=" + dokExtId + ", pozExtId=" + pozExtId;
                  customInfo = prefix
                      + ". Aktualizacja pola LastUpdate dokumentu "
                      + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                      + " receiptId = " + singleReceipt.getReceiptId() + "] w celu ponownej wysyłki do PC-Market. ";
                  logger.log(Level.INFO, customInfo);

                  // wymuszenie ponownego wyslania paczki do PC-market.
                  dataSource.updateLastUpdate(singleId);
                  keySet.add(singleId.toString());
                }
                break;

              default:
                String prefix = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                    + " ma jeden z identyfikatorów zewnętrznych równy NULL ProdExtId=" + prodExtId
                    + ", dokExtId=" + dokExtId + ", pozExtId=" + pozExtId;
                customInfo = prefix
                    + ". W przypadku zatrzymanej wymiany danych należy wymusić "
                    + "ponowny eksport dokumentu " + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                    + " receiptId = " + singleReceipt.getReceiptId() + "] do PC-Market. ";
                logger.log(Level.INFO, customInfo);
                break;
            }
          }
          stopped = true;
        }
        if (!stopped) {
          DataRecord response = cursor.sendLotStore(row);

          // A reply without LotId leaves the cursor unchanged.
          if (response.has("LotId")) {
            context.setLotExternalId(response.getInteger("LotId"), response.getString("LotExternalId"));
          }

          count++;
        }
      }
      cursor.finish();
    } catch (Throwable ex) {
      throw new ExportException(ex.getMessage(), ex);
    } finally {
      rows.close();
    }

    timer.stop();
    if (count > 0) {
      logger.log(Level.INFO, "[sendLotStore] " + message + " Wyeksportowano nowych partii towaru: " + count
          + " w czasie " + formatDuration(timer.getElapsed()) + " sek."
          + formatAverageDuration(timer.getElapsed(), count));
    }
  }

  /**
   * Returns the repository's value and logs a failure before rethrowing it unchanged.
   */
  @Override
  public ChangeSet readRateLogLastEntryDate() throws ExportException {
    try {
      return dataSource.readRateLogLastEntryDate();
    } catch (ExportException ex) {
      logger.log(Level.SEVERE, "Problem w TDataExchangeEngine->readRateLogLastEntryDate()");
      throw ex;
    }
  }

  /**
   * True only when DokumentWZapisie is present and true. A missing field, or a
   * MissingFieldException while reading it, gives false.
   */
  private boolean isDocumentBeingSaved(DataRecord header) {
    try {
      if (header.has("DokumentWZapisie")) {
        return header.getBoolean("DokumentWZapisie");
      }
    } catch (MissingFieldException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Reports the gastro-set session state built during the most recent importData.
   */
  @Override
  public SessionStatus getSessionStatus() {
    return cacheHelper.getStatus();
  }
}
