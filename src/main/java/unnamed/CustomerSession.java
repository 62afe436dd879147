package unnamed;

/** The loyalty session of a customer over a priced document. */
public class CustomerSession {
}
