/*
 * Builds ICardPaymentService instances backed by CardPaymentService. Both factory methods pass on
 * the same serial port, settings, logger and certificate flag. They differ only in the ServiceMode
 * they give: eService or pep.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.serialport.ISerialPort;

public class CardPaymentFactory {

    public static ICardPaymentService createEService(ISerialPort serialPort, SettingsSection config,
                                                     AppLogger logger, boolean verifyCertificates) {
        return new CardPaymentService(serialPort, config, logger, ServiceMode.eService, verifyCertificates);
    }

    public static ICardPaymentService createPepService(ISerialPort serialPort, SettingsSection config,
                                                       AppLogger logger, boolean verifyCertificates) {
        return new CardPaymentService(serialPort, config, logger, ServiceMode.pep, verifyCertificates);
    }
}
