package unnamed;

import java.util.List;
import java.util.Random;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;

/**
 * Funkcje do generowania i obslugi pakietow.
 */
public class PacketUtils {
    /**
     * Zamiana listy bajtow na tablice bajtow.
     *
     * @param target
     *            lista bajtow
     * @return tablica bajtow
     */
    public static byte[] toBytes(List<Byte> target) {
        byte[] output = new byte[target.size()];
        for (int i = 0; i < output.length; i++) {
            output[i] = target.get(i);
        }
        return output;
    }

    /**
     * Losuje token (hex, dlugosc 6).
     *
     * @return string wygenerowanego tokena
     */
    public static String generateToken() {
        String token = "";
        Random rnd = new Random();
        token += Integer.toHexString(rnd.nextInt(256));
        token += Integer.toHexString(rnd.nextInt(256));
        token += Integer.toHexString(rnd.nextInt(256));
        return ByteUtils.padLeft(token, 6, '0').toUpperCase();
    }

    /**
     * Obsluga paczki danych i wyliczenie sumy kontrolnej (czyli xor wszystkich
     * bajtow).
     *
     * @param tab
     *            dane wejsciowe
     * @return suma kontrolna
     */
    public static byte checksum(byte[] tab) {
        byte suma = 0;
        for (int ix = 0; ix < tab.length; ix++) {
            suma ^= tab[ix];
        }
        return suma;
    }

    /**
     * Formatuje zapis transmisji terminal-komputer do logu.
     *
     * @param data
     *            odwzorowanie pakietu
     * @param incoming
     *            czy przychodzacy (true) czy wychodzacy
     * @return opis do logu
     */
    public static String formatLog(List<Byte> data, boolean incoming) {
        return formatLog(PacketUtils.toBytes(data), incoming);
    }

    /**
     * Formatuje zapis transmisji terminal-komputer do logu.
     *
     * @param data
     *            odwzorowanie pakietu
     * @param incoming
     *            czy przychodzacy (true) czy wychodzacy
     * @return opis do logu
     */
    public static String formatLog(byte data, boolean incoming) {
        return formatLog(new byte[] {data}, incoming);
    }

    /**
     * Formatuje zapis transmisji terminal-komputer do logu.
     *
     * @param data
     *            odwzorowanie pakietu
     * @param incoming
     *            czy przychodzacy (true) czy wychodzacy
     * @return opis do logu
     */
    public static String formatLog(byte[] data, boolean incoming) {
        String target = new String(data)
            .replaceAll("\u0002", "[STX]")
            .replaceAll("\u0003", "[ETX]")
            .replaceAll("\u0006", "[ACK]")
            .replaceAll("\r", "[CR]")
            .replaceAll("\n", "[LF]")
            .replaceAll("\u0015", "[NAK]")
            .replaceAll("\u001b", "[ESC]")
            .replaceAll("\u001c", "[FS]")
            .replaceAll("\u001f", "[US]");
        target = (incoming ? " <- " : " -> ") + target;
        return new String(target);
    }

    /**
     * Zamienia kwote na tekst; dla null zwraca pusty tekst.
     *
     * @param pole
     *            kwota
     * @return kwota jako tekst
     */
    public static String fieldToString(CashbackAmount pole) {
        String wyn = "";
        if (pole != null) {
            wyn = pole.format("0.00");
        }
        return wyn;
    }

    /**
     * Zamienia tekst na kwote; dla null zwraca zero.
     *
     * @param pole
     *            kwota jako tekst
     * @return kwota z dwoma miejscami po przecinku
     */
    public static CashbackAmount stringToField(String pole) {
                CashbackAmount wyn = Amount.ZERO;
                if (pole != null) {
                    wyn = Amount.parse(pole).setScale(2);
                }
        return wyn;
    }

    /**
     * Czy zgadza sie wynik i token.
     *
     * @param fro
     *            odebrana zawartosc pakietu
     */
    public static void verifyResponse(PacketA1 fro, String token) throws ProtocolException {
        if (!token.equals(ByteUtils.padLeft(fro.getToken(), 6, '0').toUpperCase())) {
            throw new ProtocolException("Terminal przysłał zły token zakończenia transakcji");
        }
        if (!fro.getResult().equals("0")) {
            if (fro.getMessage().length() > 0) {
                throw new ProtocolException(fro.getMessage());
            } else {
                throw new ProtocolException("Terminal odrzucił operację [" + fro.getResult() + "]");
            }
        }
    }

