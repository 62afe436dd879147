/*
 * A checked exception that carries only the refusal message.
 */
package unnamed;

/** The loyalty server refuses the card (unknown or blocked). */
public class CardValidationException extends Exception {

    public CardValidationException(String message) {
        super(message);
    }
}
