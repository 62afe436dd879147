/*
 * Shows a text area loaded from the receipt description and writes the typed text back only when
 * the dialog closes with OK and the description is editable. attach builds the content into the
 * host's panel and wires both buttons to close. close records the outcome and closes the host at
 * most once, after which callers read isConfirmed and getText.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InputMode;

/**
 * The description of a receipt (of a table's bill, of several receipts at once): a text typed in,
 * taken when the dialog is confirmed; an uneditable description is only shown.
 */
public class ReceiptDescriptionDialog implements ContentView {

    private final MainAppFrame frame;
    private final Receipt.Description description;
    private final JTextArea text = new JTextArea(4, 30);
    /**
     * False until close(true) runs; cancelling or never closing leaves it false.
     */
    private boolean confirmed = false;
    /**
     * Set by attach and cleared by close, so a second close does not close the host again.
     */
    private ViewHost host = null;

    public ReceiptDescriptionDialog(MainAppFrame frame, DialogFlags flags, AppConfig.Style style,
            Receipt.Description description, InputSettings inputSettings, InputMode keypadMode,
            AppConfig.Style keyboardStyle) {
        this.frame = frame;
        this.description = description;
        text.setFont(style.getFont());
        text.setLineWrap(true);
        text.setText(description.getText());
        // A read-only description can be seen but not changed, and close then never writes it
        // back.
        text.setEditable(description.isEditable());
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Opis rachunku");
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        content.add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> close(true)));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Component getFocusComponent() {
        return text;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(420, 240);
    }

    /**
     * Changes only the text area; the description itself changes on close with OK.
     */
    public void setText(String text) {
        this.text.setText(text);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Gives the area's current text whether or not the dialog was confirmed.
     */
    public String getText() {
        return text.getText();
    }

    @Override
    public void close(boolean ok) {
        confirmed = ok;
        // The write-back happens before the host closes, so the description already holds the new
        // text when the dialog disappears.
        if (ok && description.isEditable()) {
            description.setText(text.getText());
        }
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
