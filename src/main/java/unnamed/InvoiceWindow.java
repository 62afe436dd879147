/*
 * A dialog with two modes fixed by the constructor: choosing a customer and a date range for an
 * invoice over several receipts, or recording a refund against a single receipt. In refund mode, a
 * receipt is loaded by number or passed in beforehand through setReceipt. Its sold lines are shown
 * with the quantity still refundable. confirm then checks the typed quantities, saves a stock
 * document, links it to the receipt and to that receipt's invoice, and prints the correction. The
 * list left must stay in the receipt's line order, because the table rows, the items and left are
 * all read by the same index.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.AppSettings;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The invoice window: the recipient and the days of the receipts of an invoice for several
 * receipts (the receipts are then picked from their list), or a refund to a receipt: the lines of
 * the receipt with the quantity of each taken back, and the reason, one of the comments of the
 * refunds (Listy komentarzy), obligatory when they say so.
 */
public class InvoiceWindow extends DialogView {

    private final ContractorLookup customer = new ContractorLookup();
    private final JTextArea customerText = new JTextArea(3, 30);
    private final DateField from;
    private final DateField to;
    /**
     * These stay null until a confirm in the several-receipts mode gets past reading both fields;
     * the getters return them as they are.
     */
    private ChangeSet dateFrom = null;
    private ChangeSet dateTo = null;

    private final Invoice invoice;
    private final boolean refund;
    private final JTextField number = new JTextField(15);
    private final JComboBox<String> reason = new JComboBox<>();
    /**
     * Only the Zwrot column is editable; its cells start as the text 0 and are parsed only on
     * confirm.
     */
    private final DefaultTableModel lines = new DefaultTableModel(new Object[] {"Towar", "Ilość", "Cena", "Zwrot"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 3;
        }
    };
    private final JTable table = new JTable(lines);
    private Receipt receipt = null;
    /**
     * The refundable quantity for each table row, index-aligned with receipt.getSoldItems().
     */
    private final List<CashbackAmount> left = new ArrayList<>();

    /**
     * The window of an invoice for several receipts: the receipts of the last 30 days by default.
     *
     * @param option an option of the window the several receipts' choice has no use for
     */
    public InvoiceWindow(MainAppFrame frame, Invoice invoice, String title, boolean option) {
        super(frame, title);
        this.invoice = invoice;
        refund = false;
        from = new DateField(frame::sendMessage);
        to = new DateField(frame::sendMessage);
        ChangeSet start = ChangeSetFactory.now();
        // The range starts 30 days back from now, so a window opened on the 31st of a 31-day month
        // starts on the 1st.
        start.subtractDays(30);
        from.setDate(start);
        to.setDate(ChangeSetFactory.now());
    }

    /**
     * The window of a refund to a receipt, the reasons being the invoice's comments.
     *
     * @param defaults the defaults of the window, which the refund has no use for
     */
    public InvoiceWindow(MainAppFrame frame, Invoice invoice, AppConfig.WindowDefaults defaults) {
        super(frame, "Zwrot do paragonu");
        this.invoice = invoice;
        refund = true;
        // There are no date fields in refund mode: build takes the refund branch first, so these
        // are never added or read.
        from = null;
        to = null;
    }

    @Override
    void build(JPanel content) {
        if (refund) {
            buildRefund(content);
            return;
        }
        // A two-column grid of labels and controls; the empty label pads the button into the
        // control column.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Odbiorca"));
        customerText.setEditable(false);
        form.add(customerText);
        form.add(new JLabel(""));
        form.add(button("Wybierz odbiorcę", Icons.CLIENT, this::chooseCustomer));
        form.add(new JLabel("Paragony od dnia"));
        form.add(from);
        form.add(new JLabel("do dnia"));
        form.add(to);
        content.add(form);
    }

