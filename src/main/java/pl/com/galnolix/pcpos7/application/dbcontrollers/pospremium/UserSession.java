/*
 * Keeps the id of the logged-in user in one static field shared by the whole program.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.DocumentId;

/**
 * The user logged in at the point of sale, recorded as the operator of the documents saved here.
 */
public final class UserSession {

    /**
     * volatile, so a value set at login or logout is seen at once by readers on other threads.
     */
    private static volatile DocumentId currentUserId;

    private UserSession() {
    }

    /** The logged-in user's id; null when nobody is logged in. */
    public static DocumentId getCurrentUserId() {
        return currentUserId;
    }

    /** Called at login with the user's id and at logout with null. */
    public static void setCurrentUserId(DocumentId userId) {
        currentUserId = userId;
    }
}
