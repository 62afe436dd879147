package unnamed;

/**
 * The configuration of the columns of the document lists.
 */
public class ColumnConfigDialog implements ContentView {

    public ColumnConfigDialog(MainAppFrame frame, ColumnTableModel model, boolean option1, boolean option2,
            Object extra1, Object extra2, Object extra3, ColumnCollector collector, Object extra4,
            ColumnResources resources, CountryList countries, ContractorList contractors,
            PaymentMethodList paymentMethods, CardList cards, BankList banks, boolean option3) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
