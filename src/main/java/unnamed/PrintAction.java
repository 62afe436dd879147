/*
 * Builds a plain text list from the rows selected in the panel and sends it to the fiscal printer.
 * Each row gives one line with its number, formatted date and gross total. The totals are summed
 * into a closing line together with the count. The amount format and heading come from
 * ReportDefaults, each falling back to AppConfig when unset.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The print button of a document list window: the documents selected in the panel printed as one
 * list (each document's number, date and gross total, then their sum) under the heading and in
 * the amount format of the lists' printouts (ReportDefaults).
 */
class PrintAction extends AbstractAction {

    final ButtonFactory buttonFactory;
    final ReceiptWorker worker;
    final ListPanel panel;
    final DocumentId printId;

    PrintAction(ButtonFactory buttonFactory, ReceiptWorker worker, ListPanel panel, DocumentId printId) {
        super("Drukuj");
        this.buttonFactory = buttonFactory;
        this.worker = worker;
        this.panel = panel;
        this.printId = printId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<DataRecord> selected = panel.getSelectedRows();
        // Without this check an empty selection would print a lone zero total.
        if (selected.isEmpty()) {
            buttonFactory.showInfo("Drukuj", "Zaznacz dokumenty do wydruku.");
            return;
        }
        // Each setting falls back on its own, so ReportDefaults may set just one of them.
        String format = ReportDefaults.defaultFormat != null ? ReportDefaults.defaultFormat
                : AppConfig.getInstance().getDefaultFormat();
        String layout = ReportDefaults.defaultLayout != null ? ReportDefaults.defaultLayout
                : AppConfig.getInstance().getDefaultLayout();
        List<String> lines = new ArrayList<>();
        CashbackAmount total = Amount.ZERO;
        for (DataRecord row : selected) {
            CashbackAmount value = Amount.of(row.getDecimal("TotalBrutto"));
            lines.add(row.getString("DocNumber") + "  " + ChangeSetFactory.fromDate(row.getDate("ReceiptDate"))
                    .format("yyyy-MM-dd HH:mm") + "  " + value.format(format));
            total = total.add(value);
        }
        // Two selected rows of 12.50 and 7.50 give the count 2 and the sum 20.00, shown in the
        // chosen format.
        lines.add("Razem (" + selected.size() + "): " + total.format(format));
        try {
            MainApplication.getFiscalPrinter().printText(layout, lines);
        } catch (PrinterException ex) {
            buttonFactory.showError("Drukuj", ex.getMessage(), ex);
        }
    }
}
