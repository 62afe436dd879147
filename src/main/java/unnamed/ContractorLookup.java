package unnamed;

/**
 * The recipient or payer slot of an invoice: finds the contractor by licence plate or tax number
 * and holds the one chosen.
 */
public interface ContractorLookup {

    /** The chosen contractor, or null. */
    Contractor getRecord();

    boolean isEmpty();

    String getDescription();

    int getPaymentDays();

    Vehicle getVehicle();

    void findByLicensePlate(String plate, ContractorListener listener, boolean silent) throws ApiException;

    void findByNip(String nip, ContractorListener listener, boolean silent) throws ApiException;
}