    private void buildRefund(JPanel content) {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Numer paragonu:"));
        top.add(number);
        // Without a preset receipt, the number is editable and Wczytaj or Enter loads it. With a
        // preset receipt, the number is fixed and its lines are shown at once.
        if (receipt == null) {
            top.add(button("Wczytaj", Icons.DETAILS, this::loadReceipt));
            number.addActionListener(e -> loadReceipt());
        } else {
            number.setText(receipt.getDocumentNumber());
            number.setEditable(false);
            showLines();
        }
        content.add(top, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottom.add(new JLabel("Powód zwrotu:"));
        PendingItems comments = invoice.getNumbering().getPendingItems();
        // The blank first entry is selected by default, and confirmRefund reads it as no comment.
        reason.addItem("");
        // The reasons are read once from the numbering's pending items, when the window is built.
        for (int i = 0; i < comments.count(); i++) {
            reason.addItem(comments.get(i));
        }
        bottom.add(reason);
        content.add(bottom, BorderLayout.SOUTH);
    }

    /** The saved receipt of the number typed; a number of none is told. */
    private void loadReceipt() {
        // A miss returns before touching the receipt, so any previously loaded receipt and its
        // lines stay on screen.
        StoredReceipt stored = StoredReceipt.findByNumber(number.getText().trim(), MainApplication.getDatabase().getSession());
        if (stored == null) {
            buttonFactory.showError(title, "Nie ma paragonu o numerze " + number.getText().trim() + ".");
            return;
        }
        try {
            // A failing conversion also returns early and leaves the earlier receipt in place.
            receipt = Receipt.fromStored(stored, MainApplication.getDatabase().getSession());
        } catch (SafeDocumentException e) {
            buttonFactory.showError(title, e.getMessage(), e);
            return;
        }
        showLines();
    }

    private void showLines() {
        // The rows and left are rebuilt together so that their indexes stay paired.
        lines.setRowCount(0);
        left.clear();
        for (ReceiptItem item : receipt.getSoldItems()) {
            left.add(leftToRefund(item));
            // The price column is the minimum total per unit, so 25.00 over 2 units shows 12.50.
            lines.addRow(new Object[] {item.getProduct().getName(), left.get(left.size() - 1).format("0.###"),
                item.getTotalMin().divide(item.getQuantityUnit(), 2).format(2), "0"});
        }
    }

    /**
     * The quantity of the line left to refund: its share of what the document service tells is left
     * of the product's value (the lines less the refunds linked); none when the service fails.
     */
    private CashbackAmount leftToRefund(ReceiptItem item) {
        MutableDataRecord product = new MutableDataRecord();
        product.put("ProductId", item.getProduct().getIdentifier().getValue());
        try {
            ServiceFacade service = ServiceFacade.getInstance();
            ServiceFacade.Latch done = new ServiceFacade.Latch();
            ServiceQueryTask task = new ServiceQueryTask(service, receipt.getId(), product, null, done);
            service.run(task, done);
            // An error recorded on the task is rethrown so that it takes the same path as any
            // other service failure.
            if (task.error != null) {
                throw task.error;
            }
            // The service's result is scaled by the line's quantity over its total. For example, 3
            // units totalling 30.00 with 20.00 left give 2.000. A zero total gives the whole
            // quantity.
            CashbackAmount quantity = item.getTotalMin().isZero() ? item.getQuantityUnit()
                    : item.getQuantityUnit().multiply(task.result).divide(item.getTotalMin(), 3);
            // The result is capped at the line's own quantity: 45.00 left on that same 30.00 line
            // would give 4.5, which is cut back to 3.
            return quantity.compareTo(item.getQuantityUnit()) > 0 ? item.getQuantityUnit() : quantity;
        } catch (OperationException e) {
            buttonFactory.showError(title, e.getMessage(), e);
            // A failure is shown to the user and allows nothing to be refunded on that line.
            return Amount.ZERO;
        }
    }

    private void chooseCustomer() {
        buttonFactory.showDialog(AppConfig.getDialogs().createContractorDialog(buttonFactory, customer, false,
                AppConfig.getDialogs().getDefaultMode()), true);
        // The description is read once showDialog returns, so it shows whatever the lookup holds
        // at that point, whether or not anything was picked.
        customerText.setText(customer.getDescription());
    }

    /** Takes the days typed; a day that is no date is told (by the field) and the window stays. */
    @Override
    void confirm() {
        if (refund) {
            confirmRefund();
            return;
        }
        try {
            dateFrom = from.getDate();
            dateTo = to.getDate();
        } catch (ChangeSetException e) {
            return;
        }
        super.confirm();
    }

    /**
     * Saves the refund (a document of type 8, numbered by its pattern, linked to the receipt and to
     * the receipt's invoice) with the lines taken back and prints it; a quantity that is no number,
     * negative or over what is left to refund of the line, no line taken back, or no reason where
     * one must be given is told and the window stays.
     */
    private void confirmRefund() {
        // This commits a cell that is still being typed in; otherwise its last edit would not yet
        // be in the model when it is read below.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (receipt == null) {
            buttonFactory.showError(title, "Wybierz paragon.");
            return;
        }
        // A null selection becomes an empty comment, just like the blank first entry.
        String comment = reason.getSelectedItem() == null ? "" : reason.getSelectedItem().toString().trim();
        if (invoice.isCommentRequired() && comment.isEmpty()) {
            buttonFactory.showError(title, "Podaj powód zwrotu.");
            return;
        }
        // The document is created for the configured warehouse; the loop below adds lines only for
        // nonzero quantities.
        StockDocument document = new StockDocument(ReceiptType.RECEIPT_REFUND, AppConfig.getSettings().getWarehouse());
        List<ReceiptItem> items = receipt.getSoldItems();
        for (int row = 0; row < items.size(); row++) {
            ReceiptItem item = items.get(row);
            CashbackAmount quantity;
            try {
                // The cell value goes through toString, so typed strings and the initial 0 are
                // parsed the same way.
                quantity = Amount.parse(lines.getValueAt(row, 3).toString());
            } catch (NumberFormatException e) {
                buttonFactory.showError(title, "To nie jest ilość: " + lines.getValueAt(row, 3));
                return;
            }
            // The allowed range is 0 to left for that row: with 2.000 left, 2 passes and 2.5 is
            // refused. The first bad row stops the whole confirm before anything is saved.
            if (quantity.isNegative() || quantity.compareTo(left.get(row)) > 0) {
                buttonFactory.showError(title, item.getProduct().getName() + ": można zwrócić od 0 do "
                        + left.get(row).format("0.###") + ".");
                return;
            }
            if (!quantity.isZero()) {
                Product product = item.getProduct();
                // Each line takes the same unit price shown in the table and the product's own VAT
                // rate.
                document.getLines().add(new StockDocument.Line((int) product.getIdentifier().getValue(),
                        product.getBarcode(), product.getName(), quantity,
                        item.getTotalMin().divide(item.getQuantityUnit(), 2), product.getVatRate(), Amount.ZERO));
            }
        }
        // If every quantity was zero, there is nothing to refund.
        if (document.getLines().isEmpty()) {
            buttonFactory.showError(title, "Podaj ilość zwracanego towaru.");
            return;
        }
        document.setComment(comment);
        // This is read before saving so that linking and printing both use the invoice the receipt
        // had.
        InvoiceRef receiptInvoice = receipt.getInvoice();
        PosDatabase.Documents documents = MainApplication.getDatabase().getDocuments();
        // This separates a failure before the save, where the window stays open, from a failure
        // after it, where the refund exists and the window still closes with the saved message.
        boolean saved = false;
        try {
            MainApplication.getDocumentService().save(document);
            saved = true;
            // Links are written only after the save, which the later steps rely on to give the
            // document its id.
            link(document.getId(), receipt.getId());
            if (receiptInvoice != null) {
                link(document.getId(), receiptInvoice.getDocumentId());
            }
            OrderDocument correction = documents.getCorrection(document.getId());
            Customer buyer = null;
            try {
                // If the customer cannot be read, buyer stays null and the correction is still
                // printed.
                buyer = MainApplication.getDatabase().getCustomers().getCustomer(CustomerUtil.toCustomerId(
                        correction.getCustomerKey(), AppSettings.getRoundingScale(), AppSettings.getRoundingMode()));
            } catch (CustomerDataException | DocumentDataException e) {
                // a refund to a receipt of no customer
            }
            ArrayUtil.printCorrection(correction, buyer, new PrintContext());
            // A correction invoice is printed only when the receipt had an invoice.
            if (receiptInvoice != null) {
                ArrayUtil.printCorrectionInvoice(documents.getCorrectionInvoice(document.getId()), new PrintContext());
            }
        } catch (DocumentSaveException | ConfigException | PrintException e) {
            buttonFactory.showError(title, e.getMessage(), e);
            if (!saved) {
                return;
            }
        }
        // This is reached both on full success and after a failure that happens past the save, so
        // the saved number is always reported.
        buttonFactory.showInfo(title, "Zwrot do paragonu " + receipt.getDocumentNumber() + " zapisano pod numerem "
                + document.getNumber() + ".");
        super.confirm();
    }

