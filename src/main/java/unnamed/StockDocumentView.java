/*
 * Builds the editor into the host's content panel on attach, then redraws everything through
 * showDocument after each change. The non-editable table mirrors document.getLines() row for row.
 * The comment box and the buttons depend on whether the document has an id. The buttons call
 * addLine, changeQuantity, removeLine, save and print: edits go straight to the StockDocument,
 * saving goes through the studio's document store, and printing goes through the editor support.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The editor of a stock document: its lines (a product found by its code in the quantity typed),
 * the quantity of a line changed or the line removed, a comment of the kind's list (one must be
 * given where the kind's settings say so); saved, it is stored with its number and printed, and
 * only shown from then on, as a document opened again is.
 */
public class StockDocumentView implements ContentView {

    private final MainAppFrame frame;
    private final DocumentStudio studio;
    private final DocumentEditorSupport support;
    private final StockDocument document;
    /**
     * Cells are never editable; quantities change only through the Zmień ilość button.
     */
    private final DefaultTableModel model = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JComboBox<String> comment = new JComboBox<>();
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Null until attach runs; showDocument and the close button both need it, so attach must come
     * first.
     */
    private ViewHost host = null;

    public StockDocumentView(MainAppFrame frame, DocumentStudio studio, DocumentEditorSupport support,
            StockDocument document) {
        this.frame = frame;
        this.studio = studio;
        this.support = support;
        this.document = document;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Komentarz:"));
        comment.setEditable(true);
        // The document's own comment goes first, so it is the one selected when the editor opens;
        // the kind's texts follow it.
        comment.addItem(document.getComment());
        for (String text : commentTexts()) {
            comment.addItem(text);
        }
        top.add(comment);
        content.add(top, BorderLayout.NORTH);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        showDocument();
    }

    private List<String> commentTexts() {
        List<String> texts = new ArrayList<>();
        // A settings failure is logged as a warning and the texts gathered so far are returned, so
        // the editor still opens.
        try {
            RecordArray list = MainApplication.getDatabase().getDocuments().getDocumentSettings(document.getKind())
                    .getArray("Texts");
            for (int i = 0; i < list.size(); i++) {
                texts.add((String) list.get(i));
            }
        } catch (ConfigException e) {
            frame.getLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
        return texts;
    }

    /** Shows the lines and the buttons of the document as it is now. */
    private void showDocument() {
        // The id is the only test of whether the document is saved: it picks the title suffix,
        // disables the comment box and swaps the edit buttons for Drukuj.
        boolean saved = document.getId() != null;
        host.setTitle(StockDocuments.name(document.getKind()) + (saved ? " " + document.getNumber() : " - nowy"));
        boolean stockTaking = document.getKind() == ReceiptType.INVENTORY;
        // A stock-taking adds the Stan column, holding the stock before the document, next to the
        // counted quantity.
        model.setColumnIdentifiers(stockTaking ? new Object[] {"Kod", "Nazwa", "Stan", "Policzono", "Cena", "Wartość"}
                : new Object[] {"Kod", "Nazwa", "Ilość", "Cena", "Wartość"});
        // Rows are rebuilt from scratch in list order, so table row i is always line i;
        // changeQuantity and removeLine rely on this.
        model.setRowCount(0);
        for (StockDocument.Line line : document.getLines()) {
            List<Object> row = new ArrayList<>(List.of(line.code, line.name));
            if (stockTaking) {
                row.add(line.stock.format("0.###"));
            }
            row.addAll(List.of(line.quantity.format("0.###"), line.price.format("0.00"), line.getValue().format("0.00")));
            model.addRow(row.toArray());
        }
        comment.setEnabled(!saved);
        // The buttons are cleared before they are added again, or each redraw would append another
        // set.
        buttons.removeAll();
        if (!saved) {
            buttons.add(button("Dodaj pozycję", Icons.SELECT, () -> addLine()));
            buttons.add(button("Zmień ilość", Icons.VALUE, () -> changeQuantity()));
            buttons.add(button("Usuń pozycję", Icons.ABORT, () -> removeLine()));
            buttons.add(button("Zapisz", Icons.SAVE, () -> save()));
        } else {
            buttons.add(button("Drukuj", Icons.PRINT, () -> print()));
        }
        buttons.add(button("Zamknij", Icons.CLOSE, () -> host.close()));
        // Layout and repaint follow the rebuild so that the changed button row and table show at
        // once.
        host.updateLayout(false);
        host.refresh();
    }

    private ActionButton button(String text, Icons icon, Runnable action) {
        return frame.createButton(text, icon, true, null, IconPosition.ICON_ON_LEFT, e -> action.run());
    }

    private void addLine() {
        String code = JOptionPane.showInputDialog(frame, "Kod towaru", "Dodaj pozycję", JOptionPane.QUESTION_MESSAGE);
        // Cancelling, or entering only blanks, adds nothing.
        if (code == null || code.trim().isEmpty()) {
            return;
        }
        // When several products share the code, the first one found is used.
        Product[] found = studio.getProducts().findByCode(code.trim());
        if (found.length == 0) {
            frame.showError("Dodaj pozycję", "Nie ma towaru o kodzie " + code.trim());
            return;
        }
        CashbackAmount quantity = askQuantity("1");
        if (quantity != null) {
            // Adding merges with an existing line of the same product, then the whole view is
            // redrawn.
            document.add(found[0], quantity);
            showDocument();
        }
    }

    private void changeQuantity() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        StockDocument.Line line = document.getLines().get(row);
        // The prompt starts from the line's current quantity, shown with up to three decimals.
        CashbackAmount quantity = askQuantity(line.quantity.format("0.###"));
        if (quantity != null) {
            line.setQuantity(quantity);
            showDocument();
        }
    }

