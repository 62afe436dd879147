package unnamed;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import pl.com.galnolix.pcpos7.application.main.LoyaltySystem;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.SettingsException;
import pl.com.galnolix.pos72db.ProgramParameter;

/**
 * Imports the contents of an ImportRequest into a DocumentRepository and reports progress through
 * status and forwardProgress. busy marks an import in progress. Pending gastro sets and package
 * pairs are held in static maps that all instances share.
 */
class DataExchangeHandler implements ExportJob, ExportTask {

    private final DocumentRepository dataSource;

    ExportCursor context = null;

    private boolean cancelled = false;

    private final ExportCallback callback;

    private ExportContext context2;

    private EventDispatcher eventDispatcher = null;

    // logger programu
    private AppLogger logger = null;

    private MessageHandler handler = null;

    /**
     * Optional. When set, it is told when an import starts and when it finishes.
     */
    private ExchangeData exchangeData;

    /**
     * When true, a cancel during the product passes ends those loops quietly. When false, it
     * raises ExportAbortedException at the next 250-product check.
     */
    private volatile boolean interruptible = false;

    // czy logować przebieg importu
    private volatile boolean active = true;

    /**
     * On the first exchange the context2 decision is not applied. The flag is also passed to the
     * customer, loyalty account and product saves.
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

    private ProgressInfo progress = null;

    private int currentStep = -1;

    // wyniki zapisu zestawów gastro z bieżącej sesji importu
    private ExportSession cacheHelper = null;

    /**
     * Runs one import request section by section in a fixed order: program parameters, extra
     * parameters, POS stations, dictionaries, customers, loyalty accounts, consents, operators,
     * product groups, rules, shop and company data, formats, VAT rates, units, articles, products,
     * gastro retries, ingredients, templates, sets, price plans, then web and point rules. Most
     * sections stop or skip once dataSource reports a cancel. Each section wraps an
     * ExportException with its own message.
     */
    @Override
    public void importData(ImportRequest importRequest) throws ExportException, ExportAbortedException {
        // busy is set before the early-exit checks. Each path out of this method clears it again.
        busy.set(true);
        Releasable status = null;
        if (this.context2 != null) {
            ExportDecision decision = this.context2.decide(importRequest.getExchangeMode());
            // ABORT and STOP take effect only when this is not the first exchange; on the first
            // exchange the import runs whatever the decision. STOP also finishes the request,
            // while ABORT leaves it open. Both return before the try, so the finally block does
            // not run, and that is why busy is cleared by hand.
            if (this.firstExchange == false && decision.getKind() == DecisionKind.ABORT) {
                busy.set(false);
                return;
            } else if (this.firstExchange == false && decision.getKind() == DecisionKind.STOP) {
                busy.set(false);
                importRequest.finish();
                return;
            }
            // status stays null when there is no context2. reportStatus receives it as it is, and
            // the finally block releases it only when it is set.
            status = decision.getStatus();
        }
        // onImportStarted is called only past the early returns. From this point on it is matched
        // by onImportFinished in the finally block.
        if (this.exchangeData != null) {
            this.exchangeData.onImportStarted();
        }
        try {
            if (active) {
                logger.log(Level.INFO, "Rozpoczęcie importu danych");
            }
            // beginImport is paired with endImport in the finally block, which runs on every exit
            // from the try.
            this.eventDispatcher.beginImport();
            // cacheHelper is cleared for each import, so the hasResults check in the finally block
            // reflects only this call.
            this.cacheHelper.clear();
            // Skipped entirely once the data source reports a cancel.
            if (importRequest.hasProgramParameters() && !dataSource.isCancelled()) {
                try {
                    DataRecord pParam = importRequest.getProgramParameters();
                    MutableDataRecord drToStore = new MutableDataRecord();
                    String parametr1 = dataSource.getParameter(ProgramParameter.supportProductSerialNumbers, "_pcm");
                    // Booleans are compared in their stored text form, "1" or "0".
                    String parametr2 = pParam.getBoolean("SupportProductSerialNumbers").booleanValue() ? "1" : "0";
                    // A stored value that is null or empty always counts as different, so the
                    // parameter is written on its first import. Otherwise the stored text is
                    // compared with the incoming one, ignoring case.
                    if (parametr1 == null || parametr1.length() == 0 || !parametr1.equalsIgnoreCase(parametr2)) {
                        // The status text only tells a first import, where nothing was stored,
                        // apart from an update.
                        if (parametr1 != null && parametr1.length() != 0) {
                            reportStatus(status, "[Parametry programu] " + "aktualizacja parametru, obsługa partii towaru ");
                        } else {
                            reportStatus(status, "[Parametry programu] " + "importuję parametr, obsługa partii towaru ");
                        }
                        // zapis parametru
                        drToStore.put("SupportProductSerialNumbers", pParam.getBoolean("SupportProductSerialNumbers"));
                    }
                    String parametr3 = dataSource.getParameter(ProgramParameter.IsPriceFifoInThePriceStore, "_pcm");
                    String parametr4 = pParam.getBoolean("IsPriceFifoInThePriceStore").booleanValue() ? "1" : "0";
                    if (parametr3 == null || parametr3.length() == 0 || !parametr3.equalsIgnoreCase(parametr4)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, rozliczenia programem CenyFifo.Exe ");
                        // zapis parametru
                        drToStore.put("IsPriceFifoInThePriceStore", pParam.getBoolean("IsPriceFifoInThePriceStore"));
                    }

                    // odczyt parametru
                    String s1 = dataSource.getParameter(ProgramParameter.supportCustomerAccount, "_pcm");
                    // This value drives both the restart message and the card expiry settings
                    // below.
                    boolean paramWartosc = pParam.getBoolean("supportCustomerAccount");
                    String s2 = (paramWartosc ? "1" : "0");
                    boolean zmianaWartosciParam1 = false;
                    if (s1 == null || s1.length() == 0 || !s1.equalsIgnoreCase(s2)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, obsługa kont lojalnościowych ");
                        // zapis do bazy

                        drToStore.put("supportCustomerAccount", paramWartosc);

                        // pendingMessage is set only on a switch on from a missing value or from
                        // "0", or on a switch off from "1". A stored empty string with true is
                        // written without a message. Only switching on sets zmianaWartosciParam1.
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
                    boolean paramWartoscRabaty = pParam.getBoolean("RuleDiscount");
                    String s2Rabaty = (paramWartoscRabaty ? "1" : "0");

                    if (s1Rabaty == null || s1Rabaty.length() == 0 || !s1Rabaty.equalsIgnoreCase(s2Rabaty)) {
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, rabaty stałego klienta ");
                        // zapis do bazy
                        drToStore.put("RuleDiscount", pParam.getBoolean("RuleDiscount"));
                    }

                    // odczyt parametru ResourcesUrl systemu lojalnościowego
                    String parametr10 = "pcLoyaltyResourcesUrl";
                    // A missing pcLoyaltyResourcesUrl counts as "". If nothing is stored and ""
                    // arrives, nothing is written. A stored value that differs, ignoring case, is
                    // overwritten, also by "". For example, "ABC" stored and "abc" incoming is
                    // left as it is.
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
                    // A missing IsPCLPeriodicityRuleSupported means off. With nothing stored, off
                    // is not written. A stored value is rewritten whenever it differs from the
                    // incoming "1" or "0".
                    boolean wartoscParam = false;
                    if (pParam.has(nazwaParametru)) {
                        wartoscParam = pParam.getBoolean(nazwaParametru).booleanValue();
                    }
                    String nowaWartoscS = wartoscParam ? "1" : "0";
                    // odczyt wartości parametru istniejącego w bazie
                    String staraWartoscS = dataSource.getParameter(ProgramParameter.supportPCLPeriodicity, "PCLoyaltyService");
                    if ((staraWartoscS == null && wartoscParam) || (staraWartoscS != null && !staraWartoscS.equalsIgnoreCase(nowaWartoscS))) {
                        // zapis w bazie danych
                        reportStatus(status, "[Parametry programu] " + "importuję parametr, serwisu PC-Loyalty: obsługa cykliczności reguł ");
                        drToStore.put(nazwaParametru, wartoscParam);
                    }

                    // zapis do bazy danych
                    dataSource.saveParameters(drToStore);

                    // Reached after saveParameters, which is called even when drToStore is empty.
                    // Only when loyalty accounts were switched on are the two card expiry settings
                    // turned off, and each one only if it is currently on.
                    if (zmianaWartosciParam1 == true && MainApplication.getSettings() != null) {
                        // ustawienie powiązanych parametrów systemowych
                        if (MainApplication.getSettings().isCardExpiryFromCardCode()) {
                            try {
                                MainApplication.getSettings().setCardExpiryFromCardCode(false);
                                logInfo("Automatyczna zmiana wartości parametru: 'Data ważności karty na podstawie kodu karty' "
                                        + "na wartość: nie.");
                            } catch (SettingsException ex) {
                                // A failed settings change is printed and skipped. The import goes
                                // on, and the matching log line is not written.
                                ex.printStackTrace();
                            }
                        }
                        if (MainApplication.getSettings().isCardExpiryIgnored()) {
                            try {
                                MainApplication.getSettings().setCardExpiryIgnored(false);
                                logInfo("Automatyczna zmiana wartości parametru: 'Ignorować datę ważności karty' "
                                        + "na wartość: nie.");
                            } catch (SettingsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    reportStatus(status, "Import parametrów programu zakończony");

                } catch (ExportException ex) {
                    // Wraps with the program parameters message and keeps the original as the
                    // cause.
                    throw new ExportException("Błąd przy imporcie parametrów pracy programu ", ex);
                }
            }
            // dodatkowe parametry programu
            if (importRequest.hasAdditionalParameters() && !dataSource.isCancelled()) {
                try {
                    DataRecord pParam = importRequest.getAdditionalParameters();
                    // A null record skips the whole block.
                    if (pParam != null) {
                        // Set when any key below changed. drToStore is saved only then, unlike in
                        // the block above.
                        boolean wstawicDaneRaportB2B = false;
                        MutableDataRecord drToStore = new MutableDataRecord();
                        // pcmparKoniecOkresuZamknietego
                        String parametr1 = "pcmparKoniecOkresuZamknietego";
                        // This key and the following ones up to the VAT checks are read with
                        // getString without a has() check. A value is written only when it is
                        // non-empty, so an empty string never clears a stored value.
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
                            // Imported only when formula prices are supported; otherwise the key
                            // is ignored.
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
                        // From here on, keys are checked with has() before they are read.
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
                        // For mplatformLastErrorMsg an empty value has a meaning: it clears a
                        // stored message. It is written only when something non-empty was stored
                        // before.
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
                        if (pParam.has(parDrukFirmaNumerRejestrowyBDO)) {
                            String nowaWartoscDrukFirmaBDO = pParam.getString(parDrukFirmaNumerRejestrowyBDO);
                            String staraWartoscDrukFirmaBDOFromDB = dataSource.getParameter(ProgramParameter.printRegisterNumberBDO, "_pcm");
                            boolean zapisDoDB = false;
                            // Written when the stored value differs, including "" over a stored
                            // value. Nothing is written when both are empty, or when nothing is
                            // stored and "" arrives.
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
                        // Any value present in the record is written when nothing or an empty
                        // string is stored, even an empty value. An empty value over an empty
                        // store is therefore written again on every import. pcmparArtykuly below
                        // follows the same rule.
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

                        // wstawicDaneRaportB2B is true when at least one key above went into
                        // drToStore.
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

            if (importRequest.hasPosStations()) {
                int liczbaStanowiskPos = 0;
                try {
                    reportStatus(status,
                            "[Stanowiska POS] importuję ... ");
                    while (importRequest.hasPosStations() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextPosStation();

                        // A station returned by importPosStation is handed back to the request. A
                        // null result is still counted.
                        PosStation stacjaPos = dataSource.importPosStation(item.getRecord());
                        if (stacjaPos != null) {
                            importRequest.addPosStation(stacjaPos);
                        }
                        liczbaStanowiskPos++;
                    }
                    reportStatus(status,
                            "[Stanowiska POS] zaimportowano "
                            + liczbaStanowiskPos);

                    forwardProgress(ProgressKind.POS_PRINTER_INFO, liczbaStanowiskPos);

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie stanowisk POS.", ex);
                }
            }
            // Parametry konfiguracji systemowej
            if (importRequest.hasConfigParams()) {
                int liczbaParamKonfig = 0;
                try {
                    reportStatus(status, "[Parametry konfiguracji] importuję ... ");
                    ArrayList<DataRecord> listaParamKonf = new ArrayList<DataRecord>();
                    // Config params are buffered and sent in one call. After a cancel the batch is
                    // not sent, but the count still shows the items read.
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

                    if (dataSource.isCancelled() == false) {
                        // przeslanie do importu obrazków oraz paneli
                        ImageResult r = dataSource.importImages(
                                importRequest.getImages(),
                                importRequest.getPanels(),
                                status);
                        // Removed images reported by the data source are passed back to the
                        // request when present.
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
                        // ParamPcmDiscountRule only selects the status label; the record goes to
                        // importDiscountLevels either way.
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

                    while (importRequest.hasDutyFreeData() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextDutyFreeItem();
                        // Item types other than AIRLINE and AIRPORT are consumed and ignored.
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

                    ArrayValue listaFormatBarcode = new ArrayValue(ColumnType.STRUCT);
                    while (importRequest.hasBarcodeFormats() && !dataSource.isCancelled()) {
                        listaFormatBarcode.add(importRequest.nextBarcodeFormat().getRecord());
                        liczbaFormatiKodowKreskowych++;
                    }
                    DataRecord[] drPack = new DataRecord[listaFormatBarcode.size()];
                    for (int pi = 0; pi < listaFormatBarcode.size(); pi++) {
                        drPack[pi] = (DataRecord) listaFormatBarcode.get(pi);
                    }
                    // The formats read so far are sent in one call without a cancel check. After a
                    // cancel, the part read so far is still sent, possibly as an empty array.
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
                    while (importRequest.hasCategories() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCategory();
                        // Deletes and imports are counted apart; the status count and the progress
                        // use their sum.
                        if (item.getChangeKind() == ChangeKind.DELETE_ONE_ITEM) {
                            dataSource.deleteCategory(item.getRecord().getString("CategoryExtId"));
                            liczbaSkasowanychKategorii++;
                        } else {
                            dataSource.importCategory(item.getRecord());
                            liczbaKategorii++;
                        }
                        status.setValue(
                                ReportField.COUNT, liczbaKategorii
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
                int liczbaKategCl = 0;
                try {
                    reportStatus(status, "[Formaty kart rabatowych] importuję ... ");
                    while (importRequest.hasCardFormats() && !dataSource.isCancelled()) {
                        ExchangeItem item = importRequest.nextCardFormat();
                        // Deleted card formats are not counted.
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
                reportStatus(status, "[Klienci] importuję ...");

                boolean aktualizacjeNrKartyLojal = true;
                // With a fleet loyalty system enabled, importCustomer is told not to update
                // loyalty card numbers. Without settings the numbers are updated.
                if (MainApplication.isFleetLoyaltySupported()) {
                    if (MainApplication.getSettings() != null) {
                        if (MainApplication.getSettings().isLoyaltySystemEnabled(LoyaltySystem.UTAFLEET_LOYALTY)
                                || MainApplication.getSettings().isLoyaltySystemEnabled(LoyaltySystem.DEFAULTFLEET_LOYALTY)) {
                            // nie chcemy aby nastąpił import nr kart lojalnościowych
                            aktualizacjeNrKartyLojal = false;
                        }
                    }
                }

                int liczbaKontrahentow = 0;
                try {
                    while (importRequest.hasCustomers() && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextCustomer();
                        // CUSTOMER_SYNCH records are only synchronised. They are never added to
                        // customerExtId, so a cleanup request deletes those customers.
                        if (item.getChangeKind() == ChangeKind.CUSTOMER_SYNCH) {
                            dataSource.synchronizeCustomer(item.getRecord());
                        } else {
                            DataRecord customer = item.getRecord();

                            boolean tylkoStali = false;
                            if (customer.has("TylkoStaliKlienci")
                                    && customer.getBoolean("TylkoStaliKlienci")) {
                                tylkoStali = true;
                            }

                            boolean czyAktywny = true;
                            if (customer.getBoolean("IsDeleted")) {
                                czyAktywny = false;
                            }

                            // With TylkoStaliKlienci set, a customer is imported only when it is
                            // not deleted and is either retail or central store; otherwise it is
                            // deleted. Without that flag, IsDeleted is ignored and the customer is
                            // imported.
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
                        liczbaKontrahentow++;
                        // Progress and log every 100 customers. For example, 250 customers update
                        // at 100 and 200, and the final count follows after the loop.
                        if (liczbaKontrahentow % 100 == 0) {
                            status.setValue(ReportField.COUNT, liczbaKontrahentow);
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
                if (dataSource.isCancelled() == false) {
                    try {
                        // deleteCustomersExcept receives the ExtIds imported earlier in this same
                        // call, so this step has to stay after the customer loop. CUSTOMER_SYNCH
                        // records and customers deleted by the TylkoStaliKlienci rule are not in
                        // the list. When the request carried no customers, the list is empty.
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

                    // Only one of the two program checks is made. With existing accounts it is
                    // hasLoyaltyProgram(false), otherwise hasLoyaltyProgram(true), and the other
                    // flag stays false. All three flags are computed once, before the loop, and
                    // stay the same for every batch.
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
                            // Accounts are sent in batches of 30, flushed as soon as a batch
                            // reaches 30 records. For example, 65 accounts give two calls of 30
                            // inside the loop and a final call of 5 after it. Every call shares
                            // deactivatedCardRequest, which the calls fill with cards to
                            // deactivate.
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
                        // Status and progress every 100 accounts, log every 500. Since 500 is a
                        // multiple of 100, the nested check is reached.
                        if (liczbaKontLojalnosciowych % 100 == 0) {
                            status.setValue(ReportField.COUNT, liczbaKontLojalnosciowych);
                            forwardProgress(ProgressKind.CUSTOMER, liczbaKontLojalnosciowych);

                            if (liczbaKontLojalnosciowych % 500 == 0) {
                                logger.log(Level.INFO, "[Konta lojalnościowe] zaimportowano "
                                        + liczbaKontLojalnosciowych + " kont");
                            }
                        }
                    }
                    // jeżeli zostały jakieś konta to je też wstaw
                    if (drConts.size() > 0 && dataSource.isCancelled() == false) {
                        // The final partial batch of 1 to 29 accounts, skipped after a cancel.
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
                    logger.log(Level.INFO, "[Konta lojalnościowe] zaimportowano "
                            + liczbaKontLojalnosciowych + " kont");

                } catch (ExportException ex) {
                    throw new ExportException(
                            "Błąd przy imporcie kont lojalnościowych ", ex);
                }

                // Deactivation runs once, after all batches, and sits outside the try, so its
                // failure is not wrapped with the loyalty accounts message. It also runs after a
                // cancel, with whatever cards were collected up to that point.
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
            reportStatus(status, "[Stan zgód] importuję ... ");

            ChangeSet changeSetType = importRequest.getConsentChangeSet();
            int wartoscMaxKontrId = 0;
            int wartoscMaxZgId = 0;
            // Consent statuses are always requested, whether or not the request carries other
            // data. Pages are fetched with a cursor made of the last MaxKontrId and MaxZgId, both
            // starting at 0. The loop ends on a null page, a page without StanZgodImport, an empty
            // page, or CzyOstatnia equal to 1. It does not check isCancelled.
            while (true) {
                DataRecord drStanZgod = importRequest.getConsentStatuses(changeSetType,
                        wartoscMaxKontrId, wartoscMaxZgId);
                if (drStanZgod != null
                        && drStanZgod.has("StanZgodImport")) {
                    liczbaOtrzymanychZgod += drStanZgod.getArray(
                            "StanZgodImport").size();
                    // An empty page ends the loop before importConsentStatuses, so an empty page
                    // is never sent to the data source. Its size of 0 has already been added to
                    // the counter, which leaves the count unchanged.
                    if (drStanZgod.getArray("StanZgodImport").size() == 0) {
                        break;
                    }
                    reportStatus(status, "[Stan zgód] importuję ... "
                            + liczbaOtrzymanychZgod);
                    forwardProgress(ProgressKind.CONSENT_STATUS, liczbaOtrzymanychZgod);

                    // The count is set before the page is written, so it already includes the page
                    // in progress. For example, after pages of 200 and 150 it shows 350 while the
                    // second page is being imported.
                    status.setValue(ReportField.COUNT, liczbaOtrzymanychZgod);
                    dataSource.importConsentStatuses(drStanZgod);
                    logger.log(Level.INFO, "[Import stanów zgód] " + liczbaOtrzymanychZgod);
                } else {
                    break;
                }
                // The cursor for the next request comes from this page. getInteger is unboxed into
                // int here, so every non-empty page must carry both MaxKontrId and MaxZgId.
                wartoscMaxKontrId = drStanZgod.getInteger("MaxKontrId");
                wartoscMaxZgId = drStanZgod.getInteger("MaxZgId");
                // CzyOstatnia is optional. Without it, only a null, keyless or empty page stops
                // the loop.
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
                    // beginProductGroupsImport and endProductGroupsImport bracket the loop. The
                    // end call is reached after a cancel but not after an exception inside the
                    // loop.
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
                    while (importRequest.hasNextLotProfile() &&
                            !dataSource.isCancelled()) {
                        DataRecord drLP = importRequest.nextLotProfile().getRecord();
                        drLotProfiles.add(drLP);
                        liczbaProfiliPartii++;
                    }
                    // The lot profiles read so far are sent in one call without a cancel check.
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

                // ruleExtIds holds only the rules read in this call. When
                // shouldRemoveObsoleteRules is set, every rule not in it is deleted. A request
                // that only asks for removal therefore passes an empty list, and after a cancel
                // the list holds only the rules read so far.
                try {
                    while (importRequest.hasDiscountRules() && !dataSource.isCancelled()) {

                        ExchangeItem item = importRequest.nextDiscountRule();
                        DataRecord drRule = item.getRecord();

                        dataSource.importDiscountRule(drRule);
                        ruleExtIds.add(drRule.getString("RuleExtId"));

                    }
                    reportStatus(status, "[Reguły rabatowe systemu lojalnościowego] zaimportowano " + ruleExtIds.size() + " reguł.");
                    forwardProgress(ProgressKind.RULE_DISCOUNT_LOYALTY_SYSTEM, ruleExtIds.size());

                    // Runs after the import loop, so the kept list contains every rule imported in
                    // this call.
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

            // The message about the loyalty account switch is shown here, after both rule sections
            // and before the shop data. pendingMessage is set only by the program parameters block
            // and is not cleared in this method.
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
                // getArticles is always called; null means the request has no articles.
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
                // In list mode every product is deleted before the product loop, so the incoming
                // product stream becomes the whole product list. This runs even when the data
                // source already reports a cancel.
                dataSource.deleteAllProducts();
            }

            // | ------------------- Towary ----------------------- |
            int liczbaTowarow = 0;
            // pomiar czasu importu towarów
            Stopwatch stoper = ChangeSetFactory.createStopwatch();
            // Filled by collectBarcodeFormats and passed to applyDefaultBarcode for every product
            // update, in both passes.
            ArrayList<String> listToSaveProductIdentiers = new ArrayList<String>();
            // Marks that product preparation has run. Both product passes check it, so preparation
            // happens at most once, and later sections pass it to collectBarcodeFormats.
            boolean zaakceptowanoPoczatekListyTowarow = false;
            // Only the last save error is kept. Earlier ones are overwritten, and the loop goes on
            // with the next product.
            ProductSaveException obecnySproduktProductSaveException = null; // przechwyt wyjątku
            // productPackages is emptied at the start of every product phase, so only pairs
            // recorded in this import are linked. handlers, by contrast, keeps pending gastro sets
            // between imports.
            productPackages.clear();
            while (importRequest.hasProducts() && dataSource.isCancelled() == false) {
                // Preparation runs once, before the first product: barcode formats are collected,
                // the stopwatch is started, and the status count is reset to 0.
                if (zaakceptowanoPoczatekListyTowarow == false) {
                    reportStatus(status, "Przygotowanie do importu towarów...");

                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu towarów rozpoczęte");
                    }
                    collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                    if (active) {
                        logger.log(Level.INFO, "Przygotowanie do importu towarów zakończone");
                    }
                    stoper.start();
                    reportStatus(status, "Import towarów");
                    if (status != null) {
                        status.setValue(ReportField.COUNT, 0);
                    }
                    zaakceptowanoPoczatekListyTowarow = true;
                    stoper.start();
                }

                ExchangeItem exchangeItem = importRequest.nextProduct();
                DataRecord drProduct = exchangeItem.getRecord();

                switch (exchangeItem.getChangeKind()) {
                    // usunięcie towaru
                    case DELETE_ONE_ITEM:
                        dataSource.deleteProduct(drProduct
                                .getString("ProductExtId"));
                        break;
                    // aktualizacja towaru
                    case UPDATE:
                        // applyDefaultBarcode returns the record to save. The delete and barcode
                        // cases use the raw record.
                        DataRecord drProductParsed = this.applyDefaultBarcode(
                                listToSaveProductIdentiers, drProduct);
                        try {
                            // The second argument is true only for a local session.
                            ProductSaveResult productSaveResult = dataSource.saveProduct(
                                    drProductParsed,
                                    !importRequest.isRemoteSession(),
                                    this.firstExchange);

                            // A gastro set that could not be saved yet goes into the static
                            // handlers map under its ProductExtId. The map outlives this call and
                            // this instance, so the entry is retried in this import's second pass
                            // and again in later imports until a save succeeds. A later record
                            // with the same ProductExtId replaces the queued one.
                            if (productSaveResult.isGastroSetPending()) {
                                handlers.put(drProductParsed.getString("ProductExtId"), exchangeItem);
                            }

                            // A package pair is recorded only when the save reports the link as
                            // pending and the record has PackageExtId. A later record for the same
                            // product replaces the pair.
                            if (productSaveResult.isPackageLinkPending() && drProductParsed.has("PackageExtId")) {
                                productPackages.put(drProductParsed.getString("ProductExtId"),
                                        drProductParsed.getString("PackageExtId"));
                            }

                            // wynik zapisu trafia do listy kompletów do gastro zależnie od trybu importu
                            if (importRequest.getGastroSetsMode() == ConfirmMode.Tak
                                    || importRequest.getGastroSetsMode() == ConfirmMode.Tak_bez_nowych
                                    && !productSaveResult.isNew()) {
                                // Reached when the mode is Tak, or when it is Tak_bez_nowych and
                                // the product already existed. && binds before ||, so the isNew
                                // test applies to Tak_bez_nowych only. With Tak every saved
                                // product result is added to cacheHelper, new ones included.
                                this.cacheHelper.add(productSaveResult);
                            }
                        } catch (ProductSaveException productSaveException) {
                            obecnySproduktProductSaveException = productSaveException;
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
                ++liczbaTowarow;
                if (liczbaTowarow % 250 == 0) {
                    // This check runs every 250 products, at 250, 500, 750 and so on. When
                    // interruptible is false, a cancel aborts the whole import with
                    // ExportAbortedException. When it is true, the while condition ends the loop
                    // quietly and the later sections apply their own isCancelled checks.
                    if (!interruptible && dataSource.isCancelled()) {
                        throw new ExportAbortedException(
                                "Otrzymałem żądanie zakończenia pracy wymiany "
                                + "danych, wczytywanie towarów przerwane");
                    }

                    if (status != null) {
                        status.setValue(
                                ReportField.COUNT, liczbaTowarow);
                    }
                    forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);
                }
            }
            stoper.stop();
            // Only the last product save error is shown, and only after the loop.
            if (obecnySproduktProductSaveException != null) {
                if (this.eventDispatcher != null) {
                    this.eventDispatcher.showMessage(obecnySproduktProductSaveException.getMessage());
                }
            }
            //
            // obsługa uzupełnienia tandemów
            //
            int uzupelnioneTandemy = 0;
            // Package links are made after the whole main product loop, using pairs whose link the
            // save reported as pending. uzupelnioneTandemy counts linkProductPackage calls, one
            // per recorded product.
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
                // A cancel skips the remaining entries with continue rather than break. Every
                // entry is still visited, but nothing is done with it.
                if (dataSource.isCancelled()) {
                    continue;
                }
                // True only when the main loop received no products. The preparation then runs
                // here, once, for the retry pass alone.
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
                        status.setValue(ReportField.COUNT, 0);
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
                            // A retry counts as saved once the set is no longer pending. A
                            // ProductSaveException here is swallowed, and the entry stays in
                            // handlers for the next import.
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
                ++liczbaTowarow;
                if (liczbaTowarow % 250 == 0) {
                    // Same 250-step rule as in the main loop. liczbaTowarow continues from the
                    // main loop's count, so the checks fall on the combined total.
                    if (!interruptible && dataSource.isCancelled()) {
                        throw new ExportAbortedException(
                                "Otrzymałem żądanie zakończenia pracy wymiany "
                                + "danych, wczytywanie towarów przerwane");
                    }

                    if (status != null) {
                        status.setValue(
                                ReportField.COUNT, liczbaTowarow);
                    }
                    forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);
                }
            }

            // usuwam z listy zestawy gastro, które udało się zapisać
            for (String doUsunieciaZHandlersaIdentyfKomplety : listaNiezaimportowachGastroDoUpdateList) {
                // Saved gastro sets are removed only after the loop ends. Removing from a HashMap
                // while walking its entrySet would throw ConcurrentModificationException.
                handlers.remove(doUsunieciaZHandlersaIdentyfKomplety);
            }

            // Logged when active, or regardless of active when any link was made.
            if (active || (uzupelnioneTandemy > 0)) {
                logger.log(Level.INFO, "Uzupelniono tandemow: " + uzupelnioneTandemy);
            }
            if (zaakceptowanoPoczatekListyTowarow) {
                // Elapsed time in whole seconds by integer division, so 2999 ms prints 2.
                System.out.println("Towary zaimportowane: "
                        + stoper.getElapsed() / 1000L + " sek.");
                if (active || (liczbaTowarow > 0)) {
                    logger.log(Level.INFO, "Zaimportowano towarów: " + liczbaTowarow);
                }
            }
            // Reported even when no products came, with a count of 0.
            forwardProgress(ProgressKind.PRODUCT, liczbaTowarow);

            // identyfikatory zaimportowanych wzorców receptur
            HashSet<String> ingredientsList = new HashSet<String>();

            // | --------------- Dane receptur --------------------|
            if (importRequest.hasIngredients()) {
                collectBarcodeFormats(zaakceptowanoPoczatekListyTowarow, listToSaveProductIdentiers);
                int liczbaReceptur = 0;
                try {
                    while (importRequest.hasIngredients() && !dataSource.isCancelled()) {
                        try {
                            dataSource.importIngredient(
                                    importRequest.nextIngredient().getRecord(),
                                    ingredientsList);
                            liczbaReceptur++;
                        } catch (IngredientException e) {
                            // A failing ingredient is logged and skipped. It is not counted, and
                            // the loop goes on with the next one.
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
                    // ingredientsList holds the ids collected by importIngredient in this call,
                    // and every pattern outside it is deleted. When the request carried no
                    // ingredients, the set is empty.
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
                        dataRecords.add(importRequest.nextTransferTemplate().getRecord());
                    }
                    // zapis wszystkich wzorców jednym wywołaniem
                    if (dataRecords.size() > 0 && dataSource.isCancelled() == false) {
                        // All templates go in one call, and only when at least one was read and no
                        // cancel is pending.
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
                // Runs without a cancel check.
                int usuwnieBledneOperacjePrzesuniec = dataSource.clearTransferTemplates();
                if (usuwnieBledneOperacjePrzesuniec > 0) {
                    reportStatus(status, "[Wzorce receptur] usunięto "
                            + usuwnieBledneOperacjePrzesuniec
                            + " wzorców receptur.");
                }
            }

            // | ----------- Komplety -------------------- |
            if (importRequest.hasProductSets()) {
                int liczbaKompletow = 0;
                reportStatus(status, "[Komplety] importuję ... ");

                String idxReferencyjny = "";
                boolean czyImportowalemDane = false;
                // Product sets are paged by the reference index that importProductSets returns,
                // starting from the empty string. Only Ostatnia equal to 1 stops the loop; an
                // empty page does not. No cancel check is made here.
                while (true) {
                    DataRecord drKomplety = importRequest.getProductSets(idxReferencyjny);
                    RecordArray drRecKompletow = drKomplety.getArray("Komplety");
                    Integer jestOstatni = drKomplety.getInteger("Ostatnia");
                    reportStatus(status, "[Komplety] importuję ... " + liczbaKompletow);
                    idxReferencyjny = dataSource.importProductSets(drRecKompletow);
                    liczbaKompletow += drRecKompletow.size();
                    forwardProgress(ProgressKind.KOMPLETY, liczbaKompletow);

                    status.setValue(
                            ReportField.COUNT,
                            liczbaKompletow);
                    logger.log(Level.INFO, "[Komplety] " + liczbaKompletow);
                    //
                    if (drRecKompletow.size() > 0) {
                        czyImportowalemDane = true;
                    }
                    //
                    if (jestOstatni == 1) {
                        // The page flagged last is imported before the loop stops, so its sets are
                        // counted too.
                        break;
                    }
                }
                //
                if (czyImportowalemDane) {
                    // Called only when at least one page held sets. A single last page of size 0
                    // skips it.
                    dataSource.finishProductSetsImport();
                }
            }

            // | --------- Dane harmonogramów cen ---------- |
            if (importRequest.hasPricePlans()) {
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
                        status.setValue(
                                ReportField.COUNT,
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

                        // importWebDiscountRule may return null. Its RuleExtId is still added
                        // below, so such a rule is kept by the obsolete-rule deletion, but it is
                        // counted in neither type counter.
                        DiscountRuleResult regulaWlozona = dataSource.importWebDiscountRule(drRule);

                        ruleExtIds.add(drRule.getString("RuleExtId"));

                        // liczenie zapisanych reguł
                        if (regulaWlozona != null) {
                            if (regulaWlozona.isImported()) {
                                if (isSupportedType(drRule.getInteger("Type").intValue())) {
                                    liczbaListStandard++;
                                } else {
                                    liczbaListPointes++;
                                }

                                // Rules resolved as Regula_KomunikatDlaKasjera are split by their
                                // active flag into two sets of database ids. Both sets go to
                                // updateIncompleteImportedGraphics after the loop. LinkedHashSet
                                // drops duplicate ids and keeps the order in which they were first
                                // seen.
                                if (DiscountReasonResolver.resolve(regulaWlozona.getReasonCode()) == DiscountReason.Regula_KomunikatDlaKasjera) {
                                    // id z bazy
                                    if (regulaWlozona.isActive() == true) {
                                        regulyDoWywalenia.add(regulaWlozona.getId());
                                    } else {
                                        regulyNieAktywne.add(regulaWlozona.getId());
                                    }
                                }
                                // Rules left in state InCompleted_WriteExternalId have their
                                // external ids gathered, and the list goes to storeJoinedList
                                // after the loop.
                                if (regulaWlozona.getState() == DiscountRuleState.InCompleted_WriteExternalId) {
                                    regulyDoZapisania.add(regulaWlozona.getExternalId());
                                }
                            }
                        }
                    }
                    //
                    storeJoinedList(regulyDoZapisania);
                    // Both follow-up calls run once the loop ends, also when it ended because of a
                    // cancel.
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
                    forwardProgress(ProgressKind.RULE_WEB_DISCOUNT_LOYALTY_SYSTEM, ruleExtIds.size());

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
                    // Any exception, not only ExportException, is first shown through
                    // eventDispatcher. It is then rethrown as ExportException with the original
                    // message appended and the original kept as the cause.
                    throw new ExportException("Błąd przy imporcie reguł rabatowych systemu lojalnościowego. \n" + ex.getMessage(), ex);
                }
            }

            // Rule cleanup needs both the feature and loaded settings. A null settings object
            // means no cleanup, and the settings flag can switch it off.
            if (MainApplication.isRulesCleanupSupported()) {
                if (MainApplication.getSettings() != null) {
                    if (MainApplication.getSettings().isRulesCleanupDisabled()) {
                    } else {
                        // usuwam
                        dataSource.cleanupRules();
                    }
                }
            }

            // | ------------ Reguły punktowe ---------------- |
            if (importRequest.hasPointRules()) {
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
                            status.setValue(
                                    ReportField.COUNT, liczbaReguPunktowychDodanych + liczbaReguPunktowychSkasowanych);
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

            // The cancel check comes after finishImport and finish, so a cancelled import still
            // reaches both before the abort exception is thrown.
            if (dataSource.isCancelled()) {
                throw new ExportAbortedException(
                        "Operacja importu została przerwana "
                        + "na żądanie użytkownika");
            }
            if (active) {
                logger.log(Level.INFO, "Koniec importu danych");
            }

        } catch (ExportException ex) {
            // Every ExportException that leaves a section is logged, reported to status, and the
            // request is finished. If a cancel is pending, it is replaced by
            // ExportAbortedException, which does not carry the original as cause.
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
            // Without a pending cancel, the same exception is rethrown unchanged.
            throw ex;
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (status != null) {
                status.report(
                        ReportLevel.ERROR, ex.getMessage());
            }
            importRequest.finish();
            // A RuntimeException becomes a checked ExportException with fixed text. The original
            // survives only in the log and in the status report.
            throw new ExportException(" RuntimeException ");
        } catch (MissingFieldException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (status != null) {
                status.report(
                        ReportLevel.ERROR, ex.getMessage());
            }
            importRequest.finish();
            // MissingFieldException is handled like a RuntimeException: it is logged, reported,
            // and replaced by an ExportException with fixed text and no cause.
            throw new ExportException(" UdrException ");
        } finally {
            // The finally block runs on every exit once the try has begun, aborts included.
            // context2 is completed, status is released, and the dispatcher is told the import has
            // ended.
            if (this.context2 != null) {
                this.context2.complete(false, false);
            }
            if (status != null) {
                status.release();
            }
            this.eventDispatcher.endImport();

            // cacheHelper was cleared at the start of this import, so this fires only when this
            // call added gastro set results, as chosen by the gastro sets mode.
            if (this.cacheHelper.hasResults()) {
                this.eventDispatcher.onGastroSetsImported();
            }

            if (this.exchangeData != null) {
                this.exchangeData.onImportFinished();
            }
            // busy is cleared last, so it stays set while the completion callbacks above run.
            busy.set(false);
        }

    }
}
