/*
 * Holds one flag, fixed at construction; isCentral returns it unchanged, so the answer never
 * changes for the life of the object.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * What the running program module is.
 */
public class ModuleInfo {

    private final boolean central;

    /** central: the module is the head office one, which manages the other stations. */
    public ModuleInfo(boolean central) {
        this.central = central;
    }

    public boolean isCentral() {
        return central;
    }
}
