/*
 * Shows a DataRecord's names and values in a two-column table inside a ViewHost, and reloads it on
 * demand. The constructor fills the table model before attach is called; attach then builds the
 * scroll pane and the three buttons. close releases the host. run does the service calls and keeps
 * the new record in data for the next reload. It passes table updates and error messages back to
 * the event thread with invokeLater.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The service data exchange: the state and parameters of the data exchange as name and value
 * rows; Wymiana danych runs a session with the head office and reads the state again, Odśwież
 * reads it again, Zamknij closes the window.
 */
public class ServiceDataExchangeDialog implements ContentView {

    private final MainAppFrame frame;
    private DataRecord data;
    /**
     * One model is shared by show and by the table built in attach; isCellEditable returning false
     * stops the values being edited in the table.
     */
    private final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Nazwa", "Wartość"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private ViewHost host = null;

    public ServiceDataExchangeDialog(DataRecord data, MainAppFrame frame, Font font) {
        this.frame = frame;
        this.data = data;
        show(data);
    }

    private void show(DataRecord values) {
        // Clearing first makes every call replace the rows rather than add to them.
        rows.setRowCount(0);
        // Precondition: values must be a MutableDataRecord, since only that type lists its names
        // here; any other DataRecord fails with ClassCastException.
        MutableDataRecord fields = (MutableDataRecord) values;
        for (String name : fields.getNames()) {
            rows.addRow(new Object[] {name, fields.getString(name)});
        }
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        String title = Messages.getBundle().getString("TMainAppFrame.Serwisowa_wymiana_danych");
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        content.add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The exchange button starts its own thread, so the event thread stays free while run
        // blocks on the service latches during the session.
        buttons.add(frame.createButton("Wymiana danych", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT,
                e -> new Thread(() -> run(title, true), "ServiceDataExchange").start()));
        buttons.add(frame.createButton("Odśwież", Icons.DEFAULT, true, null, IconPosition.ICON_ON_LEFT,
                e -> run(title, false)));
        buttons.add(frame.createButton("Zamknij", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(true)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    /** A session first (not on the event thread) when exchange, then the state read again. */
    private void run(String title, boolean exchange) {
        try {
            if (exchange) {
                ServiceDataExchange.synchronize();
            }
            // The returned record replaces data, so the next refresh starts from it, and so does
            // the lambda below.
            data = ServiceDataExchange.refresh(data);
            SwingUtilities.invokeLater(() -> show(data));
        } catch (OperationException e) {
            SwingUtilities.invokeLater(() -> frame.showError(title, e.getMessage(), e));
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(560, 420);
    }

    @Override
    public void close(boolean ok) {
        // The null check and reset make a second close, or a close before attach, do nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
