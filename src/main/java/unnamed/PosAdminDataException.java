/*
 * Checked exception that carries only a message string, with no cause.
 */
package unnamed;

public class PosAdminDataException extends Exception
{
    public PosAdminDataException(String string)
    {
        super(string);
    }
}
