/*
 * A single licence object that answers every feature query with false and reports itself as the
 * demo licence. As a result, MainApplication.isLicensed and the checks built on it are always
 * false.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.DatabaseMode;

/**
 * The program's licence. No licence key is made, so the program runs with the demo licence,
 * which has no features: nothing in the settings, the date or the arguments turns one on.
 */
public final class License {

    /** The demo licence. */
    static final License DEMO = new License();

    private License() {
    }

    /** The demo licence has no features. */
    public boolean hasFeature(DatabaseMode feature) {
        return false;
    }

    public boolean isDemo() {
        return true;
    }
}
