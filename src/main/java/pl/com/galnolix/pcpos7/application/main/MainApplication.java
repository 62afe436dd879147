package pl.com.galnolix.pcpos7.application.main;

import java.util.Properties;

/**
 * The application's static facade: its settings, services and devices.
 */
public class MainApplication {

    /**
     * Whether changes of documents leave the stock levels alone (system property
     * pcpos.stockUpdateDisabled, e.g. when the head office keeps the stock).
     */
    public static boolean isStockUpdateDisabled() {
        return Boolean.getBoolean("pcpos.stockUpdateDisabled");
    }

    /**
     * Whether a saved formula prices the product it makes at the value of its ingredients (system
     * property pcpos.formulaAutoPurchasePrice).
     */
    public static boolean isFormulaAutoPurchasePrice() {
        return Boolean.getBoolean("pcpos.formulaAutoPurchasePrice");
    }

    /**
     * Whether saving a document also records it in the history of document states (system
     * property pcpos.collectHistory).
     */
    public static boolean isCollectHistory() {
        return Boolean.getBoolean("pcpos.collectHistory");
    }

    /**
     * Extra JDBC properties of the connections to the premium database: a login timeout, so that
     * the background refresh, which reconnects in its cycle, does not hang on an unreachable
     * server.
     */
    public static Properties getDbOptions() {
        Properties options = new Properties();
        options.setProperty("loginTimeout", "5");
        return options;
    }
}
