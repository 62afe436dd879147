package unnamed;

/**
 * A sub-item of a receipt line (ParagonLine), kept in memory only.
 */
public class ParagonItem {
}
