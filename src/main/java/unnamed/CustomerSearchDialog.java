/*
 * A Swing view that searches the owner's records and lets the user pick one. Each search asks the
 * owner for rows, where element 0 of a row is the record id and the rest fill the columns, and
 * rebuilds a read-only table model. Choosing a row tells the owner, records the result and closes
 * the host. Cancelling only closes, leaving the result null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * Searches the owner's records for the text typed: the rows found in a table, the one chosen
 * before marked; Wybierz chooses the marked row into the owner, Anuluj chooses none.
 */
public class CustomerSearchDialog implements ContentView {

    private final SearchOwner owner;
    private final ButtonFactory buttonFactory;
    private final SearchColumn[] columns;
    private final JTextField text;
    private final RecordId selected;
    private final boolean buttonBarEnabled;
    private final JTable table = new JTable();
    private List<Object[]> rows = new ArrayList<>();
    private SearchResult result = null;
    private ViewHost host = null;

    public CustomerSearchDialog(SearchOwner owner, ButtonFactory buttonFactory, SearchColumn[] columns,
            String initialSearchText, RecordId selected, boolean buttonBarEnabled) {
        this.owner = owner;
        this.buttonFactory = buttonFactory;
        this.columns = columns;
        this.text = new JTextField(initialSearchText, 20);
        this.selected = selected;
        this.buttonBarEnabled = buttonBarEnabled;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Wybierz kontrahenta");
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        search.add(new JLabel("Szukaj:"));
        search.add(text);
        // Pressing Enter in the text field runs the same search as the button.
        text.addActionListener(e -> search());
        search.add(buttonFactory.createButton("Szukaj", Icons.DETAILS, true, null, IconPosition.ICON_ON_LEFT,
                e -> search()));
        content.add(search, BorderLayout.NORTH);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(buttonFactory.createButton("Wybierz", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT,
                e -> choose()));
        buttons.add(buttonFactory.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        // When the button bar is hidden, Enter in the table is the way left to choose, and the
        // host closes the view.
        buttons.setVisible(buttonBarEnabled);
        content.add(buttons, BorderLayout.SOUTH);
        // The Enter key is consumed so that JTable's default move to the next row does not change
        // the selection before choose reads it.
        table.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    e.consume();
                    choose();
                }
            }
        });
        // The initial text is searched straight away, so the table is filled when the view opens.
        search();
    }

    /** Shows the rows that hold the text, the one chosen before marked. */
    private void search() {
        // rows replaces the previous result, and choose maps the selected table row back through
        // this list by index.
        rows = owner.find(text.getText());
        String[] titles = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            titles[i] = columns[i].title;
        }
        DefaultTableModel model = new DefaultTableModel(titles, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            // Column values start at element 1. A row shorter than the columns leaves the
            // remaining cells null, and extra elements are dropped.
            System.arraycopy(row, 1, values, 0, Math.min(columns.length, row.length - 1));
            model.addRow(values);
        }
        table.setModel(model);
        for (int i = 0; i < rows.size(); i++) {
            // A single result is always selected. With several matching rows, the single-selection
            // mode keeps the last interval set.
            if (rows.get(i)[0].equals(selected) || rows.size() == 1) {
                table.setRowSelectionInterval(i, i);
            }
        }
    }

    private void choose() {
        int row = table.getSelectedRow();
        // When nothing is selected, an info message is shown and the view stays open.
        if (row < 0) {
            buttonFactory.showInfo("Wybierz kontrahenta", "Wybierz kontrahenta z listy.");
            return;
        }
        // The owner is told first, then the result is stored, then the host is closed.
        RecordId id = (RecordId) rows.get(row)[0];
        owner.select(id);
        result = new SearchResult(id);
        close(true);
    }

    /** The row chosen, or null when none was. */
    public SearchResult getResult() {
        return result;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public Component getFocusComponent() {
        return text;
    }

    @Override
    public void close(boolean ok) {
        // The ok flag does not change anything here. Clearing host makes a second close do
        // nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
