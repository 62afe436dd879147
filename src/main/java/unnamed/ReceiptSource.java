/*
 * Arranges the logged-in main window on a BaseFrame. The constructor clears the previous menu bar
 * and may add its own title bar at the top, while setPanel and addDispensersPanel fill the centre
 * and the bottom. All three go through place, which swaps out whatever component held that
 * BorderLayout position, so calling a setter again replaces the component instead of stacking a
 * second one. setTitle keeps the frame's title and the title bar's label in step.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The main window in the logged-in state: the title, the menu bar, the panel in the centre and
 * the dispensers' panel below it. A window without a frame decoration gets a title bar of its
 * own, with buttons to minimise and close the window; [TitleBar] Visible overrides that.
 */
public class ReceiptSource {

    private final BaseFrame frame;
    private final JLabel title = new JLabel();

    public ReceiptSource(BaseFrame frame, TitleBarActionHandler actions, SettingsFile titleBarConfig) {
        this.frame = frame;
        // a new logged-in state: the menu bar of the operator before goes until setMenu
        frame.setJMenuBar(null);
        // The default follows the frame: an undecorated frame gets the title bar unless the
        // setting says false, and a decorated one gets it only if the setting says true.
        if (titleBarConfig.getBoolean("TitleBar", "Visible", frame.isUndecorated())) {
            JPanel titleBar = new JPanel(new BorderLayout());
            titleBar.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 2));
            titleBar.add(title, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
            buttons.add(titleButton("_", TitleBarActionHandler.MINIMIZE, actions));
            buttons.add(titleButton("X", TitleBarActionHandler.CLOSE, actions));
            titleBar.add(buttons, BorderLayout.EAST);
            place(titleBar, BorderLayout.NORTH);
        }
    }

    private static JButton titleButton(String text, String command, TitleBarActionHandler actions) {
        JButton button = new JButton(text);
        button.setActionCommand(command);
        // The buttons are not focusable, so clicking minimise or close does not take focus away
        // from the panel below.
        button.setFocusable(false);
        button.addActionListener(actions);
        return button;
    }

    public void setTitle(String text) {
        frame.setTitle(text);
        title.setText(text);
    }

    /** Shows the panel in the centre of the window. */
    public void setPanel(MainPanel panel) {
        place(panel, BorderLayout.CENTER);
    }

    public void setMenu(JMenuBar menuBar) {
        frame.setJMenuBar(menuBar);
        // The menu bar sits outside the content pane, so the root pane is revalidated to lay it
        // out.
        frame.getRootPane().revalidate();
    }

    /** Shows the dispensers' panel below the centre. */
    public void addDispensersPanel(Component panel) {
        place(panel, BorderLayout.SOUTH);
    }

    /** Puts the component in its place of the window, taking off the one that stood there. */
    private void place(Component component, String where) {
        Container content = frame.getContentPane();
        // Assumes the content pane uses BorderLayout; any other layout makes this cast fail.
        Component before = ((BorderLayout) content.getLayout()).getLayoutComponent(where);
        if (before != null) {
            content.remove(before);
        }
        content.add(component, where);
        content.revalidate();
        content.repaint();
    }
}
