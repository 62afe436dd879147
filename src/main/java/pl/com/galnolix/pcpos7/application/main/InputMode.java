/*
 * The ways typed input can be read; STANDARD, the only one, is also the default of [Display]
 * InputMode.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * How an amount dialog takes its input.
 */
public enum InputMode {
    STANDARD
}
