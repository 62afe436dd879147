/*
 * Frame commands for the fuel dispensers; because each constant is an Action, it can go to the
 * action manager's execute and getState.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.Action;

/**
 * Frame functions that act on the fuel dispensers.
 */
public enum DispenserActions implements Action {
    FREE_DISPENSER, FORCE_UNLOCK_DISPENSER, FORCE_LOCK_READY_DISPENSER,
    FORCE_LOCK_WORKING_DISPENSER, CHANGE_DAY_NIGHT_MODE, PRICES_PROGRAMMING
}
