package unnamed;

/**
 * The VAT rate list of the VAT rate editor. Joined with the list editors job.
 */
public class VatRateListModel {
}
