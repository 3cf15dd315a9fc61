/*
 * Holds mutable file and directory counts and byte totals, all starting at zero.
 */
package app.core;

public class TransferCounters
{
  public int fileCount;
  public long fileSize;
  public int dirCount;
  public long dirSize;

  public TransferCounters()
  {
    fileCount = 0;
    fileSize = 0;
    dirCount = 0;
    dirSize = 0;
  }
}
