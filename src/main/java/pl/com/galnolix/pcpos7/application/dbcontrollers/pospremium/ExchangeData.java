/*
 * An immutable holder of the four values an exchange passes to the synchronisation run, all set
 * once in the constructor.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

/**
 * What an exchange hands to the synchronisation run: the run, the role of the exchange in it, the
 * key its data is stored under, and how a record becomes a sync marker.
 */
class ExchangeData {

    final PremiumContext context;
    final int pluginRole;
    final String dataKey;
    final RecordFactory recordFactory;

    ExchangeData(PremiumContext context, int pluginRole, String dataKey, RecordFactory recordFactory) {
        this.context = context;
        this.pluginRole = pluginRole;
        this.dataKey = dataKey;
        this.recordFactory = recordFactory;
    }
}
