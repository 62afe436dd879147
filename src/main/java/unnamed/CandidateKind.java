/*
 * Chooses the prefix of CandidateChooser's prompt: the NIP label or the licence plate label.
 */
package unnamed;

/** What the customers to choose from were found by. */
public enum CandidateKind {
    NIP, LICENSE_PLATE
}
