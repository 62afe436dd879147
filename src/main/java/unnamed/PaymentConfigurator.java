package unnamed;

/**
 * Configurator of one payment terminal, offered in the payment form editor (card payment job).
 */
public class PaymentConfigurator {
}
