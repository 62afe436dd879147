/*
 * Supplies the invoice form's customer search, with search settings built from a localized title
 * and fixed arguments. It opens a CustomerSearchDialog made with the form's button factory and
 * with the record id given at construction, then reads the dialog's result after showDialog
 * returns.
 */
package unnamed;

class CustomerSearchProvider implements SearchProvider
{

    private RecordId recordId = null;
    final AbstractInvoice form;

    CustomerSearchProvider(AbstractInvoice form, RecordId gid)
    {
        super();
        this.form = form;
        this.recordId = gid;
    }

    @Override
    public SearchSettings getSearchSettings()
    {
        // Settings are created anew on every call, so nothing is cached between searches.
        return Session.searchSettings().create(Messages2.getBundle().getString("TVEInvoice.Wyszukiwanie_klienta_po_nrrej"), 100,
                true, false, false, true);
    }

    @Override
    public SearchResult openSearch(SearchOwner owner, SearchColumn columnDefs[], String initialSearchText,
                                       boolean buttonBarEnabled)
    {
        CustomerSearchDialog dlg = new CustomerSearchDialog(owner, form.buttonFactory, columnDefs, initialSearchText,
                recordId, buttonBarEnabled);
        form.buttonFactory.showDialog(dlg, true);
        return dlg.getResult();
    }
}
