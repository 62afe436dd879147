package unnamed;

/**
 * The car of a contractor or an invoice (the refuelling data of a fuel station's invoice).
 */
public class Vehicle {

    private String licensePlate;
    private String vin;
    private String model = "";
    private String mileage = "";
    private String engine = "";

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
        return () -> model;
    }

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

    void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getEngine() {
        return engine;
    }

    void setEngine(String engine) {
        this.engine = engine;
    }
}
