/*
 * Builds a card holding a JTable over a ClientTableModel, styled from panel colours and the
 * row-height setting. An optional search field and refresh key sit above the table. Selecting a
 * row, typing a search or pressing refresh each call into the model, which selects, refilters or
 * reloads and then fires table changes. The clients are loaded once when the panel is built. A
 * load failure is shown through the main frame instead of being thrown.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the table of CRM clients: as the options give, a search field over the name and
 * tax id and a refresh key; choosing a row chooses the client.
 */
public class ClientTablePanel extends CardPanel {

    /**
     * @param layout the widths of the columns
     * @param tableSettings RowHeight, the height of a row
     */
    public ClientTablePanel(ClientTableModel model, MainAppFrame frame, PanelColors background,
            TableOptions options, int[] layout, PanelColors selectionBackground,
            PanelColors selectionText, DataRecord tableSettings) {
        super("Klienci", background);
        JTable table = new JTable(model);
        table.setSelectionBackground(selectionBackground.getColor());
        table.setSelectionForeground(selectionText.getColor());
        table.setRowHeight(tableSettings.getInt("RowHeight"));
        table.setSelectionMode(options.multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        // Applies only as many widths as both the layout and the table's columns allow. Extra
        // entries on either side are ignored.
        for (int i = 0; i < layout.length && i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(layout[i]);
        }
        // Acts only once the selection has settled and a row is selected. With multi-selection,
        // only the first selected row (getSelectedRow) reaches the model.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && table.getSelectedRow() >= 0) {
                model.select(table.getSelectedRow());
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel keys = new JPanel(new FlowLayout(FlowLayout.LEFT));
        keys.setOpaque(false);
        if (options.search) {
            JTextField search = new JTextField(20);
            // Each insertion or removal in the text refilters the whole list. Attribute changes
            // (changedUpdate) do not alter the text, so they are ignored.
            search.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    model.setFilter(search.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    model.setFilter(search.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                }
            });
            keys.add(new JLabel("Szukaj:"));
            keys.add(search);
        }
        if (options.refresh) {
            JButton refresh = new JButton("Odśwież");
            refresh.addActionListener(e -> load(model, frame));
            keys.add(refresh);
        }
        add(keys, BorderLayout.NORTH);
        // The first load runs after the keys are added. If it fails, an error is shown and the
        // table stays empty, because the model's list is still the initial empty one.
        load(model, frame);
    }

    /**
     * Shared by the constructor and the refresh key. A TableAccessException is shown in an error
     * window titled Klienci.
     */
    private static void load(ClientTableModel model, MainAppFrame frame) {
        try {
            model.load();
        } catch (TableAccessException e) {
            frame.showError("Klienci", e.getMessage(), e);
        }
    }
}
