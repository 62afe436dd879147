/*
 * Acts on title-bar buttons by their action command. MINIMIZE iconifies the frame, CLOSE sends it
 * a WINDOW_CLOSING event, and any other command does nothing.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * The buttons of the title bar of the logged-in window: minimise the window, or close it as its
 * close button does.
 */
public class TitleBarActionHandler implements ActionListener {

    static final String MINIMIZE = "minimize";
    static final String CLOSE = "close";

    private final BaseFrame frame;

    public TitleBarActionHandler(BaseFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (MINIMIZE.equals(e.getActionCommand())) {
            frame.setState(Frame.ICONIFIED);
        } else if (CLOSE.equals(e.getActionCommand())) {
            // The event goes through the frame's own window-closing handling, just as a press of
            // its close button would, rather than disposing of the frame directly.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }
}
