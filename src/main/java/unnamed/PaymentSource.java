package unnamed;

/**
 * The payment forms the stored documents refer to, for lists and printouts.
 */
public class PaymentSource {
}
