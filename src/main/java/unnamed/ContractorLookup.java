/*
 * Holds the contractor chosen for an invoice slot or a receipt, together with the car that goes
 * with it. Lookups by plate or tax id query Contractor and hand the results to a
 * ContractorListener, which calls back setRecord. The search dialog works through find and select
 * from SearchOwner. Every choice goes through setRecord, so locking the slot freezes both the
 * contractor and its vehicle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The recipient or payer slot of an invoice, or the customer of a receipt: it finds the contractor
 * by licence plate, tax number or name and holds the one chosen. A locked slot keeps its contractor.
 */
public class ContractorLookup implements SearchOwner {

    private final Receipt receipt;
    private Contractor record = null;
    /**
     * With no contractor chosen this is a fresh empty car. With one, it is the contractor's own
     * Vehicle object, so edits made here reach Contractor.saveVehicle.
     */
    private Vehicle vehicle = new Vehicle("", "");
    private boolean locked = false;

    /** The slot of an invoice. */
    public ContractorLookup() {
        this(null);
    }

    /** The customer of the receipt (null: of no receipt); its discounts follow the customer chosen. */
    ContractorLookup(Receipt receipt) {
        this.receipt = receipt;
    }

    /** The chosen contractor, or null. */
    public Contractor getRecord() {
        return record;
    }

    /** Chooses the contractor (none: null), unless the slot is locked. */
    public void setRecord(Contractor contractor) {
        if (!locked) {
            record = contractor;
            // Clearing the record also resets the car to an empty one.
            vehicle = contractor == null ? new Vehicle("", "") : contractor.getVehicle();
        }
    }

    public boolean isEmpty() {
        return record == null;
    }

    /** The id of the chosen contractor, or null. */
    public DocumentId getCustomerId() {
        return record == null ? null : record.getId();
    }

    public String getDescription() {
        return record == null ? "" : record.getDescription();
    }

    public int getPaymentDays() {
        return record == null ? 0 : record.getPaymentDays();
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void clearCustomer() {
        setRecord(null);
    }

    /** The kinds of payment the contractor chosen may pay with; empty for any (or without one). */
    public Set<PaymentKind> getAllowedPaymentTypes() {
        // Set.of() cannot be modified; with a record, the contractor's own set is returned.
        return record == null ? Set.of() : record.getAllowedPaymentTypes();
    }

    /** The code the receipt's customer was chosen by (its card number or tax id). */
    public void setCustomerCode(String code) {
        if (receipt != null) {
            // A lookup made for an invoice has no receipt, so the code is dropped.
            receipt.getCustomerData().assign(code, null);
        }
    }

    /**
     * Chooses the contractor of the code (card number or tax id); an unknown code chooses none.
     *
     * @param option an option of the choice the lookup by code has no use for
     */
    public void selectByCode(String code, Object option) {
        Customer customer = AppConfig.getViewFactory().getLookupService().findCustomer(code);
        // An unknown code clears the choice unless the slot is locked, and the code is recorded on
        // the receipt either way.
        setRecord(customer == null ? null : Contractor.findById(customer.getId()));
        setCustomerCode(code);
    }

    /**
     * Works the receipt's discounts out again for the customer chosen.
     *
     * @param lines, total which discounts (of the lines, of the total): the customer's rate is one of
     *        the lines
     */
    public void refreshDiscounts(boolean lines, boolean total) {
        if (receipt != null) {
            receipt.getDiscountManager().reapplyDiscounts(new DiscountContext(receipt));
        }
    }

    /**
     * Chooses the contractor whose car has the licence plate; of several, the one the operator picks.
     *
     * @param silent the choice among several shows no button bar
     * @throws ApiException LICENSE_PLATE_NOT_FOUND when no car has it, LICENSE_PLATE_NOT_SELECTED
     *         when the operator picked none
     */
    public void findByLicensePlate(String plate, ContractorListener listener, boolean silent) throws ApiException {
        List<Contractor> found = Contractor.findByLicensePlate(plate);
        // When nothing matches, this fails before any dialog is shown.
        if (found.isEmpty()) {
            throw new ApiException(ApiErrorCode.LICENSE_PLATE_NOT_FOUND, "Nie znaleziono kontrahenta",
                    "Brak kontrahenta o numerze rejestracyjnym " + plate);
        }
        // A false result means the operator closed the search without a choice.
        if (!listener.choose(this, found, plate, silent)) {
            throw new ApiException(ApiErrorCode.LICENSE_PLATE_NOT_SELECTED, "Nie wybrano kontrahenta",
                    "Nie wybrano kontrahenta o numerze rejestracyjnym " + plate);
        }
        // Sets the plate as typed, such as "wa 12345", on the current car, even though it was
        // matched as "WA12345".
        vehicle.setLicensePlate(plate);
    }

    /**
     * Chooses the contractor of the tax number; of several, the one the operator picks.
     *
     * @throws ApiException NIP_NOT_FOUND when no contractor has it
     */
    public void findByNip(String nip, ContractorListener listener, boolean silent) throws ApiException {
        List<Contractor> found = Contractor.findByTaxId(nip);
        if (found.isEmpty()) {
            throw new ApiException(ApiErrorCode.NIP_NOT_FOUND, "Nie znaleziono kontrahenta", "Brak kontrahenta o NIP " + nip);
        }
        listener.choose(this, found, nip, silent);
    }

    /** The contractors whose name, tax id or plate hold the text: the id, name, tax id, address and plate. */
    @Override
    public List<Object[]> find(String text) {
        List<Object[]> rows = new ArrayList<>();
        for (Contractor contractor : Contractor.search(text)) {
            // The id is converted to an int RecordId, which select turns back; the fields after it
            // follow ContractorListener.COLUMNS.
            rows.add(new Object[] {new RecordId(PosCacheFactory.getInstance().toInt(contractor.getId())),
                contractor.getName(), contractor.getTaxId(), contractor.getAddress(), contractor.getVehicle().getLicensePlate()});
        }
        return rows;
    }

    @Override
    public void select(RecordId id) {
        // The RecordId value is cast to int, the width toInt gave it when find built the row.
        setRecord(Contractor.findById(PosCacheFactory.getInstance().fromInt((int) id.getValue())));
    }
}
