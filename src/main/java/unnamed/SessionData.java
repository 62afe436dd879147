package unnamed;

/** What a loyalty session adds to a document priced with it. */
public class SessionData {
}
