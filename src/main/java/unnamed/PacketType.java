package unnamed;

/**
 * Typ pakietu terminala; nazwa stalej jest polem 1 pakietu na lini.
 */
public enum PacketType {
    EMPTY, A1, A2, B1, B3, B4, C2, T1
}
