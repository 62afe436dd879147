/*
 * Sets out how a receipt gets a CardResult from a loyalty system. The result can be a default one
 * with no card, one from a typed or scanned number, one from a pinpad read, or one from a
 * customer. newSessionButtonPriority is passed through to each system. Every system also reports
 * its display name and its settings code.
 */
package unnamed;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;

/**
 * A loyalty or customer-card system as a receipt asks it: the result of a receipt without a card,
 * of a card number (typed, scanned or read on the pinpad) and of a customer; its name and the
 * code it is listed under in the settings ([Application] LoyaltyService), whose parameters are
 * the settings section of that code and "Service".
 */
public interface LoyaltyService {

    CardResult createDefaultSession();

    CardResult startSessionByNumber(String pan, boolean newSessionButtonPriority);

    CardResult startSessionByPinpad(IPinpadVerifyInfo cardInfo, boolean newSessionButtonPriority);

    CardResult startSessionFromRequest(Customer request);

    String getSystemName();

    String getSystemCode();
}
