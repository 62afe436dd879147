/*
 * Mutable holder with public fields and no behaviour. The strings start empty rather than null,
 * cardExpiry starts null, and the three mandatory flags start false.
 */
package unnamed;

/**
 * The data of a fleet card: the vehicle, the driver, the fleet's customer and the limits set for
 * the card.
 */
public class FleetCardInfo {

    public String carLicensePlateNo = "";
    public ChangeSet cardExpiry;
    public String customerName = "";
    public String customerCode = "";
    public String restrictionLevel1 = "";
    public String carDriverName = "";
    public String customerCity = "";
    public String customerCountryCode = "";
    public String customerEmail = "";
    public String fleetName = "";
    public String customerNameShort = "";
    public String customerNip = "";
    public String customerPhoneNo = "";
    public String customerPostalCode = "";
    public String customerStreet = "";
    /**
     * Declared as CashbackAmount and starts as Amount.ZERO until it is set.
     */
    public CashbackAmount limit = Amount.ZERO;
    public boolean mandatoryCarCounterValue;
    public boolean mandatoryCarDriverName;
    public boolean mandatoryCarRegNo;
}
