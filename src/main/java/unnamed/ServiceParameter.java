/*
 * Immutable section, key and string value read from a SettingsFile. ofSection builds one parameter
 * for each key the file lists in that section, in the order getKeys returns them. getIntValue
 * parses the text each time it is called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a loyalty service: a key of the service's settings section and its value.
 */
public class ServiceParameter {

    private final String section;
    private final String name;
    private final String value;

    public ServiceParameter(String section, String name, String value) {
        this.section = section;
        this.name = name;
        this.value = value;
    }

    /** The parameters of a service: the keys its section of the settings file holds. */
    public static ServiceParameter[] ofSection(SettingsFile config, String section) {
        List<ServiceParameter> parameters = new ArrayList<>();
        for (String key : config.getKeys(section)) {
            // A key with no value gets the empty default given here, which getIntValue reads as 0.
            parameters.add(new ServiceParameter(section, key, config.getString(section, key, "")));
        }
        return parameters.toArray(new ServiceParameter[0]);
    }

    public String getSection() {
        return section;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return value;
    }

    /** The value as a whole number; blank is 0. */
    public int getIntValue() {
        // Surrounding spaces are trimmed before parsing, so " 42 " gives 42; non-numeric text such
        // as "4a" throws NumberFormatException.
        return value.isBlank() ? 0 : Integer.parseInt(value.trim());
    }
}
