/*
 * Exposes a PageRef through the TextInfo interface, forwarding each of its seven text getters to
 * the same-named PageRef method with no conversion or fallback. Unlike the other locators here, it
 * catches no exception, so any failure inside PageRef reaches the caller.
 */
package unnamed;

public class TextLocator implements TextInfo {

    final Context mContext;
    PageRef pageRef;

    /**
     * Package-private, so instances can only be created by code inside the unnamed package.
     */
    TextLocator(Context context, PageRef pageRef) {
        mContext = context;
        this.pageRef = pageRef;
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getPrimary() {
        return pageRef.getPrimary();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getSecondary() {
        return pageRef.getSecondary();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getTertiary() {
        return pageRef.getTertiary();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getAlias() {
        return pageRef.getAlias();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getKind() {
        return pageRef.getKind();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getSource() {
        return pageRef.getSource();
    }

    // unnamed.TextInfo
    @Override // unnamed.TextInfo
    public String getDetail() {
        return pageRef.getDetail();
    }

}
