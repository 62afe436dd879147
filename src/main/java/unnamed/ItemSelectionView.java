/*
 * Dialog for adding invoice lines by code. Each add parses the quantity and looks the code up in
 * the main database. It hands a valid product to the listener, then appends a display row built
 * from the preview's column names. The table columns are copied from the preview once, at
 * construction. On close, the current column arrangement is written back to the preview before the
 * dialog closes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The products picked by hand for an invoice: the code typed (or scanned) in the quantity typed
 * goes to the listener and shows in the list, in the columns of the preview (the operator may move
 * them; the order goes back into the preview when the view closes).
 */
class ItemSelectionView extends DialogView {

    private final ItemSelectionListener listener;
    private final ColumnPreview preview;
    private final JTextField code = new JTextField(15);
    private final JTextField quantity = new JTextField("1", 5);
    private final DefaultTableModel lines;
    private final JTable table;

    ItemSelectionView(ButtonFactory buttonFactory, ItemSelectionListener listener, ColumnPreview preview) {
        super(buttonFactory, "Edycja pozycji");
        this.listener = listener;
        this.preview = preview;
        // Cells are read-only; rows only change through add.
        lines = new DefaultTableModel(preview.columns.toArray(), 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(lines);
    }

    @Override
    void build(JPanel content) {
        JPanel entry = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entry.add(new JLabel("Ilość:"));
        entry.add(quantity);
        entry.add(new JLabel("Kod:"));
        entry.add(code);
        entry.add(button("Dodaj", Icons.SELECT, this::add));
        // Pressing Enter in the code field adds, just as the Dodaj button does.
        code.addActionListener(e -> add());
        content.add(entry, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    @Override
    void addButtons(JPanel buttons) {
        buttons.add(button("Zakończ", Icons.CONFIRM, this::confirm));
    }

    /** Puts the product of the code, in the quantity, onto the invoice; an unknown one is told. */
    private void add() {
        try {
            // A comma is accepted as the decimal separator by turning it into a dot, so "1,5"
            // parses as 1.5.
            CashbackAmount amount = Amount.parse(quantity.getText().trim().replace(',', '.'));
            Product[] found = new ProductRepository(MainApplication.getDatabase().getSession()).findByCode(
                    code.getText().trim());
            // The code is checked before the quantity, so an unknown code is reported even when
            // the quantity is also bad, and nothing reaches the listener.
            if (found.length == 0 || !amount.isPositive()) {
                buttonFactory.showError(title, found.length == 0 ? "Nie ma towaru o kodzie " + code.getText().trim()
                        : "Ilość musi być większa od zera.");
                return;
            }
            // When several products share the code, the first one found is used, and the listener
            // is told before the row is shown.
            listener.select(found[0], amount);
            Object[] row = new Object[preview.columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = value(preview.columns.get(i), found[0], amount);
            }
            lines.addRow(row);
            // The fields reset to an empty code and quantity 1 for the next entry; on any error
            // they keep their text for correction.
            code.setText("");
            quantity.setText("1");
        } catch (NumberFormatException e) {
            buttonFactory.showError(title, "Nieprawidłowa liczba.");
        }
    }

    private static String value(String column, Product product, CashbackAmount quantity) {
        // Unrecognised column names fall through to the line total: quantity 2 at price 3.50 shows
        // 7.00.
        switch (column) {
            case "Kod":
                return product.getCode();
            case "Nazwa":
                return product.getName();
            case "Ilość":
                return quantity.format("0.###");
            case "Cena":
                return product.getPrice().format(2);
            default:
                return quantity.multiply(product.getPrice()).format(2);
        }
    }

    @Override
    public void close(boolean ok) {
        // Runs for both confirm and cancel, before the dialog itself closes.
        ColumnConfig.arrange(preview, table);
        super.close(ok);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public Component getFocusComponent() {
        return code;
    }
}
