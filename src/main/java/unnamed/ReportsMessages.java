/*
 * Lazily created singleton of the report message bundle. It returns its fixed bundle base name to
 * ResourceBundleBase.
 */
package unnamed;

public class ReportsMessages extends ResourceBundleBase
{
    private static ReportsMessages instance = null;
    
    private ReportsMessages()
    {
    }
    
    public static ReportsMessages getInstance()
    {
        if (instance == null)
        {
            instance = new ReportsMessages();
        }
        // Runs on every call, not only on first creation.
        instance.createBundle();
        return instance;
    }
    
    @Override
    public String getBundleNameJar()
    {
        return "pl.com.galnolix.pcpos7.application.ui.posadminreports.messages";
    }
    
}
