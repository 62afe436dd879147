/*
 * Maps PC/SC result codes from the pinpad's library to Polish messages for display.
 */
package pl.com.galnolix.pinpad.acr83;

/**
 * The texts of the PC/SC result codes of the pinpad's library.
 */
final class ACSModule {

    private ACSModule() {
    }

    /**
     * Hex literals above 0x7FFFFFFF are negative ints in Java, so they match the signed codes the
     * library returns.
     */
    static String GetScardErrMsg(int code) {
        switch (code) {
            case 0:
                return "Operacja wykonana.";
            case 0x80100002:
                return "Operacja anulowana.";
            case 0x80100009:
                return "Nieznany czytnik.";
            case 0x8010000A:
                return "Przekroczony czas oczekiwania.";
            case 0x8010000B:
                return "Czytnik używany przez inny program.";
            case 0x8010001D:
                return "Usługa kart inteligentnych nie działa.";
            case 0x8010002E:
                return "Brak czytników.";
            default:
                // An unknown code prints as its eight-digit two's-complement hex, so -1 gives
                // 0xFFFFFFFF.
                return "Błąd czytnika 0x" + Integer.toHexString(code).toUpperCase();
        }
    }
}