    /**
     * Pyta operatora o kwote CashBack przy sprzedazy.
     *
     * @param listener
     *            obsluga zdarzen
     * @param editor
     *            karta
     * @param isCashback
     *            czy CashBack dozwolony
     * @return CashBack lub null
     */
    public static CashbackAmount askCashBack(ICardPaymentVisualEditorListener listener,
        ICardPaymentEditor editor, boolean isCashback) {
        CashbackAmount result= null;
        if (isCashback &&
            editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale &&
            !editor.getManualSale() &&
            listener.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?")) {
            IVEExtInfo extInfo = null;
            do {
                extInfo = listener.getExtInfo(
                    ICardPaymentVisualEditorListener.EVEDialogType.OkCancel,
                    "Płatność kartą",
                    "Podaj kwotę wypłaty CashBack",                    
                    ICardPaymentVisualEditorListener.EVEInputMode.Amount,
                    7,
                    30,
                    ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                    null);
            } while (extInfo != null &&
                extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok &&
                extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel &&
                extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes);
            if (extInfo != null &&
                ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) ||
                    (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                result = Amount.parse(extInfo.getResultText());
            }
        }
        return result;
    }
    

    /**
     * Obsluga komunikatu do wyswietlenia.
     *
     * @param caller
     *            obsluga zdarzen
     * @param request
     *            komunikat
     * @return odpowiedz do wyslania (wynik)
     */
    public static Packet handleMessage(ICardPaymentVisualEditorListener caller, MessageRequest request) {
        caller.setMessage(request.getMessage());
        ResultResponse response = new ResultResponse(request.getToken());
        response.setResultCode("0");
        return response;
    }

    /**
     * Obsluga zapytania z menu.
     *
     * @param caller
     *            obsluga zdarzen
     * @param menu
     *            komunikat
     * @return odpowiedz do wyslania (wybrana opcja)
     */
    public static Packet handleMenu(ICardPaymentVisualEditorListener caller, MenuRequest menu) {
        String title = menu.getTitle();
        int timeout = ByteUtils.parseIntOrDefault(menu.getTimeout(), 0);
        ICardPaymentVisualEditorListener.IVEExtInfo extInfo = caller.getExtInfo(
            ICardPaymentVisualEditorListener.EVEDialogType.Menu,
            title,
            menu.getOptions() + ";" + menu.getExtraOptions(),
            ICardPaymentVisualEditorListener.EVEInputMode.AlphaNum,
            100,
            timeout,
            ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
        ResultResponse response = new ResultResponse(menu.getToken());
        if (extInfo.getDialogResult() ==
            ICardPaymentVisualEditorListener.EVEDialogResult.Cancel) {
            response.setResultCode("1"); // anulowal
        } else {
            response.setResultCode("0"); // ok
            if (menu.getOptions().equals(extInfo.getResultText())) {
                response.setData("1"); // pierwsza
            } else {
                response.setData("2"); // druga
            }
        }
        return response;
    }

    /**
     * Obsluga zapytania o wprowadzenie danych.
     *
     * @param caller
     *            obsluga zdarzen
     * @param request
     *            komunikat
     * @return odpowiedz do wyslania (tekst)
     */
    public static Packet handleInput(ICardPaymentVisualEditorListener caller, InputRequest request) {
        IVEExtInfo extInfo;
        String title = request.getTitle();
        int timeout = ByteUtils.parseIntOrDefault(request.getTimeout(), 0);
        ICardPaymentVisualEditorListener.EVEDialogType dialect = ICardPaymentVisualEditorListener.EVEDialogType.OkCancel;
        ICardPaymentVisualEditorListener.EVEInputMode inputMode;
        if (request.getInputType().equals("N")) {
            inputMode = ICardPaymentVisualEditorListener.EVEInputMode.Num;
        } else {
            inputMode = ICardPaymentVisualEditorListener.EVEInputMode.AlphaNum;
        }
        String opis = request.getPrompt();
        int maxLength = ByteUtils.parseIntOrDefault(request.getMaxLength(), 100);
        String komunikat = null;
        do {
            extInfo = caller.getExtInfo(dialect, title, opis, inputMode, maxLength, timeout,
                ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                komunikat);
        } while (extInfo.getDialogResult() ==
            ICardPaymentVisualEditorListener.EVEDialogResult.Reverse);
        ResultResponse wynik = new ResultResponse(request.getToken());
        if (extInfo.getDialogResult() ==
            ICardPaymentVisualEditorListener.EVEDialogResult.Ok ||
            extInfo.getDialogResult() ==
            ICardPaymentVisualEditorListener.EVEDialogResult.Yes) {
            wynik.setResultCode("0"); // ok
            if (inputMode == ICardPaymentVisualEditorListener.EVEInputMode.Num) {
                wynik.setData(extInfo.getResultText() + "00");
            } else {
                wynik.setData(extInfo.getResultText()); // wpisano
            }  
        } else {
            wynik.setResultCode("1"); // anulowal
        }
        return wynik;
    }
}
