package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The payments of a receipt: each an amount of a payment form (table PaymentForm) in a currency
 * (table Currency, at its rate). What is paid over the total is the change, given in the default
 * currency.
 */
public class DocumentSource {

    private final Receipt receipt;
    private final List<Entry> entries = new ArrayList<>();
    private List<unnamed.Currency> currencies = null;

    DocumentSource(Receipt receipt) {
        this.receipt = receipt;
    }

    public List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * Adds a payment of the value in the currency.
     *
     * @throws SafeDocumentException when the payment would pay more than is left with a form that
     *         gives no change
     */
    public void add(Form form, Currency currency, CashbackAmount valueInCurrency) throws SafeDocumentException {
        Entry entry = new Entry(form, currency, valueInCurrency);
        checkChange(entry);
        entries.add(entry);
    }

    /**
     * @throws SafeDocumentException when the payment would pay more than is left with a form that
     *         gives no change
     */
    void checkChange(Entry entry) throws SafeDocumentException {
        if (!entry.getForm().isChangeAllowed() && entry.getValue().compareTo(getAmountLeft()) > 0) {
            throw new SafeDocumentException("Forma płatności " + entry.getForm().getName() + " nie wydaje reszty");
        }
    }

    public void clear() {
        entries.clear();
    }

    /** What the payments pay, in the default currency. */
    public CashbackAmount getPaid() {
        CashbackAmount paid = Amount.ZERO;
        for (Entry entry : entries) {
            paid = paid.add(entry.getValue());
        }
        return paid;
    }

    /** What is left to pay (negative when more is paid). */
    public CashbackAmount getAmountLeft() {
        return receipt.getTotal().subtract(getPaid());
    }

    /**
     * The change: what is paid over the total; of the lane's payments (its currencies), the change
     * its tender code set (worked at three decimals), in grosze, none for a form that gives no change.
     */
    public CashbackAmount getChange() {
        if (currencies != null) {
            CashbackAmount change = Amount.ZERO;
            for (unnamed.Currency currency : currencies) {
                change = change.add(currency.getChange());
            }
            return change.setScale(2);
        }
        CashbackAmount left = getAmountLeft();
        return left.isNegative() ? left.negate() : Amount.ZERO;
    }

    /** The payments by currency, as ReceiptDao stores them (CurrencyInfo). */
    RecordArray toCurrencyInfo() {
        Map<Currency, List<Entry>> byCurrency = new LinkedHashMap<>();
        for (Entry entry : entries) {
            byCurrency.computeIfAbsent(entry.currency, c -> new ArrayList<>()).add(entry);
        }
        PosCache cache = PosCacheFactory.getInstance();
        ArrayValue currencies = new ArrayValue(ColumnType.STRUCT);
        // the change is given once: in the currency of the first cash payment, else the first paid
        Currency changeCurrency = entries.isEmpty() ? null : entries.get(0).currency;
        for (Entry entry : entries) {
            if (entry.form.getKind() == PaymentKind.CASH) {
                changeCurrency = entry.currency;
                break;
            }
        }
        for (Map.Entry<Currency, List<Entry>> currency : byCurrency.entrySet()) {
            CashbackAmount total = Amount.ZERO;
            CashbackAmount totalInCurrency = Amount.ZERO;
            ArrayValue forms = new ArrayValue(ColumnType.STRUCT);
            for (Entry entry : currency.getValue()) {
                MutableDataRecord form = new MutableDataRecord();
                form.put("PaymentFormId", cache.fromInt(entry.form.id));
                form.put("Type", entry.form.type);
                MutableDataRecord payment = new MutableDataRecord();
                payment.put("PaymentForm", form);
                payment.put("Value", entry.getValue().toBigDecimal());
                payment.put("ValueInCurrency", entry.valueInCurrency.toBigDecimal());
                payment.put("Description", "");
                forms.add(payment);
                total = total.add(entry.getValue());
                totalInCurrency = totalInCurrency.add(entry.valueInCurrency);
            }
            CashbackAmount change = currency.getKey() == changeCurrency ? getChange() : Amount.ZERO;
            MutableDataRecord info = new MutableDataRecord();
            MutableDataRecord id = new MutableDataRecord();
            id.put("CurrencyId", cache.fromInt(currency.getKey().id));
            info.put("Currency", id);
            info.put("CurrencyRate", currency.getKey().rate.toBigDecimal());
            info.put("Total", total.toBigDecimal());
            info.put("TotalInCurrency", totalInCurrency.toBigDecimal());
            info.put("Change", change.toBigDecimal());
            info.put("ChangeInCurrency", change.divide(currency.getKey().rate, 2).toBigDecimal());
            info.put("PaymentForms", forms);
            currencies.add(info);
        }
        return currencies;
    }

    // --- the payments as the remote peer's receipt makes them: each currency with a payment of each form ---

    public int getCurrencyCount() {
        return currencies().size();
    }

    public unnamed.Currency getCurrency(int index) {
        return currencies().get(index);
    }

