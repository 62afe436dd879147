/*
 * A payment form's kind and the name it shows under.
 */
package unnamed;

/**
 * A payment form (cash, card, transfer ...) with its name.
 */
public interface PaymentForm {

    PaymentKind getKind();

    String getName();
}
