/*
 * Shows a report's parameters as a grid of labels and editors inside a host panel, and collects
 * their values when OK is pressed. attach must run first: it keeps the host that close later
 * releases, builds one label and one editor per parameter, and connects OK to confirm and Cancel
 * to close. confirm commits every parameter and only then sets the flag, so isConfirmed stays
 * false after Cancel, after a commit that throws, or when the host closes the dialog itself.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The parameters of a report, asked before it is made: a label and a field for each parameter at
 * its column and row. OK takes the values into the parameters (a wrong date is refused) and
 * closes; isConfirmed tells afterwards whether it was OK.
 */
public class ParametersDialog implements ContentView {

    final MainAppFrame frame;
    final List<ReportParameter> parameters;
    final String title;
    final Font font;
    final Colors background;
    private ViewHost host = null;
    private boolean confirmed = false;

    /**
     * @param option whether the dialog asks for a period of sale; it shows the same way
     * @param style the font of the fields, when it is a Font
     * @param colour1 the background of the dialog, when it is one of the Colors; colour2 ..
     *        colour7 are the colours or buttons of the dialog of the original program, which a
     *        plain dialog has no use for
     */
    public ParametersDialog(MainAppFrame frame, List<ReportParameter> parameters, String title,
            boolean option, Object style, Object colour1, Object colour2, Object colour3, Object colour4,
            Object colour5, Object colour6, Object colour7) {
        this.frame = frame;
        this.parameters = parameters;
        this.title = title;
        // An argument of any other type is ignored: with a null font the labels keep their own
        // font and the editors get the label's font.
        this.font = style instanceof Font ? (Font) style : null;
        this.background = colour1 instanceof Colors ? (Colors) colour1 : null;
    }

    @Override
    public void attach(ViewHost viewHost) {
        host = viewHost;
        host.setTitle(title);
        JPanel fields = new JPanel(new GridBagLayout());
        for (ReportParameter parameter : parameters) {
            GridBagConstraints at = new GridBagConstraints();
            // Each parameter takes two grid columns, its label and then its editor: column 1 puts
            // the label at x 2 and the editor at x 3, so parameters in neighbouring columns never
            // share a cell.
            at.gridx = 2 * parameter.column;
            at.gridy = parameter.row;
            at.insets = parameter.insets;
            at.anchor = GridBagConstraints.WEST;
            JLabel label = new JLabel(parameter.getLabel());
            if (font != null) {
                label.setFont(font);
            }
            // A positive labelWidth can only widen a label, never narrow it: labelWidth 120 with a
            // natural width of 80 gives 120, and with a natural width of 150 gives 150; the height
            // stays natural.
            if (parameter.labelWidth > 0) {
                label.setPreferredSize(new java.awt.Dimension(Math.max(parameter.labelWidth,
                        label.getPreferredSize().width), label.getPreferredSize().height));
            }
            fields.add(label, at);
            // The copy keeps the row, insets and anchor of the label's cell and moves one column
            // right for the editor.
            at = (GridBagConstraints) at.clone();
            at.gridx++;
            try {
                // The listener passed to the editor writes each of its messages to the frame's
                // logger at INFO, as "sender: message".
                fields.add(parameter.createEditor(font != null ? font : label.getFont(),
                        (sender, message) -> frame.getLogger().log(java.util.logging.Level.INFO, sender + ": " + message)), at);
            } catch (ConfigException ex) {
                // A parameter whose editor cannot be built is reported, and its cell gets an empty
                // label, so the other parameters still show and the dialog can still be used.
                frame.showError(title, ex.getMessage(), ex);
                fields.add(new JLabel(""), at);
            }
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> confirm()));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout());
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        // Without a Colors background the three panels keep their look-and-feel colours.
        if (background != null) {
            for (JComponent panel : new JComponent[] {content, fields, buttons}) {
                panel.setBackground(background.getColor());
            }
        }
    }

    /** Takes the values; a field that holds no valid value keeps the dialog open. */
    private void confirm() {
        try {
            // Commits run in list order. When one throws, the parameters before it have already
            // taken their values and the ones after it are not committed.
            for (ReportParameter parameter : parameters) {
                parameter.commit();
            }
        } catch (ChangeSetException | ValueTableException ex) {
            frame.showWarning(title, "Błędna wartość parametru: " + ex.getMessage());
            return;
        }
        confirmed = true;
        close(true);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void close(boolean ok) {
        // The host is cleared, so a second close does nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
