/*
 * Holds the settings parameters shown for one loyalty service on the loyalty page. One constructor
 * reads them from the settings section named after the service; the other takes ready-made
 * parameters.
 */
package unnamed;

/**
 * What a loyalty service's settings panel shows: the service's parameters, kept in the settings
 * of the page it is on.
 */
public class LoyaltyServiceListener {

    final LoyaltyPanel owner;
    private final ServiceParameter[] parameters;

    /** The parameters of the service's settings section (its code and "Service"). */
    public LoyaltyServiceListener(LoyaltyPanel owner, LoyaltyService service) {
        // Example: a service with the code LoyaltyPoint reads the section LoyaltyPointService, the
        // same section LoyaltyPointServiceFactory reads.
        this(owner, ServiceParameter.ofSection(owner.config, service.getSystemCode() + "Service"));
    }

    public LoyaltyServiceListener(LoyaltyPanel owner, ServiceParameter[] parameters) {
        this.owner = owner;
        this.parameters = parameters;
    }

    ServiceParameter[] getParameters() {
        return parameters;
    }
}
