/*
 * Carries the session information handed to the models the program makes.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.SessionInfo;

/**
 * What the running program hands to the models it makes: the session information.
 */
public class AppRuntime {

    private final SessionInfo sessionInfo;

    public AppRuntime(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
