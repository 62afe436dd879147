/*
 * The three modes the program can start in.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Mode the program was started in: the POS itself (PcPos7), its parameter configuration or the
 * back office.
 */
public enum AppMode {
    PcPos7, PcPos7_Param_Config, PosAdmin
}
