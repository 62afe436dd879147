/*
 * Derives the module's state only from the edition it was built with, so for one instance the
 * answer never changes.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.ModuleState;

/**
 * The petrol station module (dispensers and tanks), active only in the petrol edition.
 */
public class PetrolModule {

    private final AppVariant variant;

    public PetrolModule(AppVariant variant) {
        this.variant = variant;
    }

    /** ACTIVE in the petrol edition, INACTIVE outside it. */
    public ModuleState getState() {
        // Every other edition, and a null variant too, gives INACTIVE.
        if (variant != AppVariant.PcPos7Petrol) {
            return ModuleState.INACTIVE;
        }
        return ModuleState.ACTIVE;
    }
}
