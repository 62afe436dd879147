/*
 * The base for the panels of a card panel screen. It sets a BorderLayout with 4-pixel gaps and the
 * background colour from the given PanelColors, and keeps the title that the screen shows above
 * the panel.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * One panel of a card panel screen (CRM, RTV sale): a client table, an edit form, a contract, a
 * receipt. The screen shows each under its title.
 */
public abstract class CardPanel extends JPanel {

    private final String title;

    protected CardPanel(String title, PanelColors background) {
        super(new BorderLayout(4, 4));
        this.title = title;
        setBackground(background.getColor());
    }

    public String getTitle() {
        return title;
    }
}
