/*
 * Replaces the sale screen with one column of buttons, built on the first show and reused until
 * close removes them. Each button's label comes from the message bundle or a manager's title, and
 * its action opens a settings editor. The two card-panel buttons first ask for an RTV layout file.
 * close detaches the wrapping panel and clears buttons, so the next show builds them again.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the configuration mode ([Application] Mode=PcPos7_Param_Config): instead of
 * the sale, buttons of the Konfiguracja menu's settings, each opening the same list as its item,
 * and the editors of the card-panel layouts of the RTV sale (their panels, their cards).
 */
public class ParamConfigView implements MainView {

    private final MainAppFrame frame;
    /**
     * Null both before the first show and after close; show and close use it to tell whether the
     * buttons are in the frame.
     */
    private JPanel buttons = null;

    public ParamConfigView(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void show(CashierClearing user, ViewMode mode) {
        // Built only once per show/close cycle, so repeated shows do not add duplicate buttons.
        if (buttons == null) {
            // One column with any number of rows and 8-pixel gaps; buttons must be assigned before
            // the add calls below, because addButton appends to it.
            buttons = new JPanel(new GridLayout(0, 1, 8, 8));
            buttons.setOpaque(false);
            add("TMainAppFrame.Parametry_programu", new EditParametersAction(frame));
            add("TMainAppFrame.Lokalne_parametry_programu", new EditLocalParametersAction(frame));
            add("TMainAppFrame.Edycja_danych_sklepowych", new EditShopDataAction(frame));
            add("TMainAppFrame.Numeracja_dokumentow", new EditDocumentNumberingAction(frame));
            add("TMainAppFrame.Konfiguracja_automatycznej_aktualizacji", new ConfigureAutoUpdateAction(frame));
            add("TMainAppFrame.Konfiguracja_uslug_gastronomicznych", new ConfigureGastronomyAction(frame));
            addButton(CardPanelsManager.TITLE, e -> {
                File file = CardPanelsManager.chooseRtvLayout(frame);
                // A null file opens nothing.
                if (file != null) {
                    CardPanelsManager.open(frame, file);
                }
            });
            addButton(ProjectPanel.TITLE, e -> {
                File file = CardPanelsManager.chooseRtvLayout(frame);
                if (file != null) {
                    ProjectPanel.open(frame, file);
                }
            });
            // The grid sits inside a JPanel, whose default FlowLayout keeps the buttons at their
            // preferred size instead of stretching them over the centre of the frame.
            JPanel centre = new JPanel();
            centre.setOpaque(false);
            centre.add(buttons);
            frame.getContentPane().add(centre, BorderLayout.CENTER);
        }
        // Runs on every show, so the frame comes forward even when the buttons already exist.
        frame.setVisible(true);
        frame.toFront();
        frame.refreshView();
    }

    private void add(String key, ActionListener action) {
        // The label is looked up by bundle key, so a missing key fails here while the view is
        // being built.
        addButton(Messages2.getBundle().getString(key), action);
    }

    private void addButton(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.setFont(frame.getBodyFont());
        button.addActionListener(action);
        buttons.add(button);
    }

    /** Takes the buttons away; the configuration holds no documents. */
    @Override
    public void close(boolean force) {
        if (buttons != null) {
            Container centre = buttons.getParent();
            // Removes the wrapping panel that show added, not just the grid, so nothing is left in
            // the frame's centre.
            centre.getParent().remove(centre);
            buttons = null;
            frame.refreshView();
        }
    }

    @Override
    public boolean areTabsClosed() {
        return true;
    }

    /** The configuration shows the current settings. */
    @Override
    public boolean isArchiveMode() {
        return false;
    }

    @Override
    public void refresh() {
        frame.refreshView();
    }
}