    private List<unnamed.Currency> currencies() {
        if (currencies == null) {
            DbSession session = MainApplication.getDatabase().getSession();
            List<Form> forms = loadForms(session);
            currencies = new ArrayList<>();
            for (Currency currency : loadCurrencies(session)) {
                List<Entry> slots = new ArrayList<>();
                for (Form form : forms) {
                    slots.add(new Entry(this, form, currency));
                }
                currencies.add(new unnamed.Currency(currency, slots));
            }
        }
        return currencies;
    }

    /** Drops the payments of no value. */
    public void recalculate() {
        entries.removeIf(entry -> entry.getAmount().isZero());
    }

    /** The active payment forms. */
    public static List<Form> loadForms(DbSession session) throws DbException {
        List<Form> forms = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(session, "SELECT * FROM PaymentForm WHERE isActive = 1 ORDER BY PaymentFormId",
                DbUtil.newParams(), null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                Integer change = row.getInteger("isChangeAllowed");
                forms.add(new Form(row.getInt("PaymentFormId"), row.getString("Name"),
                        row.getInteger("Type") == null ? 0 : row.getInteger("Type"), change != null && change != 0,
                        row.getString("CardPaymentService")));
            }
        } finally {
            rows.close();
        }
        return forms;
    }

    /** The active currencies, the default one first. */
    public static List<Currency> loadCurrencies(DbSession session) throws DbException {
        List<Currency> currencies = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(session, "SELECT * FROM Currency WHERE isActive = 1"
                + " ORDER BY COALESCE(isDefault, 0) DESC, CurrencyId", DbUtil.newParams(), null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                Integer isDefault = row.getInteger("isDefault");
                currencies.add(new Currency(row.getInt("CurrencyId"), row.getString("Code"),
                        Amount.of(row.getDecimal("Rate") == null ? java.math.BigDecimal.ONE : row.getDecimal("Rate")),
                        isDefault != null && isDefault != 0));
            }
        } finally {
            rows.close();
        }
        return currencies;
    }

    /** A payment: its form, currency and the value in the currency. */
    public static final class Entry implements Payment {

        private final Form form;
        private final Currency currency;
        private CashbackAmount valueInCurrency;
        private DocumentSource owner = null;
        private boolean confirmed = false;

        /** A payment of the form the receipt's currency may take (unnamed.Currency): none yet. */
        Entry(DocumentSource owner, Form form, Currency currency) {
            this(form, currency, Amount.ZERO);
            this.owner = owner;
        }

        Entry(Form form, Currency currency, CashbackAmount valueInCurrency) {
            this.form = form;
            this.currency = currency;
            this.valueInCurrency = valueInCurrency.setScale(2);
        }

        @Override
        public Form getForm() {
            return form;
        }

        public Currency getCurrency() {
            return currency;
        }

        /** The value in the default currency, at the currency's rate. */
        public CashbackAmount getValue() {
            return valueInCurrency.multiply(currency.rate).setScale(2);
        }

        @Override
        public CashbackAmount getAmount() {
            return valueInCurrency;
        }

        @Override
        public PaymentForm getType() {
            return form;
        }

        @Override
        public void setAmount(CashbackAmount amount) {
            valueInCurrency = amount.setScale(2);
        }

        /** The payment counts once its currency is applied. */
        @Override
        public void confirm() {
            confirmed = true;
        }

        void apply() {
            if (confirmed && !owner.entries.contains(this)) {
                owner.entries.add(this);
            }
        }
    }

    /** A payment form: Type 0 cash, 1 card, 2 credit, 3 transfer, 4 coupon, other codes other. */
    public static final class Form implements PaymentForm {

        private static final PaymentKind[] KINDS = {PaymentKind.CASH, PaymentKind.CARD, PaymentKind.CREDIT,
            PaymentKind.MONEY_TRANSFER, PaymentKind.COUPON};

        private final int id;
        private final String name;
        private final int type;
        private final boolean changeAllowed;
        private final String serviceName;

        Form(int id, String name, int type, boolean changeAllowed, String serviceName) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.changeAllowed = changeAllowed;
            this.serviceName = serviceName == null ? "" : serviceName;
        }

        public RecordId getId() {
            return new RecordId(id);
        }

        @Override
        public PaymentKind getKind() {
            return type >= 0 && type < KINDS.length ? KINDS[type] : PaymentKind.OTHER;
        }

        @Override
        public String getName() {
            return name;
        }

        public boolean isChangeAllowed() {
            return changeAllowed;
        }

        /** The card payment service of a card form (PaymentForm.CardPaymentService). */
        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A currency at its rate to the default currency. */
    public static final class Currency {

        private final int id;
        private final String code;
        private final CashbackAmount rate;
        private final boolean isDefault;

        Currency(int id, String code, CashbackAmount rate) {
            this(id, code, rate, false);
        }

        Currency(int id, String code, CashbackAmount rate, boolean isDefault) {
            this.id = id;
            this.code = code;
            this.rate = rate;
            this.isDefault = isDefault;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public RecordId getId() {
            return new RecordId(id);
        }

        public String getCode() {
            return code;
        }

        public CashbackAmount getRate() {
            return rate;
        }

        @Override
        public String toString() {
            return code;
        }
    }
}
