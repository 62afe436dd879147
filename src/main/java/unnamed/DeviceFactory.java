/*
 * Holds a single DeviceConfig for the whole application.
 */
package unnamed;

/**
 * Hands out the default sound device of the station.
 */
public final class DeviceFactory {

    /**
     * Created when the class loads; every getDefault call returns this same instance.
     */
    private static final DeviceConfig DEFAULT = new DeviceConfig();

    private DeviceFactory() {
    }

    /** The one default sound device. */
    public static DeviceConfig getDefault() {
        return DEFAULT;
    }
}
