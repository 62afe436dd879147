/*
 * A dialog listing the stock document kinds followed by the safe document kinds. The OK button
 * closes it and maps the chosen list index back to its kind. A stock kind opens a
 * StockDocumentView in the configured warehouse, where inventory is built by InventoryFactory and
 * any other kind gets a new StockDocument. A safe kind is passed to the frame as a cash operation.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InventoryFactory;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The new-document dialog: the kinds of documents of the program to choose from. A stock document
 * opens its editor in the warehouse of the settings; a safe document is made as a cash document
 * of the safe.
 */
public class NewDocumentDialog implements ContentView {

    private final MainAppFrame frame;
    private final DefaultListModel<String> names = new DefaultListModel<>();
    private final JList<String> kinds = new JList<>(names);
    private ViewHost host = null;

    public NewDocumentDialog(MainAppFrame frame) {
        this.frame = frame;
        // The order here, stock kinds first and then safe kinds, is what open relies on to turn a
        // list index back into a kind.
        for (ReceiptType kind : StockDocuments.STOCK) {
            names.addElement(StockDocuments.name(kind));
        }
        for (ReceiptType kind : StockDocuments.SAFE) {
            names.addElement(StockDocuments.name(kind));
        }
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Nowy dokument");
        host.getContentPanel().setLayout(new BorderLayout(4, 4));
        kinds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first kind is preselected, so OK works without a click on the list. With no kinds at
        // all, nothing is selected.
        kinds.setSelectedIndex(0);
        host.getContentPanel().add(new JScrollPane(kinds), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> open()));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> host.close()));
        host.getContentPanel().add(buttons, BorderLayout.SOUTH);
    }

    private void open() {
        int index = kinds.getSelectedIndex();
        // With nothing selected the button does nothing and the dialog stays open.
        if (index < 0) {
            return;
        }
        // The dialog is closed before the next view opens, so it is already gone if that view
        // fails.
        host.close();
        // Indexes below the stock count are stock kinds. The rest are offset: with 5 stock kinds,
        // index 6 is SAFE[1].
        if (index < StockDocuments.STOCK.length) {
            try {
                ReceiptType kind = StockDocuments.STOCK[index];
                int warehouse = AppConfig.getSettings().getWarehouse();
                frame.showView(new StockDocumentView(frame, MainApplication.getDatabase().getDocumentStudio(),
                        new DocumentEditorSupport(), kind == ReceiptType.INVENTORY ? InventoryFactory.create(warehouse,
                                MainApplication.getDatabase()) : new StockDocument(kind, warehouse)), true);
            } catch (ConfigException e) {
                frame.showError("Nowy dokument", e.getMessage(), e);
            }
        } else {
            frame.runCashOperation(StockDocuments.SAFE[index - StockDocuments.STOCK.length]);
        }
    }
}
