/*
 * Lets a handler's key stroke act like a click. bindShortcut registers press with the
 * ActionHandler, and press rebuilds the key's event with the button as its source and calls the
 * button's listeners directly.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * A button that can also be pressed with a key of the POS keyboard. A key pressed while the
 * button is disabled does nothing.
 */
public class ActionButton extends JButton {

    /**
     * Presses the button on the key stroke of the handler's view.
     *
     * @param actionKey the action command of the events the key sends
     */
    public void bindShortcut(KeyStroke stroke, ActionHandler handler, Object actionKey) {
        // String.valueOf turns a null actionKey into the text null, so the handler gets a non-null
        // command and does not fall back to the stroke's text.
        handler.bind(stroke, this::press, String.valueOf(actionKey));
    }

    /** Presses the button on the key with the modifiers (InputEvent masks). */
    public void bindShortcut(int keyCode, ActionHandler handler, int modifiers) {
        // The button's action command is read now, at binding; changing it later does not change
        // the command of key events.
        handler.bind(KeyStroke.getKeyStroke(keyCode, modifiers), this::press, getActionCommand());
    }

    /** Hands the key's event to the button's listeners, as a click of the enabled button does. */
    private void press(ActionEvent keyEvent) {
        if (!isEnabled()) {
            return;
        }
        // The listeners get the key's command, time and modifiers but the button as the source, so
        // the source cannot tell a key from a click.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, keyEvent.getActionCommand(),
                keyEvent.getWhen(), keyEvent.getModifiers());
        for (ActionListener listener : getActionListeners()) {
            listener.actionPerformed(event);
        }
    }
}
