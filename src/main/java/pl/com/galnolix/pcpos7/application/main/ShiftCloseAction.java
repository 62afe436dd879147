package pl.com.galnolix.pcpos7.application.main;

/**
 * The way a cashier shift is closed, given to the shift manager.
 */
public class ShiftCloseAction {
}
