/*
 * Named dialog button choices: yes/no, cancel, OK and details.
 */
package unnamed;

public enum DialogOptions
{
    YESNO, CANCEL, OK, DETAILS;
}
