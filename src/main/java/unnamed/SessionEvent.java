package unnamed;

/** An event of the cashier's session, as a PosUserInterface gets it. */
public class SessionEvent {
}
