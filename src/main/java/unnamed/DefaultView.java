/*
 * Implements MainView on top of MainAppFrame. show builds the panel of keys once, makes the frame
 * visible and refreshes it. close goes through the document tabs. The keys' handlers either call
 * the frame directly or go through realiseOrder, printAgain or databaseReport. Those three first
 * ask for a number or a choice with JOptionPane, then look up the database and pass what they find
 * to a frame method. A cancelled or empty input ends quietly, while a number that matches nothing
 * is reported with frame.showError.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the ordinary POS: the operator's documents in the tabs of the main window, and
 * beside them the keys of the sale: a new receipt in each of its forms, the parked receipts, the
 * cash and shift operations, the fiscal printer's and the card service's, the documents' lists,
 * reprints and reports.
 */
public class DefaultView implements MainView {

    private final MainAppFrame frame;
    /**
     * Stays null until the first show; it works as the flag that the keys and the receipt queue
     * listener are set up only once.
     */
    private JPanel keys = null;

    public DefaultView(MainAppFrame frame) {
        this.frame = frame;
    }

    /** Brings the window to the front; the full cashier's view fills the screen when allowed. */
    @Override
    public void show(CashierClearing user, ViewMode mode) {
        frame.getLogger().log(Level.INFO, "Widok główny: " + user.getName() + " (" + mode + ")");
        // Runs on the first call only, so later calls reuse the panel. A change to the Crm setting
        // after that point adds or removes no keys.
        if (keys == null) {
            keys = new JPanel(new GridLayout(0, 1, 4, 4));
            // Keys follow the enum's declaration order, and the label is taken from polishLabels
            // by ordinal, so that array has to follow the enum's order. A button for which action
            // gives null gets no key.
            for (SpecialButton button : SpecialButton.values()) {
                ActionListener action = action(button);
                if (action != null) {
                    key(ReceiptOperationNames.polishLabels[button.ordinal()], action);
                }
            }
            // The dialog returns null on cancel, which skips the receipt; an empty note is still a
            // string and makes a receipt.
            key("Paragon z notatką", e -> {
                String note = JOptionPane.showInputDialog(frame, "Notatka", "Paragon z notatką", JOptionPane.QUESTION_MESSAGE);
                if (note != null) {
                    frame.createReceiptWithNote(note, null);
                }
            });
            // Passes the work mode's offline flag as the first argument.
            key("Wiele paragonów", e -> frame.createReceipt(MainApplication.getWorkMode().isOffline(), null, null));
            key("Ostatni wydrukowany dokument", e -> frame.showLastDocument());
            key("Zmiana płatności ostatniego paragonu",
                    e -> frame.changePayment(MainApplication.getReceiptService().getLastReceiptId(), true));
            key("Stolik", e -> {
                String table = JOptionPane.showInputDialog(frame, "Numer stolika", "Stolik", JOptionPane.QUESTION_MESSAGE);
                // Only digits after trimming are accepted: " 12 " opens table 12, while "A1" or
                // "-1" does nothing and shows no message.
                if (table != null && table.trim().matches("\\d+")) {
                    frame.createReceiptForTable(true, null, Integer.parseInt(table.trim()));
                }
            });
            // The Crm keys appear only when the setting is on at the first show.
            if (MainApplication.getIniSettings().getBoolean("Crm", "Enabled", false)) {
                key(Messages2.getBundle().getString("TMainAppFrame.Umowa_z_klientem"), e -> frame.openCrmContracts());
                key(Messages2.getBundle().getString("TMainAppFrame.Sprzedaż_rtv"), e -> frame.openRtvSale());
            }
            key("Faktura do wielu paragonów", e -> frame.invoiceForSeveralReceipts());
            // The keys go to the east side of the content pane, beside the document tabs.
            frame.getContentPane().add(keys, BorderLayout.EAST);
            frame.registerReceiptQueueListener();
        }
        // Only CASHIER_FULL maximizes, and only when the frame allows full screen; other modes
        // leave the window's state as it was.
        if (mode == ViewMode.CASHIER_FULL && frame.isFullscreenEnabled()) {
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        frame.setVisible(true);
        frame.toFront();
        frame.refreshView();
    }

    /**
     * Asks every document to close, the last tab first. A view that closes removes its tab; the
     * tab of one that stays open is removed only when forced.
     */
    @Override
    public void close(boolean force) {
        DocumentTabs tabs = frame.getDocumentTabs();
        // Walks from the last tab to the first, so removing a tab does not shift the indexes still
        // to be visited.
        for (int i = frame.getTabCount() - 1; i >= 0; i--) {
            // One view's close can remove more tabs than its own, leaving this index past the end;
            // such indexes are skipped.
            if (i >= frame.getTabCount()) {
                continue;
            }
            ContentView view = tabs.getView(i);
            view.close(force);
            // The tab is removed only when the same view object is still at this index, that is,
            // when the view did not remove its tab itself.
            if (force && i < frame.getTabCount() && tabs.getView(i) == view) {
                frame.closeTab(i);
            }
        }
    }

    @Override
    public boolean areTabsClosed() {
        // True once no tab is left, for example after close(true) has removed them all.
        return frame.getTabCount() == 0;
    }

    @Override
    /** The sale screen works on the current shift's data; it has no archive mode. */
    public boolean isArchiveMode() {
        return false;
    }

    @Override
    public void refresh() {
        frame.refreshView();
    }

    /** A receipt made of the customer order of the number typed (a document of type 33). */
    private void realiseOrder() {
        // Cancelling or typing only spaces returns without a message.
        String number = JOptionPane.showInputDialog(frame, "Numer zamówienia", "Zamówienie od odbiorcy",
                JOptionPane.QUESTION_MESSAGE);
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        try {
            DataRecord order = ReceiptDao.readDocumentByNumber(number.trim(), MainApplication.getDatabase().getSession(),
                    PosCacheFactory.getInstance(), false, false);
            // A number found with another document type gets the same message as a number that is
            // not found.
            if (order == null || order.getInt("DocumentType") != 33) {
                frame.showError("Zamówienie od odbiorcy", "Nie ma zamówienia o numerze " + number.trim() + ".");
                return;
            }
            Customer customer = null;
            // The customer is built from its id alone, with the id as text for the second argument
            // and an empty string for the third.
            if (order.has("CustomerId") && order.getValue("CustomerId") != null) {
                int id = PosCacheFactory.getInstance().toInt(order.getId("CustomerId"));
                customer = new Customer(id, String.valueOf(id), "");
            }
            frame.createReceiptFromOrder(new BillingModel(order, customer), null, 1);
        } catch (DocumentReadException | DbException | RecordException e) {
            frame.showError("Zamówienie od odbiorcy", e.getMessage(), e);
        }
    }

    /** What the special key of the sale screen does, or null when the frame offers it no job. */
    private ActionListener action(SpecialButton button) {
        // Some buttons share a job: both refund buttons issue a refund invoice, and both release
        // lists open the document editor. The default gives null, so buttons not listed get no
        // key.
        switch (button) {
            case SpecBtn_NewReceipt:
                return e -> frame.createReceipt(true, null);
            case SpecBtn_ExitProgram:
                return e -> frame.exitProgram(false);
            case SpecBtn_LockSession:
                return e -> frame.lockSession();
            case SpecBtn_ChangeOperator:
                return e -> frame.changeOperator();
            case SpecBtn_CashIn:
                return e -> frame.runCashOperation(ReceiptType.PAY_IN);
            case SpecBtn_CashOut:
                return e -> frame.runCashOperation(ReceiptType.PAY_OUT);
            case SpecBtn_ShiftOpen:
                return e -> frame.openCashDialog(true);
            case SpecBtn_ShiftClose:
                return e -> frame.closeShift(null, true);
            case SpecBtn_FiscalDaily:
                return e -> frame.printDailyFiscalReport(true, true);
            case SpecBtn_FiscalPeriod:
                return e -> frame.printPeriodicReport();
            case SpecBtn_CashDrawer:
                return e -> frame.openCashDrawer();
            case SpecBtn_PaperFeed:
                return e -> frame.feedPaper();
            case SpecBtn_FindReceipt:
                return e -> frame.handleReceiptTab(true, null);
            case SpecBtn_OrderFromCustomerProcessing:
                return e -> realiseOrder();
            case SpecBtn_PrintInvoice:
                return e -> frame.invoiceToReceipt();
            case SpecBtn_PrintReceiptRefund:
            case SpecBtn_RefundInvoice:
                return e -> frame.issueRefundInvoice();
            case SpecBtn_RePrintReceiptRefund:
                // With a single type, printAgain puts it in both query parameters, so the lookup
                // matches that type only.
                return e -> printAgain(frame::reprintCorrection, ReceiptType.RECEIPT_REFUND);
            case SpecBtn_RePrintInvoice:
                return e -> printAgain(frame::reprintInvoice, ReceiptType.INVOICE_FOR_CUSTUMER);
            case SpecBtn_InvoiceVATReprint:
                return e -> printAgain(frame::reprintInvoice, ReceiptType.INVOICE_VAT);
            case SpecBtn_ReprintPayInPayOut:
                return e -> printAgain(frame::printCashMovement, ReceiptType.PAY_IN, ReceiptType.PAY_OUT);
            case SpecBtn_PonownyWydrukWZ:
                return e -> printAgain(id -> frame.reprintWz(frame, id, ReceiptType.EXTERNAL_RELEASE.getCode()),
                        ReceiptType.EXTERNAL_RELEASE);
            case SpecBtn_ChangePaymentMethodForAnyReceipt:
                return e -> frame.changePayment(null, false);
            case SpecBtn_RePrintRefundInvoice:
                return e -> printAgain(frame::reprintCorrectionInvoice, ReceiptType.RECEIPT_REFUND,
                        ReceiptType.RECEIPT_REFUND_INVOICE);
            case SpecBtn_InvoiceForReceiptList:
                return e -> frame.openInvoiceList();
            case SpecBtn_ReceiptList:
                return e -> frame.openPackDocuments();
            case SpecBtn_ExternalReleaseList:
            case SpecBtn_Domestic_ReleaseList:
                return e -> frame.openDocumentEditor();
            case SpecBtn_RECEIPTREFUNDList:
                return e -> frame.openReceiptList("Lista zwrotów do paragonów", "8");
            case SpecBtn_ReceiptRefundInvoiceList:
                return e -> frame.openReceiptList("Lista faktur do zwrotów do paragonów", "12");
            case SpecBtn_ReprintShiftReport:
                return e -> frame.printShiftReport();
            case SpecBtn_PayInPayOutList:
                return e -> frame.openPaymentsList();
            case SpecBtn_FiscalReportList:
                return e -> frame.openDailyReportsList();
            case SpecBtn_InvoiceVATList:
                return e -> frame.openReceiptList("Lista faktur VAT", "31");
            case SpecBtn_Delivery:
                return e -> frame.openDeliveryEditor();
            case SpecBtn_AllDocumentList:
                return e -> frame.openReceiptList("Lista zbiorcza dokumentów");
            case SpecBtn_DrawerStatus:
                return e -> frame.checkCashStatus();
            case SpecBtn_DatabaseReports:
                return e -> databaseReport();
            case SpecBtn_ForceReloadInventories:
                return e -> frame.forceReloadInventories();
            case SpecBtn_CardPaymentDayReport:
                return e -> frame.processDailyReports();
            case SpecBtn_CardPaymentLastTransaction:
                return e -> frame.processLastTransactions();
            default:
                return null;
        }
    }

    /** The day's report of the database chosen by its name: by cashier, payment form or station, goods sold, stock. */
    private void databaseReport() {
        Map<String, Runnable> reports = new LinkedHashMap<>();
        reports.put("Raport kasjerów", frame::openCashierReport);
        reports.put("Raport płatności", frame::openPaymentsView);
        reports.put("Raport stanowisk", frame::openPosAdminReport);
        reports.put("Wykaz sprzedanych towarów", frame::openSalesReport);
        reports.put("Stany towarów", frame::openStockView);
        // Offers the report names in insertion order; the dialog returns the chosen name, or null
        // on cancel.
        Object report = JOptionPane.showInputDialog(frame, "Raport", "Raporty z bazy danych",
                JOptionPane.QUESTION_MESSAGE, null, reports.keySet().toArray(), null);
        if (report != null) {
            // The choice is one of the map's own keys, so the lookup always finds its job.
            reports.get(report).run();
        }
    }

    /**
     * The stored document of the type (or of either of two types) and the number typed goes to the job; an unknown
     * number is told.
     */
    private void printAgain(Consumer<DocumentId> job, ReceiptType... types) {
        String number = JOptionPane.showInputDialog(frame, "Numer dokumentu", "Ponowny wydruk", JOptionPane.QUESTION_MESSAGE);
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        // The query uses only the first and the last of the types, so every caller passes one or
        // two. With one type, both parameters hold it.
        List<SqlParam> params = List.of(DbUtil.param("DocNr", number.trim()), DbUtil.param("Type", types[0].getCode()),
                DbUtil.param("Other", types[types.length - 1].getCode()));
        DataRecord found = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT PosId, ReceiptId FROM"
                + " Receipt WHERE DocNr = :DocNr AND Type IN (:Type, :Other)", params, null, false);
        if (found == null) {
            frame.showError("Ponowny wydruk", "Nie ma dokumentu o numerze " + number.trim() + ".");
            return;
        }
        // The document id is built from the found row's PosId and ReceiptId, and the job gets that
        // id.
        job.accept(PosCacheFactory.getInstance().fromParts(found.getInt("PosId"), found.getInt("ReceiptId")));
    }

    private void key(String text, ActionListener action) {
        // Every key gets the same receipt icon on its left; the keys are stacked one per row in
        // the panel.
        keys.add(frame.createButton(text, Icons.RECEIPT, true, null, IconPosition.ICON_ON_LEFT, action));
    }
}
