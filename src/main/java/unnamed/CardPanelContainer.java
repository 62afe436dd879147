/*
 * Shows the given panels as the tabs of a resizable window, one tab per panel in array order, each
 * titled by the panel's own title. The close button comes separately from getButtonPanel and
 * closes the host that attach stored, so attach has to run before that button is pressed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * The view of a card panel screen: its panels as the cards (tabs) of one window under its title,
 * in the order given, and the key that closes it.
 */
public class CardPanelContainer implements ContentView {

    /**
     * Each panel is added to the tabbed pane as it is, so each one is a component and appears at
     * its array index.
     */
    private final CardPanel[] panels;
    private final PanelColors background;
    private final PanelColors headerText;
    private final Colors text;
    private final String title;
    private final Font tabFont;
    private final Font buttonFont;
    private ViewHost host = null;

    /** The theme is not needed here. */
    public CardPanelContainer(CardPanel[] panels, MainAppFrame frame, PanelColors background,
            PanelColors headerText, Colors text, String title, Font tabFont, Font buttonFont,
            Object theme) {
        this.panels = panels;
        this.background = background;
        this.headerText = headerText;
        this.text = text;
        this.title = title;
        this.tabFont = tabFont;
        this.buttonFont = buttonFont;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title);
        JPanel content = host.getContentPanel();
        content.setBackground(background.getColor());
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(tabFont);
        tabs.setForeground(headerText.getColor());
        // Tab order follows the array, and an empty array leaves the tabbed pane with no tabs.
        for (CardPanel panel : panels) {
            tabs.addTab(panel.getTitle(), panel);
        }
        content.add(tabs, BorderLayout.CENTER);
    }

    @Override
    public Component getButtonPanel() {
        JButton close = new JButton("Zamknij");
        close.setFont(buttonFont);
        close.setForeground(text.getColor());
        // Reads host when the button is pressed, not when the button is made.
        close.addActionListener(e -> host.close());
        JPanel buttons = new JPanel();
        buttons.add(close);
        return buttons;
    }

    @Override
    public Dimension getPreferredSize() {
        // A fixed starting size of 900 by 600, which the user may change because isResizable
        // returns true.
        return new Dimension(900, 600);
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
