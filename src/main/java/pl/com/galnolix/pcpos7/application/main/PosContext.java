package pl.com.galnolix.pcpos7.application.main;

/** The station as a module that drives it without the screen sees it: its cashier's login. */
public interface PosContext {

    /** Logs in the cashier the module was given. */
    void login() throws Exception;
}
