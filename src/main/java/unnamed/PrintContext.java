package unnamed;

/**
 * The context of one printout of a stored document. Joined with the printing job.
 */
public class PrintContext {
}
