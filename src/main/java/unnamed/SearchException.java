/*
 * A checked exception with only a message, thrown by readers of a quantity such as Scale.
 */
package unnamed;

/** A product's quantity could not be found out (e.g. the scale gave no weight). */
public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }
}
