package unnamed;

/**
 * Vehicle data of a contractor or an invoice (refuelling information).
 */
public interface Vehicle {

    String getLicensePlate();

    void setLicensePlate(String licensePlate);

    VehicleModel getModel();

    String getVin();

    void setVin(String vin);

    String getMileage();

    String getEngine();
}
