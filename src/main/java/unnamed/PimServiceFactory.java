package unnamed;

/** The parameters of the loyalty system PIM (PimLoyalty): the keys of its settings section. */
final class PimServiceFactory {

    private PimServiceFactory() {
    }

    static ServiceParameter[] create(AppConfig2 config) {
        return ServiceParameter.ofSection(config, "PimLoyaltyService");
    }
}
