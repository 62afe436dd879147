package unnamed;

/**
 * The document (printout) studio of the database, for the document editor. Joined with the
 * document editor job.
 */
public class DocumentStudio {
}
