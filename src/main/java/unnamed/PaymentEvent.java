package unnamed;

/** An event of a receipt's payment, as a PosUserInterface gets it. */
public class PaymentEvent {
}
