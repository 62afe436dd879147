package unnamed;

/** The parameters of the loyalty system Loyalty Point (LoyaltyPoint): the keys of its settings section. */
final class LoyaltyPointServiceFactory {

    private LoyaltyPointServiceFactory() {
    }

    static ServiceParameter[] create(AppConfig2 config) {
        return ServiceParameter.ofSection(config, "LoyaltyPointService");
    }
}
