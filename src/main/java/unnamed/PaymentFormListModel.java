package unnamed;

/**
 * The payment form list of the payment form editor. Joined with the list editors job.
 */
public class PaymentFormListModel {
}
