package pl.com.galnolix.pcpos7.application.main;

/**
 * The customer display of the station (device jobs).
 */
public class CustomerDisplay {
}
