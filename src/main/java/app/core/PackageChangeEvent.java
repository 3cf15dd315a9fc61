/*
 * Immutable pair of a package name and the kind of change made to it. Each change kind carries a
 * fixed integer code from 0 to 3.
 */
package app.core;

public class PackageChangeEvent
{
  private final PackageChangeType changeType;
  private final String packageName;

  public PackageChangeEvent(String packageName, PackageChangeType changeType)
  {
    this.packageName = packageName;
    this.changeType = changeType;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public PackageChangeType getChangeType()
  {
    return this.changeType;
  }

  public static enum PackageChangeType
  {
    unknown(0),
    installed(1),
    replaced(2),
    removed(3);

    private final int value;

    private PackageChangeType(int value)
    {
      this.value = value;
    }
  }
}
