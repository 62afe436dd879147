/*
 * Holds the program states, of which there is one, the starting state.
 */
package pl.com.galnolix.pcpos7.application.main;

/** The states of the program that the state manager passes through. */
public enum ProgramState {
    LDC_ProgramStarting
}
