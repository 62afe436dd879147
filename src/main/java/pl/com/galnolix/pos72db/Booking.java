package pl.com.galnolix.pos72db;

/**
 * The booking of a customer order that is realised as a receipt.
 */
public class Booking {
}