    /** The quantity typed, or null when the question is left or the quantity is refused. */
    private CashbackAmount askQuantity(String initial) {
        Object typed = JOptionPane.showInputDialog(frame, "Ilość", "Ilość", JOptionPane.QUESTION_MESSAGE, null, null,
                initial);
        if (typed == null) {
            return null;
        }
        try {
            // A comma is read as a decimal point, so "1,5" becomes 1.5; text that is not a number
            // lands in the NumberFormatException branch.
            CashbackAmount quantity = Amount.parse(typed.toString().trim().replace(',', '.'));
            boolean zeroAllowed = document.getKind() == ReceiptType.INVENTORY;
            // && binds first: a negative quantity is always refused, and zero is refused only
            // outside a stock-taking, where a counted zero is valid.
            if (quantity.isNegative() || quantity.isZero() && !zeroAllowed) {
                frame.showError("Ilość", "Ilość musi być większa od zera");
                return null;
            }
            return quantity;
        } catch (NumberFormatException e) {
            frame.showError("Ilość", "To nie jest ilość: " + typed);
            return null;
        }
    }

    private void removeLine() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            document.getLines().remove(row);
            showDocument();
        }
    }

    /** Saves the document (a comment is asked for where the kind's settings make it obligatory), then prints it. */
    private void save() {
        // The box is editable, so the text may be typed rather than chosen; a null selection
        // counts as empty.
        String text = comment.getSelectedItem() == null ? "" : comment.getSelectedItem().toString().trim();
        try {
            DataRecord settings = MainApplication.getDatabase().getDocuments().getDocumentSettings(document.getKind());
            // The flag is checked only when the kind's settings contain it; if it is missing, a
            // comment is optional.
            if (text.isEmpty() && settings.has("CommentObligatory") && settings.getBoolean("CommentObligatory")) {
                frame.showWarning("Zapis dokumentu", "Komentarz do dokumentu jest obowiązkowy");
                return;
            }
            document.setComment(text);
            // After this returns, showDocument reads the id again; the view switches to the saved
            // layout only if the store has marked the document saved.
            studio.getDocuments().save(document);
        } catch (ConfigException | DocumentSaveException e) {
            frame.showError("Zapis dokumentu", e.getMessage(), e);
            // A failed save or settings read stops here, so nothing is printed and the edit
            // buttons remain.
            return;
        }
        showDocument();
        // Printing follows every successful save; a print failure is reported, but the document
        // stays saved.
        print();
    }

    private void print() {
        try {
            support.print(document);
        } catch (PrinterException e) {
            frame.showError("Wydruk dokumentu", e.getMessage(), e);
        }
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
