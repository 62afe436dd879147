package pl.com.galnolix.pcpos7.application.main;

/**
 * Kind of installation the program runs as.
 */
public enum ApplicationType {
    PosAdmin
}
