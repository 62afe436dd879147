/*
 * Three outcomes of the decision taken before an import starts.
 */
package unnamed;

/**
 * Whether an import runs (RUN), is left for later (ABORT) or is refused and ended (STOP).
 */
public enum DecisionKind {
    RUN, ABORT, STOP
}