    /** Links the refund to the document it corrects (ReceiptToReceipt). */
    private static void link(DocumentId refund, DocumentId base) {
        // The parameters start from the refund's own key, then add the two id parts of the base
        // document.
        List<SqlParam> params = new ArrayList<>(Invoice.key(refund));
        // The first part of the base id fills PosId2 and the second fills ReceiptId2.
        params.add(DbUtil.param("PosId2", base.getParts()[0]));
        params.add(DbUtil.param("ReceiptId2", base.getParts()[1]));
        DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO ReceiptToReceipt (PosId, ReceiptId,"
                + " PosId2, ReceiptId2, Type) VALUES (:PosId, :ReceiptId, :PosId2, :ReceiptId2, 8)", params, "", false);
    }

    public boolean isAccepted() {
        return isConfirmed();
    }

    /** The recipient chosen; empty when none was. */
    public DocumentId getCustomerId() {
        // When no customer was chosen, this returns the same empty id that InvoiceOptions returns
        // for no default.
        return customer.isEmpty() ? PosCacheFactory.getInstance().emptyId() : customer.getCustomerId();
    }

    public ChangeSet getDateFrom() {
        return dateFrom;
    }

    public ChangeSet getDateTo() {
        return dateTo;
    }

    /** The receipt the refund is for: its lines are offered at once, its number cannot be changed. */
    public void setReceipt(Receipt receipt) {
        // The receipt is read only when the refund layout is built, so it must be set before build
        // runs to take effect.
        this.receipt = receipt;
    }
}
