package unnamed;

/**
 * The settings of a module (e.g. PetrolService).
 */
public class TerminalContext {

    public boolean getBoolean(String key, boolean defaultValue) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
