package unnamed;

import pl.com.galnolix.pcpos7.application.main.InputMode;

/**
 * The amount entry of a card payment with cashback; getResult is the amount entered.
 */
public class AmountDialog implements ContentView {

    public static AmountDialog create(MainAppFrame frame, String title, String text, CashbackAmount maximum,
            Object initial, int priceType, int operatorId, boolean includeCashback, boolean option1,
            boolean option2, boolean option3, InputMode mode, boolean option4, boolean option5) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getResult() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
