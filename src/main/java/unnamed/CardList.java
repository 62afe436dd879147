/*
 * Keeps the list of card format names it is given, without copying it.
 */
package unnamed;

import java.util.List;

/**
 * The card list of the column configuration: the names of the card formats the station knows.
 */
public class CardList {

    private final List<String> names;

    public CardList(List<String> names) {
        this.names = names;
    }
}
