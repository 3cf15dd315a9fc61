/*
 * Gives list entries a display name and a shared case-insensitive ordering by that name.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.Comparator;

public interface BuddyListElement
{
  public abstract String getDisplayName();

  public static class DisplayNameComparator
    implements Comparator
  {
    private DisplayNameComparator()
    {
    }

    /**
     * Orders by display name, ignoring case. An element that is null or has a null name sorts
     * after one that has a name, and when both lack one the result is 1.
     */
    public int compareDisplayNames(BuddyListElement object1, BuddyListElement object2)
    {
      if ((object1 != null) && (object1.getDisplayName() != null))
      {
        if ((object2 != null) && (object2.getDisplayName() != null))
        {
          return object1.getDisplayName().compareToIgnoreCase(object2.getDisplayName());
        }
        else
        {
          Logging.error("BuddyListElement", "object2 or displayname is null");
          return -1;
        }
      }
      else
      {
        Logging.error("BuddyListElement", "object1 or displayname is null");
        return 1;
      }
    }

    @Override
    public int compare(Object object1, Object object2)
    {
      // This is a raw Comparator, so both arguments are cast and a non-BuddyListElement throws
      // ClassCastException.
      return compareDisplayNames((BuddyListElement)object1, (BuddyListElement)object2);
    }
  }

  public static final BuddyListElement.DisplayNameComparator DISPLAY_NAME_COMPARATOR = new BuddyListElement.DisplayNameComparator();
}
