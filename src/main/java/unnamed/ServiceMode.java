/*
 * Exactly two constants; their declared order gives eService ordinal 0 and pep ordinal 1.
 */
package unnamed;

/**
 * The acquirer a serial card terminal works for; the service is registered under its name.
 */
public enum ServiceMode {
    eService, pep
}
