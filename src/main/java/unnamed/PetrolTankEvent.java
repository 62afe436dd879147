package unnamed;

/**
 * Events of the fuel tanks.
 */
public enum PetrolTankEvent {
    st_PetrolTankStart, st_PetrolTankEnd
}
