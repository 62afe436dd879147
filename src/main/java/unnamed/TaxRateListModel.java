package unnamed;

/**
 * The tax rate list of the tax rate editor. Joined with the list editors job.
 */
public class TaxRateListModel {
}
