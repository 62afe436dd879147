package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A hook told of a key typed in a component of a view: the component, the kind of the event
 * (KeyEvent.KEY_PRESSED or KEY_RELEASED) and the event.
 */
public interface KeyHandler {

    /** Whether the key goes on to the component. */
    boolean handleKey(Component comp, int eventType, KeyEvent evt);
}
