/*
 * Pairs a one-shot Swing timer with a program-wide AWT event listener. Key, mouse, motion and
 * wheel events restart the timer, and when it runs out it calls whatever listener setListener
 * installed last, on the event dispatch thread.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Tells its listener once the user has neither typed nor used the mouse for the idle time. Every
 * key or mouse event of the program starts the time again; after the listener has been told, the
 * next input starts it again.
 */
public class IdleTimer {

    private static final long INPUT_EVENTS = AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
            | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK;

    private final Timer timer;

    /** Starts counting at once; toolkit delivers the program's input events. */
    public IdleTimer(Toolkit toolkit, long idleMillis) {
        // A Swing Timer takes an int delay, so longer idle times are capped at Integer.MAX_VALUE
        // milliseconds instead of overflowing into a negative delay.
        timer = new Timer((int) Math.min(idleMillis, Integer.MAX_VALUE), null);
        // The timer does not repeat, so it fires once per idle stretch and only the next input
        // event starts it again.
        timer.setRepeats(false);
        // The listener sees input from every window of the program, so typing in any dialog also
        // postpones the timeout.
        toolkit.addAWTEventListener(event -> timer.restart(), INPUT_EVENTS);
        timer.start();
    }

    /** The listener told when the idle time has passed, in place of the one before. */
    public void setListener(ActionListener listener) {
        // Removing all earlier listeners keeps exactly one, so calling setListener twice never
        // makes the timer notify twice.
        for (ActionListener old : timer.getActionListeners()) {
            timer.removeActionListener(old);
        }
        timer.addActionListener(listener);
    }
}
