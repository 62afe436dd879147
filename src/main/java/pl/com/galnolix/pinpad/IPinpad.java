/*
 * Describes a pinpad through the result of a card verification. A nested interface exposes the
 * outcome code and message, the card's number, expiry and tracks, and, for fleet cards, the
 * customer, car, limit and which car details must be entered.
 */
package pl.com.galnolix.pinpad;

import unnamed.CashbackAmount;
import unnamed.ChangeSet;

/**
 * The customer's pinpad, and what it reports of a card it verified.
 */
public interface IPinpad {

    /** A card verified on the pinpad: the outcome, the card, and the fleet data of a fleet card. */
    interface IPinpadVerifyInfo {

        /** The outcome of a verification. */
        enum EPinpadResult {
            /**
             * getResultCode returns one of these outcomes, and getResultMessage carries the text
             * that goes with it.
             */
            OK, CANCELLED, TIMEOUT, ERROR
        }

        EPinpadResult getResultCode();

        String getResultMessage();

        int getCarCounterValue();

        String getCarLicensePlateNo();

        ChangeSet getCardExpiry();

        String getCardPAN();

        String getCustomerName();

        String getLocation();

        String getCustomerCode();

        String getRestrictionLevel1();

        String getCarDriverName();

        String getCustomerCity();

        String getCustomerCountryCode();

        String getCustomerEmail();

        String getFleetName();

        String getCustomerNameShort();

        String getCustomerNip();

        String getCustomerPhoneNo();

        String getCustomerPostalCode();

        String getCustomerStreet();

        CashbackAmount getLimit();

        /**
         * These three flags say whether the car counter, the driver name and the registration
         * number are required for the card.
         */
        boolean isMandatoryCarCounterValue();

        boolean isMandatoryCarDriverName();

        boolean isMandatoryCarRegNo();

        String getRestrictionLevel2();

        String getTrack1();

        String getTrack2();
    }
}
