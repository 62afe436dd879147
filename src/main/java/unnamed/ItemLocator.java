/*
 * Adapts an Engine to ItemInfo. Page, range and index queries pass straight through to the engine,
 * while the title lookup absorbs any failure.
 */
package unnamed;

public class ItemLocator implements ItemInfo {

    final Context mContext;

    public Engine engine;

    public ItemLocator(Context context, Engine engine) {
        mContext = context;
        this.engine = engine;
    }

    @Override // unnamed.ItemInfo
    public String getTitle() {
        // Any exception from the engine or the title entry, such as a null entry, yields an empty
        // string instead.
        try {
            return engine.getTitleEntry().getName();
        } catch (Exception e) {
            return new String();
        }
    }

    @Override // unnamed.ItemInfo
    public CashbackAmount getRootPage() {
        return engine.getRootPage();
    }

    @Override // unnamed.ItemInfo
    public CashbackAmount getSideRange() {
        return engine.getSideRange();
    }

    @Override // unnamed.ItemInfo
    public CashbackAmount getIndex() {
        return engine.getCount();
    }
}
