/*
 * Builds the form of a cash document and saves it. attach fills the host's content panel with one
 * label and amount field per payment entry, walking the currencies and then their payment entries,
 * and ends with a comment box filled from the document settings of the document's type. save walks
 * the entries in the same order with a running index into amounts, so the n-th field always feeds
 * the n-th entry. It then stores the comment, saves the document and closes the window, and close
 * detaches from the host only once.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The window of a cash document (cash in, cash out): the amount of each of its payment forms and a
 * comment from the comments of its kind (Konfiguracja → Listy komentarzy), obligatory when they say
 * so. Saved, the document is stored and printed.
 */
public class CashDocumentView implements ContentView {

    private final MainAppFrame frame;
    private final SafeDocument document;
    /**
     * One field per payment entry, in the order attach adds them; save reads them back by
     * position.
     */
    private final List<JTextField> amounts = new ArrayList<>();
    private final JComboBox<String> comment = new JComboBox<>();
    /**
     * Read in attach from the setting CommentObligatory; it stays false when the key is missing or
     * the settings fail to load.
     */
    private boolean commentObligatory = false;
    private ViewHost host = null;

    public CashDocumentView(MainAppFrame frame, SafeDocument document) {
        this.frame = frame;
        this.document = document;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(document.getType() == ReceiptType.PAY_IN ? Messages2.getBundle().getString("TMainAppFrame.Wplata")
                : document.getType() == ReceiptType.PAY_OUT ? Messages2.getBundle().getString("TMainAppFrame.Wyplata")
                : StockDocuments.name(document.getType()));
        // Zero rows and two columns, so each label and its field share one row however many
        // entries there are.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int c = 0; c < document.getCurrencyCount(); c++) {
            SafeDocument.CurrencyEntry currency = document.getCurrencyEntry(c);
            for (int p = 0; p < currency.getPaymentCount(); p++) {
                fields.add(new JLabel(currency.getPaymentEntry(p).getPaymentForm().getName() + " ("
                        + currency.getCurrency().getCode() + ")"));
                JTextField amount = new JTextField(10);
                amounts.add(amount);
                fields.add(amount);
            }
        }
        // Editable so the operator can type a comment that is not on the list; the leading empty
        // item leaves nothing chosen at first.
        comment.setEditable(true);
        comment.addItem("");
        try {
            DataRecord settings = MainApplication.getDatabase().getDocuments().getDocumentSettings(document.getType());
            RecordArray texts = settings.getArray("Texts");
            for (int i = 0; i < texts.size(); i++) {
                comment.addItem((String) texts.get(i));
            }
            // Set before the label below is built, so the asterisk matches the rule save enforces.
            commentObligatory = settings.has("CommentObligatory") && settings.getBoolean("CommentObligatory");
        } catch (ConfigException e) {
            frame.showError("Komentarze", e.getMessage(), e);
        }
        fields.add(new JLabel("Komentarz" + (commentObligatory ? " *" : "")));
        fields.add(comment);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        content.add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Zapisz", Icons.SAVE, true, null, IconPosition.ICON_ON_LEFT, e -> save()));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    private void save() {
        // Whitespace alone counts as no comment: "  " trims to empty and is rejected when the
        // comment is obligatory.
        String text = comment.getSelectedItem() == null ? "" : comment.getSelectedItem().toString().trim();
        if (commentObligatory && text.isEmpty()) {
            frame.showError("Komentarz", "Komentarz jest obowiązkowy.");
            return;
        }
        try {
            // Index into amounts kept in step with the nested loops, which must walk the entries
            // exactly as attach does.
            int field = 0;
            for (int c = 0; c < document.getCurrencyCount(); c++) {
                SafeDocument.CurrencyEntry currency = document.getCurrencyEntry(c);
                for (int p = 0; p < currency.getPaymentCount(); p++) {
                    currency.getPaymentEntry(p).setAmount((CashbackAmount) MainApplication.getValueParser()
                            .parse(amounts.get(field++).getText()));
                }
            }
            document.setComment(text);
            document.save();
            frame.showInfo(host == null ? "" : "Dokument", "Zapisano dokument " + document.getNumber() + ".");
            close(true);
        } catch (NumberFormatException e) {
            frame.showError("Kwota", "Nieprawidłowa kwota.");
        } catch (SafeDocumentException e) {
            frame.showError("Dokument", e.getMessage());
        }
    }

    @Override
    public void close(boolean ok) {
        if (host != null) {
            // Nulling the host makes any later close, for example after a save, do nothing.
            host.close();
            host = null;
        }
    }
}
