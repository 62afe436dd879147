package unnamed;

/**
 * Enum, ktory odzwierciedla mozliwe tryby komunikacji.
 */
public enum ConnectionMode {
    /**
     * Polaczenie nawiazywane na zadanie.
     */
    SEPARATE,
    /**
     * Polaczenie utrzymywane stale i ponawiane po bledzie.
     */
    CONTINOUS;
}
