package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipient or payer slot of an invoice, or the customer of a receipt: it finds the contractor
 * by licence plate, tax number or name and holds the one chosen. A locked slot keeps its contractor.
 */
public class ContractorLookup implements SearchOwner {

    private Contractor record = null;
    private Vehicle vehicle = new Vehicle("", "");
    private boolean locked = false;

    /** The chosen contractor, or null. */
    public Contractor getRecord() {
        return record;
    }

    /** Chooses the contractor (none: null), unless the slot is locked. */
    public void setRecord(Contractor contractor) {
        if (!locked) {
            record = contractor;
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

    /**
     * Chooses the contractor whose car has the licence plate; of several, the one the operator picks.
     *
     * @param silent the choice among several shows no button bar
     * @throws ApiException LICENSE_PLATE_NOT_FOUND when no car has it, LICENSE_PLATE_NOT_SELECTED
     *         when the operator picked none
     */
    public void findByLicensePlate(String plate, ContractorListener listener, boolean silent) throws ApiException {
        List<Contractor> found = Contractor.findByLicensePlate(plate);
        if (found.isEmpty()) {
            throw new ApiException(ApiErrorCode.LICENSE_PLATE_NOT_FOUND, "Nie znaleziono kontrahenta",
                    "Brak kontrahenta o numerze rejestracyjnym " + plate);
        }
        if (!listener.choose(this, found, plate, silent)) {
            throw new ApiException(ApiErrorCode.LICENSE_PLATE_NOT_SELECTED, "Nie wybrano kontrahenta",
                    "Nie wybrano kontrahenta o numerze rejestracyjnym " + plate);
        }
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
            rows.add(new Object[] {new RecordId(PosCacheFactory.getInstance().toInt(contractor.getId())),
                contractor.getName(), contractor.getTaxId(), contractor.getAddress(), contractor.getVehicle().getLicensePlate()});
        }
        return rows;
    }

    @Override
    public void select(RecordId id) {
        setRecord(Contractor.findById(PosCacheFactory.getInstance().fromInt((int) id.getValue())));
    }
}
