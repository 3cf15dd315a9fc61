/*
 * Holds one account's connection settings and credentials in mutable public fields, with a check
 * on bit 0 of flags and a reset that clears the secrets.
 */
package app.core;

public class AccountInfo {
   public int id = 0;
   public String name = "";
   public String address = "";
   public int port = 0;
   public int state = 0;
   public int retries = 0;
   public String user = "";
   public int token = 0;
   public String password = null;
   byte[] key = null;
   public int flags = 0;
   public int timeout = 0;
   public String label = "";
   public String tokenSecret = null;

   public AccountInfo() {
   }

   /**
    * True only when bit 0 (value 1) of flags is set; other bits are ignored.
    */
   public final boolean isOptionSet() {
      return (this.flags & 1) != 0;
   }

   /**
    * Clears token, password and key only, keeping the identity and connection fields.
    */
   public final void reset() {
      this.token = 0;
      this.password = null;
      this.key = null;
   }
}
