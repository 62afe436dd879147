/*
 * Static helper that names child loggers by joining the parent logger's name and the module name
 * with a dot.
 */
package unnamed;

/**
 * Makes the loggers of program modules.
 */
public final class ConfigFactory {

    private ConfigFactory() {
    }

    /**
     * The logger of module name under parent: records logged to it also reach the handlers of
     * parent. For example "EL2" under a logger named "pcpos" is the logger "pcpos.EL2".
     */
    public static AppLogger create(String name, AppLogger parent) {
        String parentName = parent.logger.getName();
        // An empty parent name gives the bare module name, for example "EL2" rather than ".EL2".
        return new AppLogger(parentName.isEmpty() ? name : parentName + "." + name);
    }
}
