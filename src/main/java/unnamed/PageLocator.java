/*
 * Adapts an Engine to PageInfo, working out each value on demand from engine reads with no
 * caching, so results follow the engine's current state. Range getters scale an engine quantity by
 * the root page. Text getters that walk entry chains fall back to an empty string on any
 * exception, and four decorations are constant empty strings.
 */
package unnamed;

public class PageLocator implements PageInfo {

    final Context mContext;

    Engine engine;

    public PageLocator(Context context, Engine engine) {
        mContext = context;
        this.engine = engine;
    }

    @Override // unnamed.PageInfo
    public String getTitle() {
        // Any exception, including a null title entry, returns an empty string rather than failing
        // the caller.
        try {
            return engine.getTitleEntry().getName();
        } catch (Exception e) {
            return new String();
        }
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getRootPage() {
        return engine.getRootPage();
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getLeadingRange() {
        // Leading, trailing, center and end ranges all pass the root page and 2 to divide;
        // keep these calls matching.
        return engine.getCount().divide(engine.getRootPage(), 2);
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getTrailingRange() {
        // Same scaling as the leading range, applied to the trailing value instead of the count.
        return engine.getTrailing().divide(engine.getRootPage(), 2);
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getCenterRange() {
        return engine.getIndex().divide(engine.getRootPage(), 2);
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getEndRange() {
        return engine.getEnd().divide(engine.getRootPage(), 2);
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getDiffRange() {
        // Unlike the four range getters, this is not scaled by the root page; it is the raw
        // trailing value minus the count.
        return engine.getTrailing().subtract(engine.getCount());
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getIndex() {
        return engine.getIndex();
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getCount() {
        return engine.getCount();
    }

    @Override // unnamed.PageInfo
    public String getSubtitle() {
        try {
            return engine.getSubtitleEntry().getValue();
        } catch (Exception e) {
            return new String();
        }
    }

    @Override // unnamed.PageInfo
    public CashbackAmount getAudit() {
        return engine.getAudit();
    }

    @Override // unnamed.PageInfo
    public String getLabel() {
        return engine.getLabel();
    }

    /**
     * Constant and never read from the engine; the same holds for the suffix, header and footer.
     */
    @Override // unnamed.PageInfo
    public String getPrefix() {
        return "";
    }

    @Override // unnamed.PageInfo
    public String getSuffix() {
        return "";
    }

    @Override // unnamed.PageInfo
    public String getHeader() {
        return "";
    }

    @Override // unnamed.PageInfo
    public String getFooter() {
        return "";
    }

    @Override // unnamed.PageInfo
    public String getDescription() {
        return engine.getDescription();
    }

    @Override // unnamed.PageInfo
    public String getSubtitleText() {
        // Walks from the title entry to its parent; a missing entry or parent, or any other
        // exception, gives an empty string.
        try {
            return engine.getTitleEntry().getParent().getValue();
        } catch (Exception e) {
            return new String();
        }
    }
}
