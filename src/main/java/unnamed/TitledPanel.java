/*
 * Works in two modes. The layout constructor gives a plain panel with no entries and no settings
 * file, so load and save do nothing. The service constructors take the settings file from
 * listener.owner and build one ServiceEntry per parameter, with its label and field side by side.
 * load fills the fields from that file, and save writes every parameter back to it. setEnabled
 * extends Swing's own behaviour to every nested component.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A panel of the loyalty settings page, titled by its border, disabled with all it holds. Made
 * for a service, it shows the service's parameters, each a name and a field (and the button given
 * below them), loaded from and saved to the settings file.
 */
public class TitledPanel extends JPanel {

    private final SettingsFile config;
    private final ServiceEntry[] entries;

    public TitledPanel(LayoutManager layout) {
        super(layout);
        this.config = null;
        // An empty array rather than null, so load, save and setEntrySize loop zero times even
        // though config is null.
        this.entries = new ServiceEntry[0];
    }

    public TitledPanel(LoyaltyServiceListener listener) {
        this(listener, null);
    }

    public TitledPanel(LoyaltyServiceListener listener, ActionButton button) {
        // Any number of rows in two columns, with 10 px between columns and 5 px between rows, so
        // each label sits to the left of its field.
        super(new GridLayout(0, 2, 10, 5));
        this.config = listener.owner.config;
        ServiceParameter[] parameters = listener.getParameters();
        entries = new ServiceEntry[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            entries[i] = new ServiceEntry(parameters[i]);
            add(entries[i].label);
            add(entries[i].field);
        }
        if (button != null) {
            // The blank label fills the left cell, so the button lands in the right column under
            // the fields.
            add(new JLabel(" "));
            add(button);
        }
    }

    public ServiceEntry[] getEntries() {
        return entries;
    }

    public void setEntrySize(Dimension size) {
        for (ServiceEntry entry : entries) {
            entry.field.setPreferredSize(size);
        }
    }

    /** The fields take the values of the settings file. */
    public void load() {
        for (ServiceEntry entry : entries) {
            ServiceParameter parameter = entry.getParameter();
            entry.field.setText(config.getString(parameter.getSection(), parameter.getName(), ""));
        }
    }

    /** The settings file takes the values of the fields; a value that cannot be written is logged. */
    public void save() {
        for (ServiceEntry entry : entries) {
            ServiceParameter parameter = entry.getParameter();
            try {
                config.setString(parameter.getSection(), parameter.getName(), parameter.getStringValue());
            } catch (IOException e) {
                // A failed write is logged as a warning and the loop goes on with the next
                // parameter, so one failure does not stop the rest.
                MainApplication.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Swing's setEnabled does not reach a container's children, so they are walked here.
        enable(this, enabled);
    }

    private static void enable(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            component.setEnabled(enabled);
            // Every Swing component is a Container, so the recursion reaches into buttons and
            // fields as well as nested panels.
            if (component instanceof Container) {
                enable((Container) component, enabled);
            }
        }
    }
}
