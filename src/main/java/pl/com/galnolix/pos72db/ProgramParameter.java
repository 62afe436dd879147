/*
 * Maps program parameters between their local name, which is the constant's name, and the name the
 * head office uses, and gives each the scope it is stored under. ofHeadOfficeName finds a constant
 * by a linear, case-insensitive scan of values(). toLocalKey builds on that lookup, so an unknown
 * name passes through unchanged instead of failing. The scope is read through getScope;
 * headOfficeName has no getter and serves only the lookup.
 */
package pl.com.galnolix.pos72db;

/**
 * Local program parameters, stored by name in the parameter table under a scope ("_pcm" for the
 * head office's system); each also has the name the head office gives it.
 */
public enum ProgramParameter {
    /**
     * Some constants have a scope other than "_pcm", so code reading a parameter must take its
     * scope from getScope rather than assume one.
     */
    CEIDG_Token("pcmparImportKontr_CEIDG_Token", "CustomerImport"),
    GUS_UserKey("pcmparImportKontr_GUS_KluczUzytk", "CustomerImport"),
    IsPriceFifoInThePriceStore("IsPriceFifoInThePriceStore", "_pcm"),
    PasswordCaseSensitive("pcmparPasswordCaseSensitive", "_pcm"),
    checkTINCustomer("pcmparKontrolaPoprawnosciNIP", "_pcm"),
    checkUniqueTINCustomer("pcmparSprawdzacUnikalnoscNIP", "_pcm"),
    controlDeliveryForCustomerNonUE("pcmparZakupyKontrolaCzynnyPodatnikNonUE", "_pcm"),
    controlDeliveryForCustomerTaxPayerUE("pcmparZakupyKontrolaCzynnyPodatnikUE", "_pcm"),
    controlDeliveryForCustomerTaxPayerVat("pcmparZakupyKontrolaCzynnyPodatnikVat", "_pcm"),
    controlSaleForCustomerNonUE("pcmparSprzedazKontrolaCzynnyPodatnikNonUE", "_pcm"),
    controlSaleForCustomerTaxPayerUE("pcmparSprzedazKontrolaCzynnyPodatnikUE", "_pcm"),
    controlSaleForCustomerTaxPayerVat("pcmparSprzedazKontrolaCzynnyPodatnikVat", "_pcm"),
    defaultCustomerCardDateValidUntil("pcmparDomyslnaDataWaznosciKartyKontr", "_pcm"),
    endOfCLosedPeriod("pcmparKoniecOkresuZamknietego", "_pcm"),
    findCustomerByTaxNumberOnNewDocuments("pcmparSzukanieKontrahentaPoNrNIPNaNowyDok", "_pcm"),
    formulaAutoPurchasePrice("pcmparRecepturaAutoCenaEw", "_pcm"),
    kompletyTowarow("pcmparKomplety", "_pcm"),
    mplatformLastErrorMsg("mplatformLastErrorMsg", "MplatformLoyaltyService"),
    mplatformLastUpdate("mplatformLastUpdate", "MplatformLoyaltyService"),
    orderFromCustomerExecutePriceFromProduct("pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty", "_pcm"),
    orderFromCustomerStatusLimit("pcmparSprzedazOgraniczListeStatusuZamO", "_pcm"),
    paymentOnExternalReleaseDocument("pcmparSprzedazMoznaPlacicZaDokMagazynowe", "_pcm"),
    printRegisterNumberBDO("pcmparDrukFirmaNumerRejestrowyBDO", "_pcm"),
    registerNumberBDO("pcmparNumerRejestrowyBDO", "_pcm"),
    resourcesUrl("pcLoyaltyResourcesUrl", "PCLoyaltyService"),
    supportArticle("pcmparArtykuly", "_pcm"),
    supportCustomerAccount("supportCustomerAccount", "_pcm"),
    supportDiscountRule("RuleDiscount", "_pcm"),
    supportPCLPeriodicity("IsPCLPeriodicityRuleSupported", "PCLoyaltyService"),
    supportProductSerialNumbers("SupportProductSerialNumbers", "_pcm"),
    incompletedImportedGraphicsForRule("pcLoyaltyIncompletedImportedGraphicsForRule", "GLOBAL"),
    internalReturnDocumentOnPurchasePrice("InternalReturnDocumentOnPurchasePrice", "_pcm"),
    headOfficeMiniMarket("CentralaDlaMinimarketa", "_pcm"),
    findProductByLotNumberOnTheReceipt("SzukajTowaruPoNumerzePartiiNaParagonie", "_pcm"),
    /**
     * No two constants may share a head-office name when case is ignored; otherwise
     * ofHeadOfficeName always returns the first one declared and the other can never be found.
     */
    findProductByLotNumberOnTheOtherDocuments("SzukajTowaruPoNumerzePartiiNaInnychDokumentach", "_pcm");

    private final String headOfficeName;
    private final String scope;

    ProgramParameter(String headOfficeName, String scope) {
        this.headOfficeName = headOfficeName;
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    /** The parameter the head office names so (ignoring case), or null. */
    public static ProgramParameter ofHeadOfficeName(String name) {
        // A null name matches nothing, because equalsIgnoreCase(null) is false, so the method
        // returns null.
        for (ProgramParameter parameter : values()) {
            if (parameter.headOfficeName.equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return null;
    }

    /** The local name of the parameter the head office names so; a name it has not, as it is. */
    public static String toLocalKey(String name) {
        ProgramParameter parameter = ofHeadOfficeName(name);
        // For example, "PCMPARKOMPLETY" matches kompletyTowarow and returns "kompletyTowarow";
        // "other" returns "other"; null returns null.
        return parameter != null ? parameter.name() : name;
    }
}
