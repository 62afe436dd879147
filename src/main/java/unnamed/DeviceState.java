/*
 * Passed to DeviceConfig.play, which plays the same beep for each of them.
 */
package unnamed;

/**
 * Events the sound device plays a signal for.
 */
public enum DeviceState {
    st_PetrolTankStart, st_PetrolTankEnd, st_Error
}
