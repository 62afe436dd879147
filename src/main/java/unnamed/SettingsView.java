/*
 * Builds a two-tab settings view inside its host. The first tab holds the parameters list editor.
 * The second holds the loyalty systems page with a save button. The list editor is attached to an
 * adapter host whose content panel is the first tab, while title, refresh, layout and close go to
 * the real host. Preferred size and focus come from the list editor only.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The settings of the station in tabs: the keys of the settings file (its list window) and the
 * page of the loyalty systems (LoyaltyPanel), whose Zapisz applies what the page holds.
 */
class SettingsView implements ContentView {

    private final ListEditor parameters;
    private final BaseFrame frame;
    private final SettingsFile config;
    private final AppLogger logger;
    private final MainApplication.DeviceManager devices;

    SettingsView(ListEditor parameters, BaseFrame frame, SettingsFile config, AppLogger logger,
            MainApplication.DeviceManager devices) {
        this.parameters = parameters;
        this.frame = frame;
        this.config = config;
        this.logger = logger;
        this.devices = devices;
    }

    @Override
    public void attach(ViewHost host) {
        JTabbedPane tabs = new JTabbedPane();
        JPanel keys = new JPanel();
        // The adapter makes the list editor fill the tab instead of the host's own panel, yet it
        // can still retitle, refresh or close the whole view.
        parameters.attach(new ViewHost() {
            @Override
            public void setTitle(String title) {
                host.setTitle(title);
            }

            @Override
            public JPanel getContentPanel() {
                return keys;
            }

            @Override
            public void refresh() {
                host.refresh();
            }

            @Override
            public void updateLayout(boolean fit) {
                host.updateLayout(fit);
            }

            @Override
            public void close() {
                host.close();
            }
        });
        tabs.addTab("Parametry", keys);

        // The page gets the host as its owner dialog only when the host is a JDialog; otherwise it
        // gets null.
        SettingsPage page = new LoyaltyPanel(host instanceof JDialog ? (JDialog) host : null, config, frame,
                new ActionHandler(), logger, devices);
        // Sets the controls' enabled state before the page is first shown.
        page.updateEnabledState();
        JPanel loyalty = new JPanel(new BorderLayout());
        loyalty.add(new JScrollPane(page.getPanel()), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Zapisz", Icons.SAVE, true, null, IconPosition.ICON_ON_LEFT, e -> {
            // Errors from applying, unchecked ones included, are shown in a message instead of
            // escaping the button's handler; the success note appears only when apply returns.
            try {
                page.applySettings();
                frame.showInfo("Systemy lojalnościowe", "Zapisano ustawienia systemów lojalnościowych.");
            } catch (LoyaltyException | ConfigException | RuntimeException ex) {
                frame.showError("Systemy lojalnościowe", ex.getMessage(), ex);
            }
        }));
        loyalty.add(buttons, BorderLayout.SOUTH);
        tabs.addTab("Systemy lojalnościowe", loyalty);

        // The host's panel gets a BorderLayout so the tabs fill it.
        host.getContentPanel().setLayout(new BorderLayout());
        host.getContentPanel().add(tabs, BorderLayout.CENTER);
    }

    @Override
    public Dimension getPreferredSize() {
        return parameters.getPreferredSize();
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public Component getFocusComponent() {
        return parameters.getFocusComponent();
    }
}
