/*
 * Dialog content that offers Excel, OpenOffice and cancel buttons for exporting a report table
 * with its summary table. The excel and openOffice flags are handed to createButton for their
 * buttons. A chosen export first closes the dialog and then runs, and its outcome or its
 * ExportException is shown through the button factory. close detaches from the host once, so later
 * calls do nothing.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * Chooses where a report table goes: an Excel workbook (when the settings name the directory,
 * LocalResources/ExcelTmpPath) or an OpenOffice spreadsheet (LocalResources/OODir).
 */
class ExportDialog implements ContentView {

    final ButtonFactory buttonFactory;
    final ReportTableModel report;
    final javax.swing.table.TableModel summary;
    final boolean openOffice;
    final boolean excel;
    /**
     * Set by attach and cleared by close; null means the dialog is not shown.
     */
    private ViewHost host = null;

    ExportDialog(ButtonFactory buttonFactory, ReportTableModel report, javax.swing.table.TableModel summary,
            boolean openOffice, boolean excel) {
        this.buttonFactory = buttonFactory;
        this.report = report;
        this.summary = summary;
        this.openOffice = openOffice;
        this.excel = excel;
    }

    @Override
    public void attach(ViewHost viewHost) {
        host = viewHost;
        host.setTitle("Eksport raportu");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(buttonFactory.createButton("Excel", Icons.EXPORT, excel, null, IconPosition.ICON_ON_LEFT,
                export(false)));
        buttons.add(buttonFactory.createButton("OpenOffice", Icons.EXPORT, openOffice, null,
                IconPosition.ICON_ON_LEFT, export(true)));
        buttons.add(buttonFactory.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        host.getContentPanel().add(buttons);
    }

    private ActionListener export(boolean toOpenOffice) {
        return e -> {
            // Closes the dialog before exporting, so the messages that follow are not shown over
            // it.
            close(true);
            try {
                if (toOpenOffice) {
                    ReportExporter.exportToOpenOffice(buttonFactory, report, summary);
                } else {
                    ReportExporter.exportToExcel(buttonFactory, report, summary);
                }
                buttonFactory.showInfo("Eksport raportu", "Raport został wyeksportowany.");
            } catch (ExportException ex) {
                buttonFactory.showError("Eksport raportu", ex.getMessage(), ex);
            }
        };
    }

    @Override
    public void close(boolean ok) {
        // The ok flag is not used. Clearing host makes a second close, such as cancel after an
        // export, do nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
