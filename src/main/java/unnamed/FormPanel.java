/*
 * Lays out an edit form for a FormRecord inside a card panel. A bold header sits at the top, a
 * grid with a caption and a text field for each record field fills the centre, and an empty keys
 * panel sits at the bottom for subclasses to fill. Each text field starts with the record's
 * current text. On every insertion or removal it writes its whole text back to the model, so the
 * model and its listeners see each keystroke.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the edit form of a record: under a header, a field for each of its fields; each
 * edit goes into the model at once. Keys of the form go at the bottom (keys).
 */
public class FormPanel<R extends FormRecord> extends CardPanel {

    /**
     * Protected and empty here, so subclasses add their buttons to it; it sits in the SOUTH
     * region.
     */
    protected final JPanel keys = new JPanel();

    public FormPanel(String title, FormModel<R> model, PanelColors background, Font panelFont,
            PanelColors selectionBackground, PanelColors selectionText, Colors fieldBackground,
            PanelColors headerBackground, Colors text, PanelColors headerText, Font editFont) {
        super(title, background);
        JLabel header = new JLabel(title);
        header.setOpaque(true);
        header.setBackground(headerBackground.getColor());
        header.setForeground(headerText.getColor());
        header.setFont(panelFont.deriveFont(Font.BOLD));
        add(header, BorderLayout.NORTH);
        // Zero rows with two columns makes the grid grow one row per field, caption on the left
        // and value on the right, with 4-pixel gaps between cells.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.setOpaque(false);
        for (String[] field : model.getRecord().fields()) {
            JLabel caption = new JLabel(field[1]);
            caption.setFont(panelFont);
            caption.setForeground(text.getColor());
            form.add(caption);
            // field[0] is the record key and field[1] the caption, as fields() defines them; a
            // field with no stored value starts out blank because get never returns null.
            JTextField value = new JTextField(model.getRecord().get(field[0]), 20);
            value.setName(field[0]);
            value.setFont(editFont);
            value.setBackground(fieldBackground.getColor());
            value.setSelectionColor(selectionBackground.getColor());
            value.setSelectedTextColor(selectionText.getColor());
            // Insert and remove events both send the full current text rather than the change, so
            // a replacement (a remove followed by an insert) ends with the final text in the
            // model; changedUpdate reports attribute changes only, which carry no new text.
            value.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    model.set(field[0], value.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    model.set(field[0], value.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                }
            });
            form.add(value);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        // Placing the grid in the NORTH of an inner BorderLayout keeps its rows at their preferred
        // height instead of stretching them over the whole centre area.
        top.add(form, BorderLayout.NORTH);
        add(top, BorderLayout.CENTER);
        keys.setOpaque(false);
        add(keys, BorderLayout.SOUTH);
    }
}
