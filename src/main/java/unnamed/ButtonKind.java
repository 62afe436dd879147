/*
 * Five button identities: accept, cancel and close, plus a yes and no pair.
 */
package unnamed;

/**
 * The buttons of the prepaid and bill screen.
 */
public enum ButtonKind {
    BTN_ACCEPT, BTN_CANCEL, BTN_CLOSE, BTN_YES, BTN_NO
}
