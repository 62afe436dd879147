/*
 * Asks for a cashback amount in a text field and keeps it only when it passes the checks in
 * confirm, which hands on to InputDialog's confirm only then. Until a valid amount is confirmed,
 * result stays at its initial zero.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;

/**
 * The amount entry of a card payment with cashback, under its text: the amount typed, at most the
 * maximum; an amount that is no number, negative or over the maximum is told and the dialog stays.
 * getResult is the amount entered, 0 when the dialog was cancelled.
 */
public class AmountDialog extends InputDialog {

    /**
     * Null means no upper bound: confirm then only refuses negative amounts, and its message
     * leaves out the "do" part.
     */
    private final CashbackAmount maximum;
    private CashbackAmount result = Amount.ZERO;

    private AmountDialog(ButtonFactory frame, String text, CashbackAmount maximum, InputMode mode) {
        super(frame, KeyBinding.CONFIRM, Icons.CONFIRM, KeyBinding.CANCEL, Icons.CANCEL, null, text, "", "", mode);
        this.maximum = maximum;
    }

    /**
     * @param title, initial, priceType, operatorId, includeCashback, option1, option2, option3,
     *        option4, option5 the options of the entry (the keypad, the price type, the operator)
     *        that an amount typed in a field has no use for
     */
    public static AmountDialog create(MainAppFrame frame, String title, String text, CashbackAmount maximum,
            Object initial, int priceType, int operatorId, boolean includeCashback, boolean option1,
            boolean option2, boolean option3, InputMode mode, boolean option4, boolean option5) {
        return new AmountDialog(frame, text, maximum, mode);
    }

    @Override
    void confirm() {
        CashbackAmount typed;
        try {
            // Text that is no number shows an error and returns before super.confirm, so the
            // dialog stays open and result is unchanged.
            typed = Amount.parse(getText());
        } catch (NumberFormatException e) {
            buttonFactory.showError(title, "To nie jest kwota: " + getText());
            return;
        }
        // && binds tighter than ||, so the maximum is tested only when one is set; e.g. with a
        // maximum of 200, "250" and "-5" are both refused and "200" is taken.
        if (typed.isNegative() || maximum != null && typed.compareTo(maximum) > 0) {
            buttonFactory.showError(title, "Kwota musi być od 0" + (maximum == null ? "" : " do " + maximum.format(2)) + ".");
            return;
        }
        // The accepted amount is stored at two decimals, so "12,5" becomes 12.50, before
        // super.confirm closes the dialog.
        result = typed.setScale(2);
        super.confirm();
    }

    public CashbackAmount getResult() {
        return result;
    }
}
