package unnamed;

/**
 * The assortment list of the printer setup and the product list editor. Joined with the list
 * editors job.
 */
public class AssortmentListModel {
}
