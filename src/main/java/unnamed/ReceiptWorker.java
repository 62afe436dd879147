/*
 * Builds the rows of a document list. read turns the criteria and the model's filter choices into
 * one ReceiptDao.findDocuments query, then keeps only documents of the worker's stations, up to
 * maxRows. A type label and a station label are added to each kept row, taken from the model's
 * type filter and from the devices map. The column ids offered to the window match the fields of
 * those rows. The window is attached after construction through setWindow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The background reader of a document list: on its own executor it reads at most maxRows
 * documents of the given stations (ReceiptDao.findDocuments, newest first) of the types, operators
 * and station the filters choose, and shows them in its window.
 */
public class ReceiptWorker {

    final NameResolver users;
    final MainApplication.DocumentStore documents;
    final HashMap<String, PosDevice> devices;
    /**
     * Upper bound on the rows read returns; documents dropped by the station check do not count
     * toward it.
     */
    final int maxRows;
    final AppLogger logger;
    final ExecutorService executor;
    /**
     * Null until setWindow is called, so getWindow returns null before then.
     */
    private ListWindow window;

    /**
     * @param documents the document store, null for a list read from elsewhere
     * @param devices the stations by id, null for a list of no stations
     */
    public ReceiptWorker(NameResolver users, MainApplication.DocumentStore documents,
            HashMap<String, PosDevice> devices, int maxRows, AppLogger logger, ExecutorService executor) {
        this.users = users;
        this.documents = documents;
        this.devices = devices;
        this.maxRows = maxRows;
        this.logger = logger;
        this.executor = executor;
    }

    /** The window the documents are shown in; set once the window is built. */
    public void setWindow(ListWindow window) {
        this.window = window;
    }

    ListWindow getWindow() {
        return window;
    }

    /** The columns of the list: id → caption, in the order shown. */
    LinkedHashMap<String, String> getColumns() {
        return documentColumns();
    }

    /** The columns of the documents' lists: id → caption, in the order shown. */
    static LinkedHashMap<String, String> documentColumns() {
        // A LinkedHashMap keeps insertion order, which is the order the columns are shown; read
        // fills in TypeName and PosName, and the other ids come from the document rows.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("ReceiptDate", ListColumnSetup.caption(ListColumnSetup.DATE));
        columns.put("DocNumber", ListColumnSetup.caption(ListColumnSetup.NUMBER));
        columns.put("TypeName", ListColumnSetup.caption(ListColumnSetup.DOC_TYPE));
        columns.put("OperatorName", ListColumnSetup.caption(ListColumnSetup.OPERATOR));
        columns.put("PosName", ListColumnSetup.caption(ListColumnSetup.POS));
        columns.put("CustomerName", ListColumnSetup.caption(ListColumnSetup.CLIENT));
        columns.put("TotalNetto", "Wartość netto");
        columns.put("TotalBrutto", ListColumnSetup.caption(ListColumnSetup.TOTAL_BRUTTO));
        return columns;
    }

