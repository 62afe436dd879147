/*
 * A checked exception that carries only its message.
 */
package unnamed;

/** The rate asked for is more than the card allows. */
public class CardRateException extends Exception {

    public CardRateException(String message) {
        super(message);
    }
}
