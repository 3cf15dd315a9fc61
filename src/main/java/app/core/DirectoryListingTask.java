/*
 * Lists a local directory on whichever thread runs this Runnable and passes the result to the
 * callback once. Entries are marked as local and sorted with FileComparator; unavailable storage,
 * a non-directory path or a failed listing report Error instead.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class DirectoryListingTask implements Runnable
{

  final LocalFileHandler handler;
  final String path;
  final FileHandler.ListCallback callback;

  DirectoryListingTask(LocalFileHandler handler, String path, FileHandler.ListCallback callback)
  {
    this.handler = handler;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    // Every callback receives this list; on each error path it is still empty.
    final ArrayList<RemoteFileEntry> list = new ArrayList<>();

    if (handler.isStorageAvailable())
    {
      File directory = new File(path);

      if (directory.isDirectory())
      {
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read, which is reported as Error
        // rather than as an empty Ok.
        if (files != null)
        {
          for (File file : files)
          {
            final RemoteFileEntry rfd = new RemoteFileEntry(file);
            // Null-name and dot-name filtering applies only while the handler is ready; otherwise
            // every entry is kept, even hidden ones.
            if (handler.ready)
            {
              if (rfd.getName() == null)
              {
                Logging.error("LocalFileHandler", "listDirectory: filename is null");
                continue;
              }
              if (rfd.getName().startsWith("."))
                continue;
            }
            rfd.setSource(RemoteFileEntry.Origin.Local);
            list.add(rfd);
          }
          Collections.sort(list, FileComparator.instance);
          callback.onResult(FileHandler.ListCallback.ResultStatus.Ok, list);
        }
        else
        {
          Logging.error("LocalFileHandler", "listDirectory(): Files is null");
          callback.onResult(FileHandler.ListCallback.ResultStatus.Error, list);
        }
      }
      else
      {
        Logging.error("LocalFileHandler", "listDirectory(): File is not a directory");
        callback.onResult(FileHandler.ListCallback.ResultStatus.Error, list);
      }
    }
    else
    {
      Logging.error("LocalFileHandler", "listDirectory(): External storage not writable");
      callback.onResult(FileHandler.ListCallback.ResultStatus.Error, list);
    }
  }
}
