/*
 * Shows the safe's content as a two-column table with Print and Close buttons. The constructor
 * reads the amounts once from SafeContent, attach builds the panel on the host, and lines turns
 * the amounts into the text rows that both the table and the printout use. Because content is read
 * only in the constructor, the table and every print show the safe as it stood when the view was
 * created.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The report of what the safe holds: the amount of each payment form and currency since its
 * opening (SafeContent), with their total, to be printed.
 */
public class SafeReportView implements ContentView {

    private final MainAppFrame frame;
    private final Colors background;
    /**
     * Keyed by the label of a payment form with its currency; the LinkedHashMap keeps the order
     * that SafeContent.read returned.
     */
    private final LinkedHashMap<String, CashbackAmount> content;

    /** @throws SafeClosedException when the safe is closed */
    public SafeReportView(MainAppFrame frame, Colors background) throws SafeClosedException {
        this.frame = frame;
        this.background = background;
        this.content = SafeContent.read(MainApplication.getDatabase().getSession(),
                AppConfig.getSettings().getSafeStorageId());
    }

    @Override
    public void attach(ViewHost host) {
        host.setTitle("Zawartość sejfu");
        JPanel panel = host.getContentPanel();
        panel.setLayout(new BorderLayout(4, 4));
        panel.setBackground(background.getColor());
        DefaultTableModel rows = new DefaultTableModel(new Object[] {"Forma płatności", "Kwota"}, 0);
        for (String line : lines()) {
            // Each "name: amount" line is cut at its first ": " into the two columns; the total
            // line becomes the last row.
            rows.addRow(line.split(": ", 2));
        }
        panel.add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Drukuj", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT, e -> {
            try {
                // Prints the same lines the table shows, under the report's own title. A printer
                // failure is shown as an error dialog and does not propagate.
                MainApplication.getFiscalPrinter().printText("ZAWARTOŚĆ SEJFU", lines());
            } catch (PrinterException ex) {
                frame.showError("Zawartość sejfu", ex.getMessage(), ex);
            }
        }));
        buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT, e -> host.close()));
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** One line of each payment form ("Gotówka (PLN): 100.00"), then the total. */
    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        CashbackAmount total = Amount.ZERO;
        for (Map.Entry<String, CashbackAmount> amount : content.entrySet()) {
            lines.add(amount.getKey() + ": " + amount.getValue().format("0.00"));
            // Example: amounts of 100.00 and 25.50 give two rows and a total of 125.50; an empty
            // content gives only the total line.
            total = total.add(amount.getValue());
        }
        lines.add("Razem: " + total.format("0.00"));
        return lines;
    }
}
