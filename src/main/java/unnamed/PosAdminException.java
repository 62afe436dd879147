/*
 * Checked exception that carries only a message string, with no cause.
 */
package unnamed;

public class PosAdminException extends Exception
{
    public PosAdminException(String string)
    {
        super(string);
    }
}
