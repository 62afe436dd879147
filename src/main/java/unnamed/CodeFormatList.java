package unnamed;

/**
 * The code format list of the code format editor. Joined with the list editors job.
 */
public class CodeFormatList {
}
