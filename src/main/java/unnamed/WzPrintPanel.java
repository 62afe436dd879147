/*
 * View that shows a stored document's printout as read-only text and lets the user print it again
 * or close. attach builds everything into the host's panel. The print button closes the host only
 * after printing succeeds. The option and extra arguments are not kept.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The reprint of a WZ (goods release) document: its printout shown, printed again as a copy.
 */
public class WzPrintPanel implements ContentView {

    private final ButtonFactory buttonFactory;
    private final PrintableDocument document;
    private final ReceiptPrintType type;
    private final String title;

    /**
     * @param option an option of the reprint the printout has no use for
     * @param extra the reprint's extra data, none here
     */
    public WzPrintPanel(ButtonFactory buttonFactory, PrintableDocument document, ReceiptPrintType type,
            String title, boolean option, Object extra) {
        this.buttonFactory = buttonFactory;
        this.document = document;
        this.type = type;
        this.title = title;
    }

    @Override
    public void attach(ViewHost host) {
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        // The title line comes first, then each printout line, all joined with newlines. The area
        // opens at 12 rows by 50 columns.
        JTextArea text = new JTextArea(document.getTitle(type, true) + "\n" + String.join("\n", document.getLines(type)),
                12, 50);
        text.setEditable(false);
        content.add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(buttonFactory.createButton("Drukuj", Icons.PRINT, true, null, IconPosition.ICON_ON_LEFT, e -> {
            try {
                document.print(null, type, true, false);
                host.close();
            } catch (IllegalStateException ex) {
                // An IllegalStateException from printing is shown as an error, and the view stays
                // open for another try. Other exceptions are not caught here.
                buttonFactory.showError(title, ex.getMessage(), ex);
            }
        }));
        buttons.add(buttonFactory.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> host.close()));
        content.add(buttons, BorderLayout.SOUTH);
    }
}
