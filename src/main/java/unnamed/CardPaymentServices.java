/*
 * Reads the list [CardPayment] Services at startup and registers one card service for each known
 * name, each built from its own settings section. One name gets a listening ServerSocket and
 * receives the program's printer, receipt store, logger and display. The names of the eService and
 * pep modes get a serial-port service from CardPaymentFactory. An unknown name or an IOException
 * is logged, and only that service is skipped.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.serialport.SerialPortDevice;

/**
 * Registers at the start the card services that [CardPayment] Services names, each set up from
 * the section of the settings file named as the service: Elavon2, the LAN terminal.
 */
public final class CardPaymentServices {

    /**
     * Holds only a static method and is never instantiated.
     */
    private CardPaymentServices() {
    }

    public static void registerConfigured(SettingsFile settings, MainApplication.CardPayments registry) {
        // Names are processed in list order, and each one gets a fresh SettingsSection under its
        // own name.
        for (String name : settings.getList("CardPayment", "Services")) {
            SettingsSection config = new SettingsSection(settings, name);
            try {
                // The names are compared exactly, case included.
                if (name.equals("Elavon2")) {
                    // the terminal calls back on this socket (the POS side of its port 5190)
                    ServerSocket callback = new ServerSocket(config.getInt("EL2_ServerPort", 5190));
                    // The socket has to be open before the service is built, so a port already in
                    // use throws IOException and that service is not registered.
                    registry.register(new ElavonCardPaymentService(config, MainApplication.getCardPaymentPrinter(),
                            MainApplication.getCardReceipts(), MainApplication.getLogger(),
                            MainApplication.getCardPaymentDisplay(), config.getString("EL2_DataPath", "./data"),
                            callback, config.getString("EL2_ReportFile", "./data/elavon-report.xml"),
                            config.getBoolean("EL2_Debug", false)));
                } else if (name.equals(ServiceMode.eService.name())) {
                    registry.register(CardPaymentFactory.createEService(new SerialPortDevice(), config,
                            MainApplication.getLogger(), config.getBoolean("VerifyCertificates", true)));
                } else if (name.equals(ServiceMode.pep.name())) {
                    registry.register(CardPaymentFactory.createPepService(new SerialPortDevice(), config,
                            MainApplication.getLogger(), config.getBoolean("VerifyCertificates", true)));
                } else {
                    // An unrecognized name is logged as a warning and no service is registered for
                    // it.
                    MainApplication.getLogger().log(Level.WARNING, "Nieznana usługa płatności kartą: " + name);
                }
            } catch (IOException e) {
                // Only this service fails; the loop goes on with the next name.
                MainApplication.getLogger().log(Level.SEVERE, "Usługa płatności kartą " + name + ": " + e.getMessage(), e);
            }
        }
    }
}
