/*
 * Builds and drives the sale screen of a single receipt inside a host tab. attach lays out the
 * line table, the quantity and code fields, and a row of action buttons; the table's Lines model
 * reads the receipt's items directly. Some buttons appear only when prepaid providers are set up
 * or when the application variant matches. Each action works on the shared receipt and then calls
 * refresh, which repaints the table and updates the total, the customer line and the tab title.
 * The paying flag covers the whole of pay, and closeTab detaches the scanner target and the host.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.cashierevents.CashierEvents;
import pl.com.galnolix.pcpos7.application.main.DocumentHelper;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;
import pl.com.galnolix.pinpad.acr83.Acr83Reader;

/**
 * The sale screen of one receipt, in a tab of the main window: the code of a product (typed or
 * scanned) and its quantity sell it, the lines show with their discounts, and the keys give a line
 * a discount or markup, void it, cancel or park the receipt, and pay it.
 */
public class ReceiptPanel implements ContentView {

    /**
     * The column order matches the cases in Lines.getValueAt.
     */
    private static final String[] COLUMNS = {"Lp", "Nazwa", "Ilość", "Cena", "Rabat/narzut", "Wartość"};
    /**
     * Parallel to DISCOUNT_TYPES: the combo index chosen in discount picks the type at the same
     * index.
     */
    private static final String[] DISCOUNTS = {"Rabat %", "Rabat kwotowy", "Narzut %", "Narzut kwotowy"};
    private static final DiscountType[] DISCOUNT_TYPES = {DiscountType.RATE, DiscountType.VALUE,
        DiscountType.MARKUP_RATE, DiscountType.MARKUP_VALUE};

    private final MainAppFrame frame;
    /**
     * Not final because setReceipt swaps it, which also resets the cached customer.
     */
    private Receipt receipt;
    private final ProductRepository catalog;
    private final CashierUser salesman;
    private final AppConfig.InputHandler input;
    private final FiscalPrinter fiscal;
    private final MainApplication.ValueParser values;
    private final boolean active;
    private final boolean tabbed;
    private final boolean option;
    private final int tableNumber;
    private final Object display;
    private final Lines lines = new Lines();
    private final JTable table = new JTable(lines);
    private final JTextField code = new JTextField(16);
    private final JTextField quantity = new JTextField("1", 5);
    private final JLabel total = new JLabel();
    private final JLabel customerLine = new JLabel();
    /**
     * Built on first use by getCustomer; while it is null, customerText shows nothing.
     */
    private ReceiptCustomer customer = null;
    private ViewHost host = null;
    /**
     * True only while pay runs; canCancel and isAvailable both read it.
     */
    private boolean paying = false;

    public ReceiptPanel(MainAppFrame frame, Receipt receipt, Object catalog, CashierUser salesman, Object input,
            Object fiscal, Object values, boolean active, boolean tabbed, boolean option, int tableNumber,
            Object display) {
        this.frame = frame;
        this.receipt = receipt;
        // The loosely typed arguments are cast here, so a wrong type fails when the panel is
        // constructed.
        this.catalog = (ProductRepository) catalog;
        this.salesman = salesman;
        this.input = (AppConfig.InputHandler) input;
        this.fiscal = (FiscalPrinter) fiscal;
        this.values = (MainApplication.ValueParser) values;
        this.active = active;
        this.tabbed = tabbed;
        this.option = option;
        this.tableNumber = tableNumber;
        this.display = display;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title());
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(Math.max(table.getRowHeight(), frame.getRowHeight()));
        table.setFont(frame.getBodyFont());
        content.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel entry = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entry.add(new JLabel("Ilość:"));
        entry.add(quantity);
        entry.add(new JLabel("Kod:"));
        entry.add(code);
        // Enter in the code field sells the typed code, the same sell method that activate hands
        // to the scanner.
        code.addActionListener(e -> sell(code.getText()));
        total.setFont(frame.getHeaderFont().deriveFont(Font.BOLD));
        entry.add(total);
        entry.add(customerLine);

