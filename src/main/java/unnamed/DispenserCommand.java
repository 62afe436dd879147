/*
 * The actions passed to the frame's executeDispenserCommand, which decides whether DispenserPanel
 * may send them.
 */
package unnamed;

/**
 * Commands the frame carries out on the fuel dispensers.
 */
public enum DispenserCommand {
    FreeDispenser, ForceUnlockDispenser, ForceLockReadyDispenser, ForceLockWorkingDispenser,
    ChangeDayNightMode, PricesProgramming
}
