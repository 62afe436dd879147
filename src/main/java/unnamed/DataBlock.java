/*
 * Holds a titled byte payload with version, flags, description, signature and key in public
 * mutable fields; the strings and arrays start empty rather than null.
 */
package unnamed;

public class DataBlock
{

  public String  sTitle       = "";
  public int     nVersion     = 0;
  public int     nFlags       = 0;
  public byte[]  byData       = new byte[] {};
  public String  sDescription = "";
  public byte[]  bySignature  = new byte[] {};
  public String  sKey         = "";
} //class DataBlock
