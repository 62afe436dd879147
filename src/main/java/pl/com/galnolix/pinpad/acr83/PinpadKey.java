/*
 * Lists the ways an entry on the pinpad can end, including a timeout.
 */
package pl.com.galnolix.pinpad.acr83;

/**
 * The key that ended an entry on the pinpad, or the timeout.
 */
public enum PinpadKey {
    ENTER, CANCEL, TIMEOUT
}
