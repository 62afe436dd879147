/*
 * Builds its form into the host's content panel when attached: a date field, two ZIP checkboxes,
 * and OK and Cancel buttons that both call close with the choice. After the host closes, the
 * caller reads isConfirmed and getSettings. getSettings parses the typed date and packs it with
 * the two checkbox states.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The options of a database cleanup: the date up to which data goes (rrrr-mm-dd), and whether
 * the backups made before and after are compressed (ZIP).
 */
public class CleanDatabaseDialog implements ContentView {

    private final MainAppFrame frame;
    final JTextField date = new JTextField(10);
    final JCheckBox compressBefore = new JCheckBox("Kopia przed czyszczeniem w ZIP");
    final JCheckBox compressAfter = new JCheckBox("Kopia po czyszczeniu w ZIP");
    /**
     * Set only by close, and true only when OK was pressed.
     */
    private boolean confirmed = false;
    private ViewHost host = null;

    public CleanDatabaseDialog(MainAppFrame frame, Font font) {
        this.frame = frame;
        date.setFont(font);
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(Messages.getBundle().getString("TMainAppFrame.Czyszczenie_bazy"));
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
        fields.add(new JLabel("Usuń dokumenty do dnia (rrrr-mm-dd):"));
        fields.add(date);
        fields.add(compressBefore);
        fields.add(compressAfter);
        content.add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> close(true)));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixed preferred size in pixels for the host window.
        return new Dimension(380, 240);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The date is null when none or no valid one was typed. */
    public CleanDatabaseSettings getSettings() {
        ChangeSet until;
        try {
            // Surrounding spaces are trimmed. An empty field or a month of 13 fails to parse and
            // gives a null date.
            until = ChangeSetFactory.parse("yyyy-MM-dd", date.getText().trim());
        } catch (ChangeSetException e) {
            until = null;
        }
        return new CleanDatabaseSettings(until, compressBefore.isSelected(), compressAfter.isSelected());
    }

    @Override
    public void close(boolean ok) {
        confirmed = ok;
        // host is cleared after closing, so a second close only updates confirmed and never closes
        // the host again.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
