/*
 * Read-only view of a vehicle model's name; Vehicle hands one out as a lambda.
 */
package unnamed;

/**
 * Model of a vehicle.
 */
public interface VehicleModel {

    String getName();
}
