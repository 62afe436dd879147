/*
 * Tells apart two outcomes with one flag; isShiftNotOpen and isFailure always return opposite
 * values.
 */
package unnamed;

/**
 * Checked failure of closing a cashier's shift: either the shift was not open, or the close
 * failed.
 */
public class ShiftCloseException extends Exception {

    /**
     * true when the shift was not open; false when the close failed.
     */
    private final boolean shiftNotOpen;

    public ShiftCloseException(boolean shiftNotOpen, String message, Throwable cause) {
        super(message, cause);
        this.shiftNotOpen = shiftNotOpen;
    }

    public boolean isShiftNotOpen() {
        return shiftNotOpen;
    }

    public boolean isFailure() {
        return !shiftNotOpen;
    }
}
