/*
 * Per-view key map. bind stores a listener and an action command for each KeyStroke, and handle
 * looks the stroke up and calls its listener with a new ACTION_PERFORMED event. Strokes are
 * matched exactly, so the modifiers must be the same as at binding. The two-argument constructor
 * binds the digits 0 to 9 to typing on an on-screen keyboard.
 */
package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The keys of one view: each key stroke runs one action. The keyboard hands the key strokes to
 * the handlers attached to it.
 */
public class ActionHandler {

    /**
     * Both maps use the same keys and bind always writes them together, so a stroke that has an
     * action always has a command.
     */
    private final Map<KeyStroke, ActionListener> actions = new HashMap<>();
    private final Map<KeyStroke, String> commands = new HashMap<>();

    public ActionHandler() {
    }

    /**
     * The keys of a view that types on its on-screen keyboard: a digit pressed while the focus is
     * not in the field is typed into it (in the field the key types itself).
     */
    public ActionHandler(VirtualKeyboard keyboard, JTextField field) {
        // VK_0 to VK_9 are consecutive key codes, so VK_0 + digit gives each digit key; digit 7,
        // for example, binds VK_7 to typing 7.
        for (int digit = 0; digit <= 9; digit++) {
            String text = String.valueOf(digit);
            bind(KeyStroke.getKeyStroke(KeyEvent.VK_0 + digit, 0), e -> {
                // The focus is checked when the key fires, not at binding; when the field has the
                // focus, the digit is not typed a second time.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field) {
                    keyboard.type(text);
                }
            }, null);
        }
    }

    /** Runs the action when the key is pressed without modifiers. */
    public void registerAction(int keyCode, ActionListener action) {
        // A stroke without modifiers, so Shift or Ctrl with the key does not match it.
        bind(KeyStroke.getKeyStroke(keyCode, 0), action, null);
    }

    /**
     * Runs the action on the key stroke; a later binding of the same stroke replaces it.
     *
     * @param command the action command of the events, or null for the stroke's text
     */
    void bind(KeyStroke stroke, ActionListener action, String command) {
        actions.put(stroke, action);
        // Without a command, the stroke's text becomes the command, e.g. pressed F5.
        commands.put(stroke, command != null ? command : stroke.toString());
    }

    /**
     * Runs the action bound to the key stroke.
     *
     * @param source the source of the event the action gets
     * @return whether an action is bound to the stroke
     */
    public boolean handle(KeyStroke stroke, Object source) {
        ActionListener action = actions.get(stroke);
        if (action == null) {
            return false;
        }
        // The action runs at once on the caller's thread, and any exception it throws reaches the
        // caller.
        action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, commands.get(stroke)));
        return true;
    }
}
