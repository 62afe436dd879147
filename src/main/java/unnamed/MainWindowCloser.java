/*
 * Turns the window's close button into a request to exit through the frame, passing false. Once a
 * close has been requested, further clicks are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The close button of the main window asks to end the program, with the checks of the exit; it
 * does nothing while the program is already closing.
 */
public class MainWindowCloser extends WindowAdapter {

    private final MainAppFrame frame;

    public MainWindowCloser(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!frame.isCloseRequested()) {
            frame.exitProgram(false);
        }
    }
}