        JPanel keys = new JPanel(new GridLayout(1, 0, 4, 4));
        keys.add(frame.createButton("Rabat/narzut", Icons.VALUE, true, null, IconPosition.ICON_ON_LEFT, e -> discount()));
        keys.add(frame.createButton("Storno", Icons.ABORT, true, null, IconPosition.ICON_ON_LEFT, e -> voidLine()));
        keys.add(frame.createButton("Anuluj paragon", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> cancelReceipt()));
        keys.add(frame.createButton("Klient", Icons.CLIENT, true, null, IconPosition.ICON_ON_LEFT, e -> customer()));
        keys.add(frame.createButton("Odłóż", Icons.RECEIPT, true, null, IconPosition.ICON_ON_LEFT, e -> park()));
        keys.add(frame.createButton("Płatność", Icons.PAYMENT, true, null, IconPosition.ICON_ON_LEFT, e -> pay()));
        // The top-up and bill buttons need prepaid enabled and at least one provider, because
        // prepaid picks from that list.
        if (MainApplication.getPrepaidInfo().isEnabled() && MainApplication.getPrepaidInfo().getProviderNames().length > 0) {
            keys.add(frame.createButton("Doładowanie", Icons.PAYMENT, true, null, IconPosition.ICON_ON_LEFT,
                    e -> prepaid(false)));
            keys.add(frame.createButton("Opłata rachunku", Icons.PAYMENT, true, null, IconPosition.ICON_ON_LEFT,
                    e -> prepaid(true)));
        }
        // The kitchen-order button is shown only for variants whose name starts with this prefix.
        if (MainApplication.getVariant().name().startsWith("PcPos7Gastronom")) {
            keys.add(frame.createButton("Kolejność na kuchni", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT,
                    e -> kitchenOrder()));
        }
        keys.add(frame.createButton("Faktura VAT", Icons.INVOICE, true, null, IconPosition.ICON_ON_LEFT,
                e -> vatInvoice()));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(entry, BorderLayout.NORTH);
        bottom.add(keys, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        // Fills the table, total, customer line and title for the first time.
        refresh(true);
    }

    private String title() {
        // The receipt's own table number wins over the panel's, and a negative number means none;
        // for example, an invoice-mode receipt described X at table 5 gets "Faktura VAT - X -
        // stolik 5".
        String title = receipt.getSaleMode() == SaleMode.JakFaktura ? "Faktura VAT" : "Paragon";
        if (!receipt.getDescription().getText().isEmpty()) {
            title += " - " + receipt.getDescription().getText();
        }
        if (receipt.getTableNumber() >= 0) {
            title += " - stolik " + receipt.getTableNumber();
        } else if (tableNumber >= 0) {
            title += " - stolik " + tableNumber;
        }
        return title;
    }

    @Override
    public Component getFocusComponent() {
        return code;
    }

    /** Scanned codes come to the receipt on the screen. */
    @Override
    public void activate() {
        // Sends scanner input to this receipt's sell; closeTab clears the target again.
        input.setTarget(this::sell);
        code.requestFocusInWindow();
    }

    /** The screen is ready for a code to be scanned or typed. */
    public void quickStart() {
        quantity.setText("1");
        code.requestFocusInWindow();
    }

    /** The receipt starts with its description, asked before the first line. */
    public void extendedStart() {
        // Made editable before the modal dialog so it can be filled in; the refresh afterwards
        // puts it in the title.
        receipt.getDescription().setEditable(true);
        frame.showDialog(new ReceiptDescriptionDialog(frame, new DialogFlags(true, false, false),
                AppConfig.getTheme().getDescriptionDialogStyle(), receipt.getDescription(),
                InputSettings.of(DocumentHelper.getInputLocale(), DocumentHelper.getInputMode()),
                MainApplication.getKeypadMode(), AppConfig.getTheme().getKeyboardStyle()), true);
        refresh(true);
    }

