/*
 * Routes key presses through a stack of ActionHandlers. The first attach registers the object as a
 * global KeyEventDispatcher, and after that every key event in the program passes through
 * dispatchKeyEvent.
 */
package pl.com.galnolix.keyboard;

import java.awt.KeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

import unnamed.ActionHandler;

/**
 * The POS keyboard: a key pressed anywhere in the program goes first to the action handlers
 * attached, the last attached first; a key one of them handles goes no further.
 */
public class Keyboard implements KeyEventDispatcher {

    /**
     * Copy-on-write, so attach and detach calls, from other threads or from inside a handler, do
     * not disturb a dispatch in progress.
     */
    private final List<ActionHandler> handlers = new CopyOnWriteArrayList<>();
    private boolean installed = false;

    public Keyboard() {
    }

    /** Detaches every handler. */
    public void reset() {
        // Leaves the dispatcher installed; with no handlers, every key passes on untouched.
        handlers.clear();
    }

    /**
     * Synchronized together with the flag so the dispatcher is added to the focus manager at most
     * once.
     */
    public synchronized void attach(ActionHandler handler) {
        if (!installed) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
            installed = true;
        }
        handlers.add(handler);
    }

    public void detach(ActionHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only KEY_PRESSED is offered to handlers; returning false lets typed and released events
        // continue normal dispatch.
        if (e.getID() != KeyEvent.KEY_PRESSED) {
            return false;
        }
        KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
        ActionHandler[] attached = handlers.toArray(new ActionHandler[0]);
        for (int i = attached.length - 1; i >= 0; i--) {
            if (attached[i].handle(stroke, e.getSource())) {
                e.consume();
                return true;
            }
        }
        return false;
    }

    /** The keyboard's name, as the log shows it: its handlers. */
    public String getName() {
        return "Keyboard" + handlers;
    }
}
