/*
 * Fixed colours of the dialogs, each constant wrapping one AWT Color.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.Color;

/**
 * Colours of the dialogs: backgrounds, text, input fields and buttons.
 */
public enum Colors {
    /**
     * new Color(int) reads the value as 0xRRGGBB and makes the colour fully opaque.
     */
    DIALOG_BACKGROUND(new Color(0xE6E6E6)),
    PANEL_BACKGROUND(new Color(0xF2F2F2)),
    BACKGROUND(Color.WHITE),
    TEXT(Color.BLACK),
    INPUT_BACKGROUND(Color.WHITE),
    INPUT_TEXT(Color.BLACK),
    BUTTON_BACKGROUND(new Color(0xD6D9DF)),
    BUTTON_TEXT(Color.BLACK),
    HIGHLIGHT(new Color(0x3875D7));

    private final Color color;

    Colors(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
