/*
 * Gives each frame action a keystroke and exposes it three ways: as a Swing KeyStroke, as an
 * action key (the constant's name) and as a readable label. Several constants share a key: CANCEL,
 * CLOSE and EXIT are all Escape, PAYMENT_FORM and REFRESH are both F5, and FUEL_INFO and
 * CHECK_CONNECTION are both F6. Which action such a key runs therefore depends on the view that
 * binds it.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Keyboard shortcuts of the buttons and dialogs: a key code with its modifiers.
 */
public enum KeyBinding {
    CONFIRM(KeyEvent.VK_ENTER, 0),
    CANCEL(KeyEvent.VK_ESCAPE, 0),
    CLOSE(KeyEvent.VK_ESCAPE, 0),
    EXIT(KeyEvent.VK_ESCAPE, 0),
    EDIT(KeyEvent.VK_F2, 0),
    CLIENT(KeyEvent.VK_F3, 0),
    PAYER(KeyEvent.VK_F4, 0),
    PAYMENT_FORM(KeyEvent.VK_F5, 0),
    FUEL_INFO(KeyEvent.VK_F6, 0),
    EXECUTE(KeyEvent.VK_F7, 0),
    COLUMNS(KeyEvent.VK_F8, 0),
    PARAMETERS(KeyEvent.VK_F11, 0),
    EXPORT(KeyEvent.VK_F12, 0),
    PRINT(KeyEvent.VK_F9, 0),
    SAVE(KeyEvent.VK_F10, 0),
    SELECT_ALL(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK),
    DESELECT_ALL(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK),
    REFRESH(KeyEvent.VK_F5, 0),
    CHECK_CONNECTION(KeyEvent.VK_F6, 0);

    private final int keyCode;
    private final int modifiers;

    KeyBinding(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    /** The KeyEvent.VK_ code of the key. */
    public int getKeyCode() {
        return keyCode;
    }

    /** The InputEvent modifier mask held with the key. */
    public int getModifiers() {
        return modifiers;
    }

    public KeyStroke getKeyStroke() {
        // A modifiers value of 0 means the bare key, for example F9 for PRINT. SELECT_ALL gives
        // Ctrl+A through CTRL_DOWN_MASK.
        return KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    /** The name of the action the key runs in a view's action handler. */
    public String getActionKey() {
        // Returns the constant name unchanged, for example "PRINT", so renaming a constant also
        // changes the key that handlers look it up by.
        return name();
    }

    /** The key as the operator reads it, e.g. "F5". */
    public String getDescription() {
        // getKeyText labels only the key code and not the modifiers, so SELECT_ALL reads just "A".
        return KeyEvent.getKeyText(keyCode);
    }
}
