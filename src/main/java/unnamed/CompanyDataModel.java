package unnamed;

/**
 * The shop or company data of the shop and company editors. Joined with the list editors job.
 */
public class CompanyDataModel {
}
