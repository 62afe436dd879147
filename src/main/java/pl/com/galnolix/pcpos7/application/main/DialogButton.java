/*
 * Names the buttons a dialog can offer; the constants carry no data.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Buttons a parameter or settings dialog shows.
 */
public enum DialogButton {
    OK, CANCEL, SAVE, PRINT, PREVIEW, EXPORT, CLOSE
}
