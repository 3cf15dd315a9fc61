/*
 * Holds a host and a name. A request is valid only with a non-empty host and a non-null name, so
 * EMPTY is never valid.
 */
package app.core;

public class ConnectionRequest {
   public static final ConnectionRequest EMPTY = new ConnectionRequest("", "");
   public final String host;
   public String name;

   protected ConnectionRequest(String host, String name) {
      this.host = host;
      this.name = name;
   }

   public boolean isValid() {
      return this.host != null && this.host.length() > 0 && this.name != null;
   }
}
