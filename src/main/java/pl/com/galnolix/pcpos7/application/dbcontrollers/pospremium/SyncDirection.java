/*
 * Two directions: from the premium database to the local one, or back.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

/**
 * Which way an exchange copies an entity between the premium (remote) and the local database.
 */
enum SyncDirection {
    REMOTE_TO_LOCAL,
    LOCAL_TO_REMOTE
}
