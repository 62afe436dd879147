/*
 * Immutable pair returned by ExportContext.decide: the kind of decision and the Releasable the
 * import reports its progress to.
 */
package unnamed;

/**
 * What the user side decided about an import, and where the import reports its progress.
 */
public class ExportDecision {

    private final DecisionKind kind;
    private final Releasable status;

    public ExportDecision(DecisionKind kind, Releasable status) {
        this.kind = kind;
        this.status = status;
    }

    public DecisionKind getKind() {
        return kind;
    }

    public Releasable getStatus() {
        return status;
    }
}
