/*
 * Holds the count of gastronomy sets that a session's last import saved; it cannot change after
 * construction.
 */
package unnamed;

/**
 * The state of an exchange session: how many gastronomy sets its last import saved.
 */
public class SessionStatus {

    private final int gastroSets;

    public SessionStatus(int gastroSets) {
        this.gastroSets = gastroSets;
    }

    public int getGastroSets() {
        return gastroSets;
    }
}
