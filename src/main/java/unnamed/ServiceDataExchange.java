package unnamed;

/**
 * The service data exchange.
 */
public class ServiceDataExchange {

    private final MainAppFrame frame;

    public ServiceDataExchange(MainAppFrame frame) {
        this.frame = frame;
    }

    public boolean prepare() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord getData() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
