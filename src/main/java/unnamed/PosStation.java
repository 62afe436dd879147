/*
 * Immutable pair of a station's number and name, set once in the constructor and only read through
 * the getters.
 */
package unnamed;

/**
 * A station an import made: its number and name, as the head office is told.
 */
public class PosStation {

    private final int number;
    private final String name;

    public PosStation(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
