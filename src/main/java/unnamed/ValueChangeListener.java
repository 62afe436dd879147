/*
 * Callback that is given the confirmed amount and a drawer string.
 */
package unnamed;

/**
 * Receives the value confirmed in a number input dialog.
 */
public interface ValueChangeListener {

    void valueChanged(CashbackAmount newValue, String drawer);
}
