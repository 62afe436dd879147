package unnamed;

/**
 * The user side of a data exchange: it shows the progress of a session and decides whether an
 * import runs.
 */
public interface ExportContext {

    /** Sets whether imports ask the user first (ask) and whether the progress is shown (show). */
    void configure(boolean ask, boolean show);

    /** The progress of a session, with its title. */
    ProgressMonitor createProgress(String title);

    /** Whether an import of the mode runs, and the progress it reports to. */
    ExportDecision decide(ExchangeMode mode);

    /** Sets the flags of configure after an import. */
    void complete(boolean ask, boolean show);
}
