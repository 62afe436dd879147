/*
 * Builds the back-office document list windows: receipts, packed documents, receipts for a
 * multi-receipt invoice, fiscal documents and cashier clearings. Most builders follow the same
 * path. They gather station devices into a map keyed by id string and read the list settings. They
 * make a ListModel with filter choices, a worker that loads the rows, and a totals dialog whose
 * column names go to a ListWorker. Then they build a panel and a ListWindow, and finally give the
 * window back to the worker with setWindow. Users are read twice from the application services,
 * once as filter labels and once as a name lookup for the worker. The pack-documents window is
 * kept in a static field and reused between calls.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.Permission;
import pl.com.galnolix.pcpos7.application.main.Texts;

public class DocumentListFactory {
    
    /**
     * Registers the list column titles and copies the default report format and layout from
     * AppConfig into ReportDefaults. The method is private and only createMultiReceiptWindow calls
     * it, so these static values are set again on each call of that method.
     */
    private static void initDependencies() {
        ListColumnSetup.setColumns (
            Texts.DATE,
            Texts.OPERATORS,
            Texts.POS,
            Texts.RECEIPT,
            Texts.CLIENT,
            Texts.DOC_TYPE,
            Texts.POS_TYPE,
            Texts.TOTAL_MINUS,
            Texts.TOTAL_BASE,
            Texts.TOTAL_BRUTTO,
            Texts.TOTAL_PLUS,
            Texts.DOC_TYPE_IMG,
            Texts.RECEIPT_IMG,
            Texts.INVOICE_IMG,
            Texts.POSITIONS,
            Texts.DOC_ID,
            Texts.DOC_TYPE
        );
        ReportDefaults.defaultFormat = AppConfig.getInstance().getDefaultFormat();
        ReportDefaults.defaultLayout = AppConfig.getInstance().getDefaultLayout();
    }
    
    /**
     * Receipt list with document-type, user and station filters, criteria taken from the session,
     * and details enabled. Print preview, export and action buttons are each added depending on
     * the user's rights.
     */
    public static ListWindow createReceiptListWindow(
        ButtonFactory bf, SessionContext sc, SettingsFile rc, AppLogger l
    ) {
        
        PosCache pc = PosCacheFactory.getInstance();
        
        HashMap<String, PosDevice> poss = new HashMap<String, PosDevice> ();
        
        try {
                        
            // Only devices of the three types below are kept. The key is the id string, so a
            // repeated id keeps the last device.
            for (PosDevice p : sc.getPosRepository().getDevices (false)) {
                PosType t = p.getType();
                if (
                    (t == PosType.PosPrinter)
                    || (t == PosType.PosAdminBackOffice)
                    || (t == PosType.MinimarketBackOffice)
                ) {
                    // Dodać
                    poss.put (
                        p.getId().toString(),
                        p
                    );
                }
            }
            
        } catch (PosDeviceException ex) {
            // The window is still built after this error, using whatever devices were gathered
            // before it, possibly none, so the station filter and the worker get a shorter map.
            l.log(
                Level.SEVERE,
                "",
                ex
            );
        }
        
        // Keys are the document type codes as strings and values are the labels shown in the
        // filter. LinkedHashMap keeps the order in which they are put here.
        LinkedHashMap<String, String> docTypes = new LinkedHashMap<String, String>();

        docTypes.put(
            String.valueOf (0),
            "Paragony uszkodzone"
        );

        docTypes.put(
            String.valueOf (1),
            "Paragony"
        );

        docTypes.put(
            String.valueOf (2),
            "Paragony anulowane"
        );

        docTypes.put(
            String.valueOf (3),
            "Wpłaty"
        );

        docTypes.put(
            String.valueOf (4),
            "Wypłaty"
        );

        docTypes.put(
            String.valueOf (8),
            "Zwroty do paragonu"
        );

        docTypes.put(
            String.valueOf (9),
            "Faktury do paragonu"
        );
        
        docTypes.put(
            String.valueOf(12),
            "Faktury kor. do paragonu"
        );
        
        docTypes.put(
            String.valueOf(31),
            "Faktury VAT"
        );
        
        docTypes.put(
            String.valueOf(1015),
            "Wydania zewnętrzne"
        );

        // Every window reads the same "PosAdminDocumentList" section, each with its own second
        // argument; here it is "RecLi".
        SettingsSection config = RecordListFactory.getListConfig(
            rc, 
            "PosAdminDocumentList", 
            "RecLi"
        );
        
        ListModel lm = new ListModel (config, l);
        lm.addFilter(
            "type", 
            "Dokumenty", 
            docTypes
        );
        
        // Maps user id strings to names for the filter choices; rows that fail to read are left
        // out.
        lm.addFilter(
            "operatorid",
            "Użytkownicy",
            toStringMap (MainApplication.getServices().getUsers(), l)
        );
        
        lm.addFilter(
            "posid",
            "Stanowiska",
            buildPosLabels(poss.values())
        );
    
        // The worker gets a name lookup built separately from the same user source, the document
        // store, the station map and a new single-thread executor made for this window.
        ReceiptWorker rw = new ReceiptWorker (
            toLookup (MainApplication.getServices().getUsers()),
            MainApplication.getServices().getDocumentStore(),
            poss,
            25000,
            l,
            Executors.newSingleThreadExecutor ()
        );
        
        ListDialog totals = new ReceiptTotalsDialog (
            bf, rc, l, "PaReceiptDialog", new Dimension(1, 1)
        );
        
        ReceiptFilter rf = new ReceiptFilter (rw, bf, sc);
        
        // Each column name is decoded from the column's bytes with the platform default charset,
        // and the list of names goes to the ListWorker.
        ArrayList<String> tn = new ArrayList<String> ();
        for (RecordBytes r : totals.getColumnSet().getColumns()) {
            tn.add(new String (r.getBytes()));
        }
        
        ListWorker listWorker = new ListWorker (
            lm,
            sc.getReceiptCriteria(),
            rw,
            tn,
            bf,
            l
        );
        listWorker.setWorkerName("PosAdminReceiptListWorker");
        
        ListPanel listPanel = new ListPanel (
            rw,
            listWorker, 
            totals, 
            rf,
            pc
        );
        
        ListWindow w = new ListWindow (
            listWorker,
            bf, 
            listPanel
        );
        // rw has to exist before the panel and window that take it, so the link back from worker
        // to window can only be made here, after both exist.
        rw.setWindow(w);
        
        // Each of the next three buttons is added only when its right's check returns something
        // other than AvailabilityState.UNAAVAILABLEE. For example, with PRINT and EXPORT allowed
        // and ACTION unavailable, the window gets two buttons.
        if (
            MainApplication.getRights().check(Permission.PRINT)
            != AvailabilityState.UNAAVAILABLEE
        ) {
            
            
            // The preview action gets the empty document id from the cache.
            w.addButton (
                bf.createButton (
                    Icons.PRINT,
                    IconPosition.ICON_ON_TOP
                ),
                new PrintPreviewAction (
                    rw,
                    sc, 
                    PosCacheFactory.getInstance().emptyId() 
                )
            );
            
        }
        
        if (
            MainApplication.getRights().check(Permission.EXPORT)
            != AvailabilityState.UNAAVAILABLEE
        ) {    
        
            w.addButton (
                bf.createButton (
                    Icons.EXPORT,
                    IconPosition.ICON_ON_TOP
                ),
                new ExportAction (
                    rw,
                    sc
                )
            );

        }
        if (
            MainApplication.getRights().check(Permission.ACTION)
            != AvailabilityState.UNAAVAILABLEE
        ) {  
        
           w.addButton (
                bf.createButton (
                    Icons.ACTION,
                    IconPosition.ICON_ON_TOP
                ),
                new ButtonActionOne (
                    rw,
                    sc
                )
            );

        }

        w.setDetailsEnabled (true);
        
        return w;
        
    }
    
    /**
     * Holds the last pack-documents window that was built, and stays null until the first build.
     * Because it is static, all callers of createPackDocsWindow share one window.
     */
    private static ListWindow cachedWindow = null;
    
    /**
     * When first is true or nothing is cached, a new window is built and stored. Otherwise the
     * cached window is reloaded and returned, and bf, sc, rc and l go unused. Example: calls with
     * first = false, false, true build a window, reload it, then build a new one.
     */
    public static ListWindow createPackDocsWindow(
        boolean first,
        ButtonFactory bf, SessionContext sc, SettingsFile rc, AppLogger l
    ) {
    
        if ((first) || (cachedWindow == null)) {
            
            PosCache pc = PosCacheFactory.getInstance();
        
            HashMap<String, PosDevice> poss = new HashMap<String, PosDevice> ();

            try {

                // Unlike the receipt list, every device that getDevices(true) returns is kept,
                // with no type check.
                for (PosDevice p : sc.getPosRepository().getDevices (true)) {
                    poss.put(
                        p.getId().toString(),
                        p
                    );
                }

            } catch (PosDeviceException ex) {
                 l.log(
                    Level.SEVERE,
                    "",
                    ex
                );
            }

            SettingsSection config = RecordListFactory.getListConfig(
                rc, 
                "PosAdminDocumentList",
                "NdLi"
            );

            // This model has no document-type filter, only the user and station filters.
            ListModel lm = new ListModel (config, l);

            lm.addFilter(
                "operatorid",
                "Użytkownicy",
                toStringMap (MainApplication.getServices().getUsers(), l)
            );

            lm.addFilter(
                "posid",
                "Stanowiska",
                buildPosLabels(poss.values())
            );

            ReceiptWorker rw = new ReceiptWorker (
                toLookup (MainApplication.getServices().getUsers()),
                MainApplication.getServices().getDocumentStore(),
                poss,
                15000,
                l,
                Executors.newSingleThreadExecutor ()
            );

            ListDialog totals = new NewDocDialog (
                bf, rc, l, "PaNewDocDialog", new Dimension(1, 1)
            );
            
            ReceiptFilter rf = new ReceiptFilter (rw, bf, sc);

            ArrayList<String> tn = new ArrayList<String> ();
            for (RecordBytes r : totals.getColumnSet().getColumns()) {
                tn.add(new String (r.getBytes()));
            }
            
            // Document type 1 is set on the criteria object that the session returns, before it
            // goes to the worker.
            ReceiptCriteria rc2 = sc.getReceiptCriteria();
            rc2.setDocumentType(1);

            ListWorker listWorker = new ListWorker (
                lm,
                rc2,
                rw,
                tn,
                bf,
                l
            );
            listWorker.setWorkerName("PosAdminPackDocsWorker");

            ListPanel listPanel = new ListPanel (
                rw,
                listWorker, 
                totals, 
                rf,
                pc
            );
            // Selection mode follows first. A build forced by first = true turns it on, while a
            // build caused only by an empty cache with first = false leaves it off.
            listPanel.setSelectable(true);

            ListWindow w = new ListWindow (
                listWorker,
                bf,
                listPanel
            );
            rw.setWindow(w);
            w.setSelectionMode (first);
            
            PrintAction pa = new PrintAction (
                bf,
                rw, 
                listPanel, 
                PosCacheFactory.getInstance().emptyId() 
            );
            w.addActionButton (
                bf.createButton (
                    Texts.PRINT,
                    Icons.PRINT,
                    true,
                    AppConfig.getInstance().getButtonSettings(),
                    IconPosition.ICON_ON_LEFT,
                    pa
                )
            );

            // The window is stored only after it is fully built, so the next call with first =
            // false reloads this one.
            cachedWindow = w;
            
        } else {
            
            cachedWindow.reload();
            
        }
        
        return cachedWindow;

    
    }

        
    /**
     * Selectable receipt list that uses fresh criteria from the services rather than the
     * session's. It returns null after showing an error when the stations cannot be read.
     * filterNumber must be non-null; an empty string means no number filter.
     */
    public static ListWindow createMultiReceiptWindow(
        ButtonFactory bf, SettingsFile rc, AppLogger l, Integer filterDate, Integer docClass, String filterNumber
    ) {
        
        initDependencies();
        
        PosCache pc = PosCacheFactory.getInstance();
        
        HashMap<String, PosDevice> poss = new HashMap<String, PosDevice> ();
        
        try {
            // it.hasNext() reports whether a record is left; it.next() moves to it and returns it.
            DeviceIterator it = MainApplication.getServices().getPosTable().open (true);
            while (it.hasNext()) {
                PosDevice sp = PosDeviceFactory.fromRecord (it.next());
                PosType t = sp.getType();
                if (
                    (t == PosType.PosPrinter)
                    || (t == PosType.PosAdminBackOffice)
                    || (t == PosType.MinimarketBackOffice)
                ) {
                    poss.put (sp.getId().toString(), sp);
                }
            }

        } catch (Exception e) {
            // Any exception, from opening the table or from reading a record, ends the build. It
            // is logged, shown in an error dialog, and null is returned.
            l.log(Level.SEVERE, "", e);
            bf.showError("Błąd", "Nie można odczytać listy stanowisk", e);
            return null;
        }
        
        // Uses its own settings section, "MultiReceiptInvoiceDocList", with the key "MriDl".
        SettingsSection config = RecordListFactory.getListConfig(rc, "MultiReceiptInvoiceDocList", "MriDl");

        ListModel lm = new ListModel(config, l);
        lm.addFilter(
            "operatorid",
            "Użytkownicy",
            toStringMap(MainApplication.getServices().getUsers(), l)
        );

        lm.addFilter(
            "posid",
            "Stanowiska",
            buildPosLabels(poss.values())
        );

        ReceiptWorker rw = new ReceiptWorker(
            toLookup(MainApplication.getServices().getUsers()),
            MainApplication.getServices().getDocumentStore(),
            poss,
            15000,
            l,
            Executors.newSingleThreadExecutor()
        );

        ListDialog totals = new MultiReceiptInvoiceDialog(
            bf, rc, l, "PosMultiRecInvoiceDialog", new Dimension(1, 1)
        );
            
        ArrayList<String> tn = new ArrayList<String>();
        for (RecordBytes r : totals.getColumnSet().getColumns()) {
            tn.add(new String(r.getBytes()));
        }
        
        ReceiptCriteria rc2 = MainApplication.getServices().createReceiptCriteria();
        // Document type 1 is always set; the date is applied only when filterDate is non-null.
        rc2.setDocumentType(1);
        if(filterDate != null)
            rc2.setDate(filterDate);
        // Number and class exclude each other. With ("", 5) only class 5 is set, and with ("A1",
        // 5) only number "A1" is set. A null filterNumber throws NullPointerException here.
        if(filterNumber.length() > 0)
            rc2.setNumber(filterNumber);
        else if(docClass != null)
            rc2.setDocumentClass(docClass);
        
        ListWorker listWorker = new ListWorker(
            lm,
            rc2,
            rw,
            tn,
            bf,
            l
        );
        listWorker.setWorkerName("PosMultiRecInvoiceWorker");
        
        // Takes the panel argument that other windows fill with a filter; its onDocumentChanged
        // does nothing.
        NullDocumentListener docListener = new NullDocumentListener();
        
        ListPanel listPanel = new ListPanel(
            rw,
            listWorker, 
            totals, 
            docListener,
            pc
        );
        listPanel.setSelectable(true);

        ListWindow w = new ListWindow(
            listWorker,
            bf,
            listPanel
        );
        rw.setWindow(w);
        // Selection mode is always on here, unlike the pack-documents window.
        w.setSelectionMode (true);

        // The print action gets the document id for docClass, or the empty id when docClass is
        // null.
        DocumentId id = (docClass == null) ? PosCacheFactory.getInstance().emptyId() : PosCacheFactory.getInstance().fromInt(docClass.intValue());
        
        PrintAction pa = new PrintAction (
            bf,
            rw, 
            listPanel, 
            id 
        );
        w.addActionButton (
            bf.createButton (
                Texts.PRINT,
                Icons.PRINT,
                true,
                AppConfig.getInstance().getButtonSettings(),
                IconPosition.ICON_ON_LEFT,
                pa
            )
        );
        return w;
    }
    
    /**
     * The receipts of one customer (all customers when the id is empty) issued from dateFrom to
     * dateTo, to choose the receipts of an invoice for several receipts: those chosen go onto the
     * invoice (MainAppFrame.addReceiptsToInvoice) and the list closes. Null when the stations
     * cannot be read.
     */
    public static ListWindow createReceiptList(
        ButtonFactory bf, SettingsFile rc, AppLogger l, DocumentId customerId, ChangeSet dateFrom, ChangeSet dateTo
    ) {
        // With a null date, a null class and an empty number, the criteria hold only document type
        // 1; the period and customer are added just below.
        ListWindow w = createMultiReceiptWindow(bf, rc, l, null, null, "");
        if (w == null) {
            return null;
        }
        w.getCriteria().setPeriod(dateFrom, dateTo);
        w.getCriteria().setCustomerId(customerId);
        w.setTitle("Paragony do faktury");
        w.addActionButton(bf.createButton("Wystaw fakturę", Icons.INVOICE, true, null, IconPosition.ICON_ON_LEFT, e -> {
            // The lambda runs at click time, so it reads the selection current then. Receipts are
            // loaded in the order of the selected-rows list, by each row's "DocId".
            java.util.List<DataRecord> rows = w.getPanel().getSelectedRows();
            if (rows.isEmpty()) {
                bf.showInfo("Faktura do wielu paragonów", "Zaznacz paragony do faktury.");
                return;
            }
            StoredReceipt[] receipts = new StoredReceipt[rows.size()];
            for (int i = 0; i < receipts.length; i++) {
                receipts[i] = StoredReceipt.load(rows.get(i).getId("DocId"), MainApplication.getDatabase().getSession());
            }
            // If any load above throws, this line is not reached and the window stays open.
            w.closeWindow();
            AppConfig.getMainFrame().addReceiptsToInvoice(customerId, receipts);
        }));
        return w;
    }

    /**
     * Fiscal document list with the same device type filter as the receipt list. It uses criteria
     * from sc.getFiscalCriteria() and a FiscalDocsPanel, enables details, and adds no extra
     * buttons.
     */
    public static ListWindow createFiscalDocsWindow(
            ButtonFactory bf, SessionContext sc, SettingsFile rc, AppLogger l
        ) {

        PosCache pc = PosCacheFactory.getInstance();

        HashMap<String, PosDevice> poss = new HashMap<String, PosDevice> ();

        try {

            for (PosDevice p : sc.getPosRepository().getDevices (false)) {
                PosType t = p.getType();
                if (
                    (t == PosType.PosPrinter)
                    || (t == PosType.PosAdminBackOffice)
                    || (t == PosType.MinimarketBackOffice)
                ) {
                    poss.put (
                        p.getId().toString(),
                        p
                    );
                }
            }

        } catch (PosDeviceException ex) {
            l.log(
                Level.SEVERE,
                "",
                ex
            );
        }

        SettingsSection config = RecordListFactory.getListConfig(
            rc, 
            "PosAdminDocumentList", 
            "FrLi"
        );
                        
        ListModel lm = new ListModel (config, l);
        
        lm.addFilter(
            "operatorid",
            "Użytkownicy",
            toStringMap (MainApplication.getServices().getUsers(), l)
        );
        
        lm.addFilter(
            "posid",
            "Stanowiska",
            buildPosLabels(poss.values())
        );

        // Unlike ReceiptWorker, this worker gets no document store.
        FiscalDocsWorker rw = new FiscalDocsWorker (
            toLookup (MainApplication.getServices().getUsers()),
            poss,
            2000,
            l,
            Executors.newSingleThreadExecutor ()
        );

        ListDialog totals = new FiscalTotalsDialog (
            bf, rc, l, "PaFiscalDialog", new Dimension(1, 1)
        );
        
        FiscalDocsFilter rf = new FiscalDocsFilter (rw, bf, sc);

        ArrayList<String> tn = new ArrayList<String> ();
        for (RecordBytes r : totals.getColumnSet().getColumns()) {
            tn.add(new String (r.getBytes()));
        }

        ListWorker listWorker = new ListWorker (
            lm,
            sc.getFiscalCriteria(),
            rw,
            tn,
            bf,
            l
        );
        listWorker.setWorkerName("PosAdminFiscalDocListWorker");

        FiscalDocsPanel listPanel = new FiscalDocsPanel (
            rw,
            listWorker, 
            totals, 
            rf,
            pc
        );
                
        ListWindow w = new ListWindow (
            listWorker,
            bf, 
            listPanel
        );
        rw.setWindow(w);

        w.setDetailsEnabled (true);

        return w;

    }

    /**
     * Cashier clearing list with no station map. It has a two-entry type filter, a user filter
     * keyed "cashierid" rather than "operatorid", and a filter built around source.
     */
    public static ListWindow createCashClearingWindow(
            CashierClearing source,
            ButtonFactory bf, SessionContext sc, SettingsFile rc, AppLogger l
    ) {

        PosCache pc = PosCacheFactory.getInstance();
                
        LinkedHashMap<String, String> docTypes = new LinkedHashMap<String, String>();

        docTypes.put(
            String.valueOf (0),
            "Rozliczenie"
        );

        docTypes.put(
            String.valueOf (1),
            "Odbiór częściowy"
        );
        
        SettingsSection config = RecordListFactory.getListConfig(
            rc, 
            "PosAdminDocumentList", 
            "CcLi"
        );
                
        ListModel lm = new ListModel (config, l);
        lm.addFilter(
            "type", 
            "Dokumenty", 
            docTypes
        );
        
        lm.addFilter(
            "cashierid",
            "Użytkownicy",
            toStringMap (MainApplication.getServices().getUsers(), l)
        );

        CashierClearingWorker rw = new CashierClearingWorker (
            toLookup (MainApplication.getServices().getUsers()),
            2000,
            l,
            Executors.newSingleThreadExecutor ()
        );

        ListDialog totals = new CashClearingDialog (
            bf, rc, l, "PaCaClrDialog", new Dimension(1, 1)
        );
        
        CashClearingFilter rf = new CashClearingFilter (rw, bf, sc, source);

        ArrayList<String> tn = new ArrayList<String> ();
        for (RecordBytes r : totals.getColumnSet().getColumns()) {
            tn.add(new String (r.getBytes()));
        }

        ListWorker listWorker = new ListWorker (
            lm,
            sc.getClearingCriteria(),
            rw,
            tn,
            bf,
            l
        );
        listWorker.setWorkerName("PosAdminCashierClearingListWorker");

        CashierClearingPanel listPanel = new CashierClearingPanel (
            rw,
            listWorker, 
            totals, 
            rf,
            pc
        );
                
        ListWindow w = new ListWindow (
            listWorker,
            bf, 
            listPanel
        );
        // The model here has no "posid" filter, and the window's station filter is switched off.
        w.setPosFilterEnabled(false);
        rw.setWindow(w);

        w.setDetailsEnabled (true);

        return w;

    }
    
    /**
     * Returns station labels keyed by id string, in ascending station number order.
     */
    private static LinkedHashMap<String, String> buildPosLabels(
            Collection<PosDevice> poss
    ) {
        ArrayList<PosDevice> list = new ArrayList<> ();
        list.addAll(poss);
        // Collections.sort is stable, so devices with equal numbers keep the iteration order of
        // the given collection.
        Collections.sort(
            list,
            new PosNumberComparator ()
        );
        LinkedHashMap<String, String> pl = new LinkedHashMap<> ();
        for (PosDevice p : list) {
            // A device numbered 999 is labelled "Zaplecze" and every other device "Kasa " plus its
            // display name. Example: devices numbered 3 and 999 give "Kasa " + name, then
            // "Zaplecze".
            pl.put(
                p.getId().toString(),
                (p.getNumber() == 999) ? "Zaplecze" : "Kasa " + p.getDisplayName()
            );
        }
        return pl;
    }

    /**
     * A row that throws ValueTableException is logged and skipped, and the other rows are kept. If
     * ids repeat, the later name wins.
     */
    private static LinkedHashMap<String, String> toStringMap(
            ValueSource vs,
            AppLogger l
    ) {
        LinkedHashMap<String, String> t = new LinkedHashMap<> ();
        ValueTable vt = vs.getTable();
        for (int i = 0; i < vt.getRowCount(); i++) {
            try {
                t.put(
                    vt.getId(i).toString(),
                    vt.getName(i)
                );
            } catch (ValueTableException ex) {
                l.log(
                    Level.SEVERE,
                    "",
                    ex
                );
            }
        }
        // The table is closed only after all rows have been read.
        vt.close();
        return t;
    }

    /**
     * Builds a name lookup like toStringMap, but in a HashMap wrapped in MapNameResolver.
     */
    private static NameResolver toLookup(ValueSource vs) {
        HashMap<String, String> poss = new HashMap<String, String> ();
        ValueTable vt = vs.getTable();
        for (int i = 0; i < vt.getRowCount(); i++) {
            try {
                DocumentId id = vt.getId(i);
                String name = vt.getName(i);
                poss.put(
                    id.toString(),
                    name
                );
            } catch (ValueTableException ex) {
                // A failing row is printed to standard error rather than to the logger, and is
                // skipped.
                ex.printStackTrace();
            }
        }
        vt.close();
        // The resolver returns an empty string for ids not in this map.
        return new MapNameResolver (poss);
    }
    
}