    /** Whether the receipt still takes lines, e.g. a table's order. */
    public boolean isAvailable() {
        return receipt.isOpen() && !paying;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    /** Whether the receipt is the one on the screen. */
    public boolean isCurrent() {
        DocumentTabs tabs = frame.getDocumentTabs();
        int index = frame.getSelectedTabIndex();
        // Compares the view at the selected tab with this panel by identity; -1 means no tab is
        // selected.
        return index >= 0 && tabs.getView(index) == this;
    }

    /** A receipt on the screen may not be left while it is being paid. */
    @Override
    public boolean canCancel() {
        return !paying;
    }

    @Override
    public void refresh(boolean force) {
        // Lines reads straight from the receipt, so a data-changed event is all the table needs to
        // show the current lines.
        lines.fireTableDataChanged();
        total.setText("Do zapłaty: " + receipt.getTotal().format(2));
        customerLine.setText(customerText());
        if (host != null) {
            host.setTitle(title());
        }
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
        // The cached customer belongs to the old receipt, so it is dropped and built again on next
        // use.
        this.customer = null;
        refresh(true);
    }

    /** Closing the tab cancels the receipt, as long as it has no lines. */
    @Override
    public void close(boolean force) {
        // Without force, a receipt that has lines stays open and so does its tab; with force, or
        // when the receipt is empty, it is cancelled and the tab closes.
        if (receipt.hasItems() && !force) {
            return;
        }
        try {
            receipt.cancel(false, null);
        } catch (SafeDocumentException e) {
            // A failed cancel is only logged, and the tab still closes.
            MainApplication.getLogger().log(Level.WARNING, "Paragon", e);
        }
        closeTab();
    }

    private void closeTab() {
        if (host != null) {
            // The scanner target is released before the host closes, so later scans do not reach a
            // closed panel.
            input.setTarget(null);
            host.close();
            host = null;
        }
    }

    // --- the sale ---

    /**
     * Sells the product of the code in the quantity typed; a product of open price asks for its
     * price. An unknown code, or a quantity that is not a number, is told to the cashier.
     */
    void sell(String text) {
        // Input of only whitespace does nothing.
        String typed = text.trim();
        if (typed.isEmpty()) {
            return;
        }
        try {
            // A quantity that is not a number ends in the NumberFormatException catch below; zero
            // or a negative value such as "0" is refused before the catalog is searched.
            CashbackAmount amount = (CashbackAmount) values.parse(quantity.getText());
            if (!amount.isPositive()) {
                frame.showError("Sprzedaż", "Ilość musi być większa od zera.");
                return;
            }
            Product[] found = catalog.findByCode(typed);
            if (found.length == 0) {
                frame.showError("Sprzedaż", Messages.getBundle().getString("TMainAppFrame.Nie_ma_towaru_o_kodzie") + " "
                        + typed);
                return;
            }
            CashbackAmount price = null;
            // Only open-price products ask for a price; cancelling the prompt sells nothing and
            // leaves the typed code and quantity in their fields.
            if (found[0].isOpenPrice()) {
                // The prompt is owned by the modal dialog when one is open, otherwise by the
                // frame.
                String given = JOptionPane.showInputDialog(frame.modalDialog != null ? frame.modalDialog : frame,
                        "Cena towaru " + found[0].getName(), "Cena", JOptionPane.QUESTION_MESSAGE);
                if (given == null) {
                    return;
                }
                // A price that is not a number ends in the same catch as a bad quantity.
                price = (CashbackAmount) values.parse(given);
            }
            receipt.addItem(found[0], amount, price);
            // The fields reset only after a successful add, ready for the next code.
            code.setText("");
            quantity.setText("1");
            refresh(true);
            // Selects the table's last row; with 4 items that is row index 3.
            table.getSelectionModel().setSelectionInterval(receipt.getItems().size() - 1, receipt.getItems().size() - 1);
        } catch (NumberFormatException e) {
            frame.showError("Sprzedaż", "Nieprawidłowa liczba.");
        } catch (ItemException | DbException e) {
            frame.showError("Sprzedaż", e.getMessage(), e);
        }
    }

    /** The line chosen in the table, or null (told to the cashier) when none is. */
    private ReceiptItem selected() {
        int index = table.getSelectedRow();
        // Table rows map one to one onto all items, voided ones included, so the row index indexes
        // getItems directly; a voided line cannot be chosen.
        if (index < 0 || receipt.getItems().get(index).isStorno()) {
            frame.showInfo("Paragon", "Wybierz pozycję paragonu.");
            return null;
        }
        return receipt.getItems().get(index);
    }

    /**
     * A discount or markup of the line, by rate or by value. A rate outside 0..100 is refused; a
     * discount below the product's minimum price is held at it, with a warning.
     */
    private void discount() {
        ReceiptItem item = selected();
        if (item == null) {
            return;
        }
        JComboBox<String> kind = new JComboBox<>(DISCOUNTS);
        JTextField value = new JTextField(8);
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Rodzaj"));
        form.add(kind);
        form.add(new JLabel("Wartość"));
        form.add(value);
        // Any answer but OK, including closing the dialog, leaves the line unchanged.
        if (JOptionPane.showConfirmDialog(frame, form, "Rabat/narzut - " + item.getProduct().getName(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            // The combo index picks the type from DISCOUNT_TYPES; for example, index 2 gives
            // MARKUP_RATE.
            applyDiscount(item, DISCOUNT_TYPES[kind.getSelectedIndex()], (CashbackAmount) values.parse(value.getText()));
        } catch (NumberFormatException e) {
            frame.showError("Rabat", "Nieprawidłowa liczba.");
        } catch (WarningException e) {
            // The discount has been held at the product's minimum price, so this is shown as a
            // warning rather than an error.
            frame.showWarning("Rabat", "Osiągnięto cenę minimalną towaru " + item.getProduct().getName() + ".");
        } catch (ItemException e) {
            frame.showError("Rabat", "Nieprawidłowa wartość rabatu.");
        }
        // Runs on every outcome, since a warning still leaves the line changed.
        refresh(true);
    }

    /**
     * Gives the line the discount; the minimum-price warning of the line's rules comes out as a
     * WarningException, with the discount already held at the minimum.
     */
    static void applyDiscount(ReceiptItem item, DiscountType type, CashbackAmount value)
            throws ItemException, WarningException {
        try {
            item.setDiscount(type, value);
        } catch (Exception e) {
            // A WarningException is rethrown as its own type; any other exception goes on
            // unchanged.
            if (e instanceof WarningException) {
                throw (WarningException) e;
            }
            throw e;
        }
    }

    private void voidLine() {
        ReceiptItem item = selected();
        // Voiding needs a YES; afterwards the line stays in the table and shows STORNO.
        if (item != null && frame.showConfirmDialog("Storno", "Stornować pozycję " + item.getProduct().getName() + "?")
                == DialogResult.YES) {
            receipt.voidItem(item);
            refresh(true);
        }
    }

    private void cancelReceipt() {
        if (frame.showConfirmDialog("Paragon", "Anulować paragon?") == DialogResult.YES) {
            // A forced close cancels the receipt even when it has lines.
            close(true);
        }
    }

    /** Parks the receipt: it is kept pending, to be loaded again from the list of receipts. */
    private void park() {
        // An empty receipt is not parked, so the button does nothing.
        if (!receipt.hasItems()) {
            return;
        }
        try {
            // The receipt is parked under the current operator, and the tab closes only if that
            // succeeds, so a failure leaves the sale on screen.
            receipt.park(MainApplication.getOperator());
            closeTab();
        } catch (SafeDocumentException e) {
            frame.showError("Paragon", e.getMessage(), e);
        }
    }

    /** Pays the receipt in the payment window; paid, it is closed, saved and printed, and its tab closes. */
    private void pay() {
        if (!receipt.hasItems()) {
            return;
        }
        // Set before the dialog so the tab cannot be cancelled during payment; the finally block
        // clears it on every path.
        paying = true;
        try {
            ReceiptDialog dialog = (ReceiptDialog) AppConfig.getWindowFactory().createPaymentDialog(frame, receipt, null,
                    this, true, 0);
            frame.showDialog(dialog, true);
            if (!dialog.isAccepted()) {
                // Payments entered in a cancelled dialog are cleared, so the receipt goes back to
                // the sale with none recorded.
                receipt.getPayments().clear();
                return;
            }
            // The receipt is closed first; finishLoyalty handles all of its own exceptions, so it
            // never stops the tab from closing.
            receipt.close(MainApplication.getOperator());
            finishLoyalty();
            // Change is shown only when positive; a change of 7.70 appends " Reszta: 7.70".
            frame.showInfo("Paragon", "Paragon " + receipt.getDocumentNumber() + " zamknięty."
                    + (receipt.getPayments().getChange().isPositive() ? " Reszta: "
                    + receipt.getPayments().getChange().format(2) : ""));
            closeTab();
        } catch (SafeDocumentException e) {
            frame.showError("Paragon", e.getMessage(), e);
        } catch (PrinterException e) {
            // A printer failure is shown and the tab still closes, unlike a document error, which
            // keeps the tab open.
            frame.showError("Drukarka fiskalna", e.getMessage(), e);
            closeTab();
        } finally {
            paying = false;
        }
    }

    /**
     * The kitchen order editor over the receipt: the lines saved there go to the kitchen as a
     * kitchen order; cancelled, nothing changes.
     */
    private void kitchenOrder() {
        if (!receipt.hasItems()) {
            return;
        }
        // The editor is modal; sendToKitchen runs after it closes, and only a true result is
        // reported to the cashier.
        frame.showDialog(new KitchenOrderEditor(frame, receipt), true);
        try {
            if (receipt.sendToKitchen()) {
                frame.showInfo("Zamówienie kuchenne", "Zamówienie wysłane do kuchni.");
            }
        } catch (SafeDocumentException | PrinterException e) {
            frame.showError("Zamówienie kuchenne", e.getMessage(), e);
        }
    }

    /**
     * A prepaid top-up or a bill payment with the provider (the first of [Prepaid] Providers, or
     * the one chosen): the provider's session runs on its screen and ends in a paid line.
     */
    private void prepaid(boolean bill) {
        String[] providers = MainApplication.getPrepaidInfo().getProviderNames();
        // With one provider it is taken without asking; otherwise the cashier picks one, and a
        // cancelled choice gives null.
        Object provider = providers.length == 1 ? providers[0] : JOptionPane.showInputDialog(frame, "Dostawca",
                bill ? "Opłata rachunku" : "Doładowanie", JOptionPane.QUESTION_MESSAGE, null, providers, providers[0]);
        if (provider == null) {
            return;
        }
        // A one-element array lets the end callback, built before the screen exists, reach it
        // later; the callback disposes the screen's window on the event thread.
        PrepaidBillScreen[] screen = new PrepaidBillScreen[1];
        Runnable end = () -> SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(screen[0].getComponent())
                .dispose());
        // A bill session is given the receipt directly; a top-up gets it through a PrepaidRequest
        // instead.
        PaymentSession session = bill ? new BillSessionSource((String) provider, receipt, end)
                : new PrepaidSessionSource((String) provider, end);
        screen[0] = new PrepaidBillScreen(frame, session, bill ? null : new PrepaidRequest(receipt),
                (bill ? "Opłata rachunku - " : "Doładowanie - ") + provider, KeyBinding.CANCEL, KeyBinding.CANCEL,
                KeyBinding.CONFIRM);
        frame.showDialog(screen[0], true);
        // Refreshes whatever the outcome, since a finished session may have changed the receipt.
        refresh(true);
    }

    /**
     * Issues a VAT invoice instead of the receipt (with the comments of the VAT invoices): saved,
     * the receipt is sold and its tab closes; left, the receipt goes back to the sale.
     */
    private void vatInvoice() {
        if (!receipt.hasItems()) {
            return;
        }
        DataRecord settings;
        try {
            // The invoice settings are read first; if they cannot be read, no dialog opens.
            settings = MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.INVOICE_VAT);
        } catch (ConfigException e) {
            frame.showError("Faktura VAT", e.getMessage(), e);
            return;
        }
        ContractorLookup customer = receipt.getCustomerContext();
        // Comment texts from the same settings go to both the model and the dialog. A comment is
        // obligatory only when the setting exists and is true. The refresh callback lets the
        // dialog update this screen while it is open.
        VatInvoiceDialog dialog = new VatInvoiceDialog(frame, new InvoiceModel(receipt, frame.readCommentTexts(settings)),
                MainApplication.isFuelStation(), null, false, frame.readCommentTexts(settings),
                settings.has("CommentObligatory") && settings.getBoolean("CommentObligatory"), () -> refresh(true),
                customer.getCustomerId(),
                receipt.getCustomerData().getCode(), new PaymentFormRegistry());
        frame.showDialog(dialog, true);
        // A saved invoice ends the sale here; otherwise the receipt returns to the screen.
        if (dialog.isSaved()) {
            closeTab();
        } else {
            refresh(true);
        }
    }

    /** The lines of the receipt; a voided one shows as such. */
    private final class Lines extends AbstractTableModel {

        @Override
        public int getRowCount() {
            // One row per item, voided ones included, matching the indexing in selected().
            return receipt.getItems().size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            ReceiptItem item = receipt.getItems().get(row);
            switch (column) {
                case 0:
                    // Line numbers are 1-based.
                    return row + 1;
                case 1:
                    return item.getProduct().getName();
                case 2:
                    return item.getQuantityUnit().format(3);
                case 3:
                    return item.getPrice().format(2);
                case 4:
                    // The discounted price minus the line total; for example, 20.00 and 18.00 show
                    // 2.00.
                    return item.getDiscountedPrice().subtract(item.getTotalMin()).format(2);
                default:
                    // The value column shows STORNO for voided lines instead of their total.
                    return item.isStorno() ? "STORNO" : item.getTotalMin().format(2);
            }
        }
    }

    // --- the receipt's customer ---

    private static final String[] CUSTOMER_WAYS = {"Karta klienta", "NIP", "Numer rejestracyjny", "Karta z pinpada",
        "Wyszukaj klienta"};

    /** The customer of the receipt, made at the first use with the station's loyalty systems. */
    ReceiptCustomer getCustomer() {
        // Built once per receipt with new lookup helpers; setReceipt clears it so the next call
        // builds one for the new receipt.
        if (customer == null) {
            customer = ReceiptCustomer.create(receipt, new Sale(receipt), new CustomerIndex(), new CustomerRepository(),
                    MainApplication.getCardServices(), new CashierEvents(), new CustomerLookup(), true, false);
        }
        return customer;
    }

    /** The customer, its discount and its points, as the line under the receipt shows them. */
    private String customerText() {
        // Until a customer is set, the line under the receipt stays empty.
        if (customer == null || customer.isCustomerUnset()) {
            return "";
        }
        String text = "Klient: " + customer.getDisplayName() + ", rabat " + customer.getCardDiscount().format(2) + "%";
        // Any failure reading the points drops only the points part, leaving for example "Klient:
        // X, rabat 5.00%".
        try {
            return text + ", punkty " + customer.getLoyaltyTransactions().getPoints();
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Klient: the receipt's customer by the card's number, tax id, licence plate, the card the
     * customer types on the pinpad, or found by a part of its name, tax id, card or plate; several
     * customers found are chosen from. The customer's (card's) discount goes to the receipt's lines.
     */
    private void customer() {
        Object way = JOptionPane.showInputDialog(frame, "Klient paragonu", "Klient", JOptionPane.QUESTION_MESSAGE, null,
                CUSTOMER_WAYS, CUSTOMER_WAYS[0]);
        // A cancelled choice does nothing.
        if (way == null) {
            return;
        }
        ReceiptCustomer selection = getCustomer();
        // The loyalty service is found by an empty number, and its system name titles the prompt.
        LoyaltyService service = MainApplication.getCardServices().findService("", true);
        CandidateChooser chooser = new CandidateChooser(frame);
        try {
            // Ways are compared by reference with CUSTOMER_WAYS; this works because the input
            // dialog returns the very array element that was chosen.
            if (way == CUSTOMER_WAYS[3]) {
                Acr83Reader pinpad = MainApplication.getPinpad();
                try {
                    // Only an OK read sets the customer, and the pinpad is disconnected whatever
                    // happens.
                    IPinpadVerifyInfo card = pinpad.readCard("Podaj numer karty", 60);
                    if (card.getResultCode() == IPinpadVerifyInfo.EPinpadResult.OK) {
                        selection.setCustomerByPinpad(card, service);
                    }
                } finally {
                    pinpad.disconnect();
                }
            } else {
                String text = JOptionPane.showInputDialog(frame, way + ":", "Klient - " + service.getSystemName(),
                        JOptionPane.QUESTION_MESSAGE);
                // Blank or cancelled input returns at once, with no refresh.
                if (text == null || text.isBlank()) {
                    return;
                }
                if (way == CUSTOMER_WAYS[0]) {
                    selection.setCustomerByCard(text.trim(), null);
                } else if (way == CUSTOMER_WAYS[1]) {
                    selection.setCustomerByNip(text.trim(), chooser, true);
                } else if (way == CUSTOMER_WAYS[2]) {
                    selection.setCustomerByPlate(text.trim(), chooser, true);
                } else {
                    CustomerRepository customers = new CustomerRepository();
                    // Free search: the chooser gets every match plus whether the repository found
                    // an exact one, and an empty key means nothing was chosen.
                    CandidateChoice choice = chooser.choose(null, customers.search(text), text, customers.isExactMatch());
                    if (!choice.getKey().isEmpty()) {
                        selection.setCustomerByKey(choice.getKey(), choice.getId(), false);
                    }
                }
            }
        } catch (CustomerException e) {
            // A CustomerException with code NONE stays silent; any other code is shown.
            if (e.getCode() != CustomerErrorCode.NONE) {
                frame.showError("Klient", e.getMessage());
            }
        } catch (Exception e) {
            frame.showError("Klient", e.getMessage(), e);
        }
        // Runs after every handled outcome so the customer line shows the current state.
        refresh(true);
    }

    /**
     * The paid receipt's sale of a PC-Loyalty card goes to the server: the card's points are kept
     * with the receipt and the coupons it earned are printed. A failure is told; the receipt
     * stands.
     */
    private void finishLoyalty() {
        // Only a PcLoyaltySession has a sale to finish; with no customer, or any other card
        // result, the method returns at once.
        CardResult card = customer == null ? null : customer.sale.getCardResult();
        if (!(card instanceof PcLoyaltySession)) {
            return;
        }
        try {
            Coupon[] coupons = ((PcLoyaltySession) card).finish();
            // The service is found by the candidate's number, or by an empty number when there is
            // no candidate; only a PcLoyaltyService prints the coupons.
            LoyaltyService service = MainApplication.getCardServices().findService(receipt.getCandidate() == null ? ""
                    : receipt.getCandidate().getNumber(), true);
            if (service instanceof PcLoyaltyService) {
                ((PcLoyaltyService) service).printCoupons(coupons, PosCacheFactory.getInstance().split(receipt.getId())[1],
                        receipt.getType().getCode());
            }
        } catch (CouponPrintException e) {
            // Recoverable coupon print failures are shown as warnings and the rest as errors;
            // neither undoes the closed receipt.
            if (e.isRecoverable()) {
                frame.showWarning("Kupony PC-Loyalty", e.getMessage());
            } else {
                frame.showError("Kupony PC-Loyalty", e.getMessage());
            }
        } catch (Exception e) {
            // Any other failure is shown as a warning, and the receipt stays closed.
            frame.showWarning("PC-Loyalty", "Sprzedaż nie została przesłana do serwisu PC-Loyalty: " + e.getMessage());
        }
    }
}
