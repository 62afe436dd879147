/*
 * An immutable pair returned by CandidateChooser: the key holds the chosen customer's id and the
 * id holds that customer's card id.
 */
package unnamed;

/** The customer chosen (its id; empty when none) and the card chosen with it (or null). */
public class CandidateChoice {

    private final DocumentId key;
    private final DocumentId id;

    public CandidateChoice(DocumentId key, DocumentId id) {
        this.key = key;
        this.id = id;
    }

    public DocumentId getKey() {
        return key;
    }

    public DocumentId getId() {
        return id;
    }
}
