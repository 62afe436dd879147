/*
 * Holds a pair of ChangeSet bounds that never changes. isSet looks only at the lower bound, so a
 * range with an upper bound and a null lower bound still counts as not set.
 */
package unnamed;

/**
 * The period of the records an exchange session works on; not set when the session has none.
 */
public class ExportRange {

    private final ChangeSet lowerBound;
    private final ChangeSet upperBound;

    public ExportRange(ChangeSet lowerBound, ChangeSet upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public boolean isSet() {
        return lowerBound != null;
    }

    public ChangeSet getLowerBound() {
        return lowerBound;
    }

    public ChangeSet getUpperBound() {
        return upperBound;
    }
}
