/*
 * Holds the list of country ids it is given, keeping the caller's list itself rather than a copy.
 */
package unnamed;

import java.util.List;

/**
 * The country list of the column configuration: the ids of the countries the head office sent.
 */
public class CountryList {

    private final List<String> countries;

    public CountryList(List<String> countries) {
        this.countries = countries;
    }
}
