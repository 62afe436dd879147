package unnamed;

/** A line of a receipt added or removed, as a PosUserInterface gets it. */
public class ItemEvent {
}
