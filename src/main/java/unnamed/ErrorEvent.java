package unnamed;

/** An error of the sale, as a PosUserInterface gets it. */
public class ErrorEvent {
}
