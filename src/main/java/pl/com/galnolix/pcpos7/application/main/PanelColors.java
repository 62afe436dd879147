/*
 * Binds each panel role to one fixed AWT colour, created once when the enum is loaded; getColor
 * returns that same instance on every call.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.Color;

/**
 * Colours of the card panels (client table, edit form, contract, receipt) and of their selected
 * rows and headers.
 */
public enum PanelColors {
    TABLE(Color.WHITE),
    /**
     * The hex literals are RGB values; the one-argument Color constructor makes them fully opaque.
     */
    EDIT(new Color(0xF2F2F2)),
    CONTRACT(new Color(0xEEF3FA)),
    RECEIPT(new Color(0xF5F2EA)),
    SELECTION_BACKGROUND(new Color(0x3875D7)),
    SELECTION_TEXT(Color.WHITE),
    HEADER_BACKGROUND(new Color(0xD6D9DF)),
    HEADER_TEXT(Color.BLACK);

    private final Color color;

    PanelColors(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
