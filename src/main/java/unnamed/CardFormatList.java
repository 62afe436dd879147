package unnamed;

/**
 * The card format list of the card format editor. Joined with the list editors job.
 */
public class CardFormatList {
}
