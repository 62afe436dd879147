/*
 * Mutable holder of a car's data and of the refuelling details typed into the invoice dialog.
 * VehicleDialog reads every field when it opens and writes them all back on confirm. The model
 * name is exposed through a VehicleModel view rather than as a plain string.
 */
package unnamed;

/**
 * The car of a contractor or an invoice, with the refuelling data of a fuel station's invoice
 * (driver, fleet card, notes).
 */
public class Vehicle {

    /**
     * Plate and VIN come from the constructor and may be null; every other text starts empty.
     */
    private String licensePlate;
    private String vin;
    private String model = "";
    private String mileage = "";
    private String engine = "";
    private String driverText = "";
    private String cardNumber = "";
    private String notes = "";

    Vehicle(String licensePlate, String vin) {
        this.licensePlate = licensePlate;
        this.vin = vin;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public VehicleModel getModel() {
        // The returned model reads the field only when getName is called. It therefore reflects
        // later setModel calls, not the value held at this moment.
        return () -> model;
    }

    /**
     * The model and engine setters are package-private, so only this package can change those two
     * values.
     */
    void setModel(String model) {
        this.model = model;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getEngine() {
        return engine;
    }

    void setEngine(String engine) {
        this.engine = engine;
    }

    /** The driver who refuelled. */
    public String getDriverText() {
        return driverText;
    }

    public void setDriverText(String driverText) {
        this.driverText = driverText;
    }

    /** The number of the fleet card the car refuelled on. */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
