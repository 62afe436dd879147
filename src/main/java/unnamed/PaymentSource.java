package unnamed;

/**
 * The payment forms the stored documents refer to, for lists and printouts. Joined with the
 * document lists job.
 */
public class PaymentSource {
}
