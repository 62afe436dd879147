/*
 * Keeps the list of bank names it is given, holding the caller's list itself rather than a copy.
 */
package unnamed;

import java.util.List;

/**
 * The bank list of the column configuration: the banks of the company's data.
 */
public class BankList {

    private final List<String> names;

    public BankList(List<String> names) {
        this.names = names;
    }
}
