/*
 * Finds the path of a removable SD card and checks whether a path can be written. When primary
 * external storage is removable and the device fails the manufacturer check in
 * isSamsungExternalSd, the primary storage directory is the answer. Otherwise vold.fstab under the
 * system root is scanned for dev_mount entries that name a different mount point not flagged
 * nonremovable, and the first one that exists is returned. Writability comes from the /proc/mounts
 * check on devices that pass that manufacturer check, and from the file's own exists and canWrite
 * results elsewhere.
 */
package app.core;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnevan.corelib.logging.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ExternalStorageUtils
{
  public static String getExternalSdPath()
  {
    return findExternalSdPath();
  }

  private static String findExternalSdPath()
  {
    // Returns null when the platform gives no external storage directory.
    File externalDir = Environment.getExternalStorageDirectory();
    if (externalDir == null)
    {
      Logging.error("MonitorUtils", "External path is null.");
      return null;
    }
    String absolutePath = externalDir.getAbsolutePath();
    if ((!Environment.isExternalStorageRemovable()) || (isSamsungExternalSd()))
    {
      ArrayList candidates = new ArrayList();
      TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
      String fstabPath = Environment.getRootDirectory().getAbsolutePath() + "/etc/vold.fstab";
      if (new File(fstabPath).exists())
      {
        // An fstab that exists but reads as null or empty is treated as a failure and returns
        // null.
        List lines = ByteEncoder.readFile(fstabPath);
        if ((lines == null) || (lines.size() == 0))
        {
          Logging.error("MonitorUtils", "Reading mount information failed.");
          return null;
        }
        ListIterator iterator = lines.listIterator();
        while (iterator.hasNext())
        {
          String line = ((String)iterator.next()).trim();
          splitter.setString(line);
          // Each line is split on single spaces. The token after dev_mount is skipped, the next
          // token is the mount point, and the remaining tokens are scanned for flags. Example: a
          // line "dev_mount x /mnt/b auto" yields /mnt/b, unless /mnt/b equals the primary path.
          if (splitter.next().equals("dev_mount"))
          {
            // Entries with the primary storage path or marked nonremovable are skipped
            int i = 1;
            splitter.next();
            String mountPoint = splitter.next().trim();
            if (mountPoint.equals(absolutePath))
              i = 0;
            while (splitter.hasNext())
              if (splitter.next().contains("nonremovable"))
                i = 0;
            if (i != 0)
              candidates.add(mountPoint);
          }
        }
        // Candidates are tried in file order, and only one that currently exists is returned.
        for (int j = 0; j < candidates.size(); j++)
        {
          File candidate = new File((String)candidates.get(j));
          if (candidate.exists())
            return (String)candidates.get(j);
        }
        Logging.info("MonitorUtils", "External SD Card slot not available.");
      }
      else
      {
        Logging.info("MonitorUtils", "External SD Card slot not available.");
      }
      return null;
    }
    return absolutePath;
  }

  /**
   * Returns false for null. On devices that pass the isSamsungExternalSd check, the path itself is
   * ignored and the answer is whether any mount line mentions external_sd.
   */
  public static boolean isPathWritable(String path)
  {
    if (path == null)
      return false;
    if (isSamsungExternalSd())
      return isExternalSdMounted();
    File file = new File(path);
    return (file.exists()) && (file.canWrite());
  }

  private static boolean isExternalSdMounted()
  {
    BufferedReader reader = null;
    boolean found = false;
    try
    {
      // Reads the kernel mount table line by line and stops at the first line containing
      // external_sd. Failures to open or read it are logged and count as not mounted.
      reader = new BufferedReader(new FileReader("/proc/mounts"));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        if (line.contains("external_sd"))
        {
          found = true;
          break;
        }
    }
    catch (FileNotFoundException e)
    {
      Logging.error("MonitorUtils", "Unable to open OS mount information.");
    }
    catch (IOException e)
    {
      Logging.error("MonitorUtils", "Unable to read OS mount information.");
    }
    finally
    {
      if (reader != null)
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
          Logging.error("MonitorUtils", "Error while closing mount information reader.");
        }
    }
    return found;
  }

  private static boolean isSamsungExternalSd()
  {
    // The check applies only below SDK 11 and only to the one manufacturer named here, compared in
    // lowercase. It then requires an external_sd folder inside primary external storage.
    if ((Build.VERSION.SDK_INT < 11) && ("samsung".equals(Build.MANUFACTURER.toLowerCase())))
    {
      File externalSd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "external_sd");
      return externalSd.exists();
    }
    return false;
  }
}
