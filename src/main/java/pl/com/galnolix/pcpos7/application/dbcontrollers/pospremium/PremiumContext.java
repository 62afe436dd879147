package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

/**
 * The synchronisation run the exchanges of the entities belong to.
 */
class PremiumContext {
}
