package unnamed;

/** The scale of the station ([Devices] Scale names its driver's class). */
public interface Scale {

    /** The weight on the scale, in kilograms. @throws SearchException when the scale gives none */
    CashbackAmount readWeight() throws SearchException;
}
