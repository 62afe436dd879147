/*
 * The six editions the program can run as.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Edition of the program; it decides which document editors and views the frame offers.
 */
public enum AppVariant {
    PcPos7, PcPos7Gastronom, PcPos7GastronomNet, PcPos7Petrol, MiniMarket, PosAdmin
}
