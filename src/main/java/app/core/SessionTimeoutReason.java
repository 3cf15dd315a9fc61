/*
 * Lists reasons with fixed int codes 0 to 7. A static table indexed by code gives fromValue a
 * direct lookup, and codes outside the table map to Unknown.
 */
package app.core;

public enum SessionTimeoutReason
{
  Unknown(0), Confirmed(1), ByUser(2), UserLogoff(3), Timeout(4), ErrorNetwork(5), ErrorState(6), ErrorSecurity(7);

  private final int value;
  static final SessionTimeoutReason[] reasonsByValue;

  static
  {
    final SessionTimeoutReason[] values = SessionTimeoutReason.values();
    reasonsByValue = new SessionTimeoutReason[values.length];
    for (SessionTimeoutReason r : values)
    {
      // The table is as long as the number of constants, so codes must be distinct and lie between
      // 0 and that count minus one. A code outside that range would throw during class
      // initialisation.
      reasonsByValue[r.value] = r;
    }
  }

  private SessionTimeoutReason(int value)
  {
    this.value = (short) value;
  }

  public int getValue()
  {
    return value;
  }

  public static SessionTimeoutReason fromValue(int value)
  {
    if (value < 0 || value >= reasonsByValue.length)
      return Unknown;

    return reasonsByValue[value];
  }
}
