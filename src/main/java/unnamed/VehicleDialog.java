package unnamed;

/**
 * Dialog for the vehicle data of an invoice.
 */
public interface VehicleDialog extends ContentView {

    boolean isConfirmed();
}