    /**
     * The documents the criteria and the filters choose. The type set in the criteria comes
     * first; without it the type chosen in the model's filter "type", or every type it offers.
     *
     * @param listener the filter of the window: its operators are set from the filter "operatorid"
     */
    List<DataRecord> read(ReceiptCriteria criteria, ListModel model, TicketListener listener) {
        // The window's own filter is reused when it is a ReceiptFilter; otherwise a new one bound
        // to this worker serves this read only.
        ReceiptFilter filter = listener instanceof ReceiptFilter ? (ReceiptFilter) listener
                : new ReceiptFilter(this, null, null);
        // Cleared on every read so that an operator chosen earlier does not linger; the selection
        // is parsed as an int, and a non-numeric one throws NumberFormatException.
        filter.getOperatorIds().clear();
        if (model.getSelected("operatorid") != null) {
            filter.getOperatorIds().add(Integer.valueOf(model.getSelected("operatorid")));
        }
        PosCache cache = PosCacheFactory.getInstance();
        DocumentId posId = null;
        if (model.getSelected("posid") != null) {
            // The chosen posid must be a key of devices; the number of that station becomes the
            // DocumentId that narrows the query.
            posId = cache.fromInt(devices.get(model.getSelected("posid")).getNumber());
        }
        ChangeSet from = null;
        ChangeSet to = null;
        if (criteria.getDate() != null) {
            // The day is packed as year*10000 + month*100 + day, and the three divisions split it
            // back into its parts.
            int day = criteria.getDate();
            from = ChangeSetFactory.of(day / 10000, day / 100 % 100, day % 100);
            // to is a copy moved one day on, so the range ends one day past the chosen day and
            // from stays unchanged.
            to = from.copy();
            to.addDays(1);
        } else if (criteria.getDateFrom() != null) {
            from = criteria.getDateFrom();
            // A dateFrom requires a dateTo; the end is moved one day on, working on a copy.
            to = criteria.getDateTo().copy();
            to.addDays(1);
        }
        ArrayList<ColumnFilter> columns = new ArrayList<>();
        // A document number outranks the document class: when both are set, only DocNr is
        // filtered.
        if (criteria.getNumber() != null && !criteria.getNumber().isEmpty()) {
            columns.add(new ColumnFilter("Receipt.DocNr", new ArrayList<>(List.of(criteria.getNumber()))));
        } else if (criteria.getDocumentClass() != null) {
            columns.add(new ColumnFilter("Receipt.ExtType",
                    new ArrayList<>(List.of(String.valueOf(criteria.getDocumentClass())))));
        }
        if (criteria.getCustomerId() != null && !criteria.getCustomerId().isEmpty()) {
            // The customer id is turned into its int form through the cache and passed as text.
            columns.add(new ColumnFilter("Receipt.CustomerId",
                    new ArrayList<>(List.of(String.valueOf(cache.toInt(criteria.getCustomerId()))))));
        }
        Set<Integer> stations = stations();
        List<DataRecord> rows = new ArrayList<>();
        DeviceIterator cursor = ReceiptDao.findDocuments(MainApplication.openSession(), types(criteria, model), from,
                to, posId, cache, DocumentDateColumn.OperationDate, null, null, columns, true, filter);
        try {
            // Reading stops once maxRows rows are kept, even if the cursor has more; with maxRows
            // 500, for example, no document after the 500th kept one is read.
            while (cursor.hasNext() && rows.size() < maxRows) {
                DataRecord document = cursor.next();
                // An empty station set keeps every document; otherwise a document from a station
                // outside devices is skipped.
                if (stations.isEmpty() || stations.contains(document.getInt("PosId"))) {
                    MutableDataRecord row = Records.toMutable(document);
                    row.put("TypeName", typeName(model, document.getInt("Type")));
                    row.put("PosName", posName(document.getInt("PosId")));
                    rows.add(row);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released when maxRows is reached or when a row
            // fails.
            cursor.close();
        }
        return rows;
    }

    /**
     * The types to read. A single type is given twice, so that type 0 (damaged receipts) is a
     * type of its own and not "every type" for ReceiptDao.findDocuments.
     */
    private static int[] types(ReceiptCriteria criteria, ListModel model) {
        // A type set in the criteria wins over the type selected in the model.
        String chosen = criteria.getDocumentType() != null ? String.valueOf(criteria.getDocumentType())
                : model.getSelected("type");
        if (chosen != null) {
            int type = Integer.parseInt(chosen);
            // For example, a chosen type 8 is passed as {8, 8}.
            return new int[] {type, type};
        }
        ListModel.Filter filter = model.getFilter("type");
        if (filter == null) {
            // With no type filter at all, 0 is passed once, not doubled as in the chosen case
            // above.
            return new int[] {0};
        }
        // Otherwise every key of the filter's choices is parsed as an int and passed; a
        // non-numeric key throws NumberFormatException.
        return filter.choices.keySet().stream().mapToInt(Integer::parseInt).toArray();
    }

    /** The numbers of the stations of the list; empty for a list of no stations, which reads all. */
    Set<Integer> stations() {
        // A set, so two devices with the same number count once.
        Set<Integer> numbers = new HashSet<>();
        if (devices != null) {
            for (PosDevice device : devices.values()) {
                numbers.add(device.getNumber());
            }
        }
        return numbers;
    }

    /** The label of the station of the number, as the station filter shows it. */
    String posName(int number) {
        // Number 999 always gets this fixed label, whatever devices holds.
        if (number == 999) {
            return "Zaplecze";
        }
        if (devices != null) {
            for (PosDevice device : devices.values()) {
                if (device.getNumber() == number) {
                    return "Kasa " + device.getDisplayName();
                }
            }
        }
        // A station not found among devices falls back to its number; for example, 7 gives "Kasa
        // 7".
        return "Kasa " + number;
    }

    private static String typeName(ListModel model, int type) {
        ListModel.Filter filter = model.getFilter("type");
        // The label the type filter shows for the code comes first; when there is no filter or no
        // such choice, StockDocuments supplies the name.
        String name = filter == null ? null : filter.choices.get(String.valueOf(type));
        return name != null ? name : StockDocuments.nameOf(type);
    }
}
