/*
 * Detects new screenshots by watching folders with Android FileObserver and dispatching each
 * file's path as a Screenshot event. The outer class supplies a ScreenshotWatcher as its monitor.
 * The watcher builds one file observer per folder in its constructor and starts or stops all of
 * them together. Each file observer records when a file is created. When the file is closed after
 * writing, the observer checks the timing, the extension and the image size before dispatching.
 */
package app.core;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.FileObserver;

import com.ixnevan.corelib.logging.Logging;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ScreenshotFolderObserver extends ToggledObserver
{
  /**
   * Folder names tried under Pictures, DCIM and the external storage root, which gives six
   * candidate paths.
   */
  public static final String[] FOLDER_NAMES = {"Screenshots", "ScreenCapture"};

  public ScreenshotFolderObserver(AuthCallback authTarget) {
    super(authTarget, new SystemInfoType[]{SystemInfoType.Screenshot});
  }

  @Override
  protected MonitorBase createMonitor() {
    return new ScreenshotWatcher();
  }

  class ScreenshotFileObserver extends FileObserver
  {
    private final String path;
    /**
     * Screen dimensions are captured when the observer is built and are later compared with the
     * sizes of decoded images.
     */
    private final int screenWidth = LocalConstraints.getInstance().getScreenWidth();
    private final int screenHeight = LocalConstraints.getInstance().getScreenHeight();
    /**
     * Creation time keyed by full file path. An entry is removed after a dispatch or a timeout,
     * and all entries are cleared by stopWatching.
     */
    private Map<String, Long> timestamps = new HashMap<>();

    private ScreenshotFileObserver(String path) {
      super(path, FileObserver.CLOSE_WRITE | FileObserver.CREATE);
      this.path = path;
    }

    @Override
    public void startWatching() {
      super.startWatching();
      Logging.info("LocalObserverScreenshot", "start observing " + path);
    }

    @Override
    public void stopWatching() {
      super.stopWatching();
      timestamps.clear();
    }

    @Override
    public void onEvent(int event, String pathFile) {
      String filename;

      // A null relative path means the event concerns the watched folder itself.
      filename = pathFile != null ? path + File.separatorChar + pathFile : path;

      // CREATE is tested first, so an event that carries both bits only records the time.
      if ((event & FileObserver.CREATE) != 0)
        timestamps.put(filename, System.currentTimeMillis());

      // the file was written completely
      else if ((event & FileObserver.CLOSE_WRITE) != 0) {
        Long time = timestamps.get(filename);
        // A file with no recorded CREATE, such as one created before watching began, is ignored.
        if (time == null)
          return;

          /**
           * If screenshot:
           *  - event has to be processed within 7 seconds after CREATE
           *  - picture resolution has to be the resolution of your screen
           */
        if (System.currentTimeMillis() - time < 7000) {
          File result = new File(filename);
          if (isScreenshot(result)) {
            dispatch(SystemInfoType.Screenshot, new StringValue(filename));
            timestamps.remove(filename);
          }
        }
        else {
          timestamps.remove(filename);
          Logging.warning("LocalObserverScreenshot", "Timeout");
        }
      }
    }

    private boolean isScreenshot(final File image)
    {
      if (image == null || !image.exists() || image.isDirectory())
        return false;

      String name = image.getName();
      if (!(name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".jpg") || name.endsWith(".JPG"))) {
        Logging.error("LocalObserverScreenshot", "file not a png or jpeg");
        return false;
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      // Bounds-only decoding reads the image size without loading pixels. Width and height stay -1
      // when the file cannot be decoded.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(image.getAbsolutePath(), options);

      if (options.outWidth == -1 || options.outHeight == -1)
        return false;

      Logging.info("LocalObserverScreenshot", "Screenshot candidate found: " + options.outWidth + "x" + options.outHeight);

      // With a hardware menu button, the image must match the screen exactly in either
      // orientation. Otherwise one matching side is enough: on a 1080x1920 screen, a 1080x1794
      // image passes because its width equals 1080.
      if (LocalConstraints.getInstance().hasHardwareMenuButton())
        return (options.outWidth == screenWidth && options.outHeight == screenHeight) ||
               (options.outWidth == screenHeight && options.outHeight == screenWidth);

      else
        return options.outWidth == screenWidth || options.outWidth == screenHeight ||
               options.outHeight == screenWidth || options.outHeight == screenHeight;
    }
  }

  /**
   * Monitor that owns the file observers. The list is filled once in the constructor and set to
   * null in onDestroy, so onStart and onStop2 cannot run after destruction.
   */
  class ScreenshotWatcher extends AbstractSessionBase
  {
    private final FileFilter fileFilter = new DirectoryFilter(this);
    private List<FileObserver> observers = new LinkedList<>();

    private ScreenshotWatcher() {
      boolean anyPathValid = false;

      for (String watchPath : getWatchPaths()) {
        File path = new File(watchPath);

        if (path.exists() && path.isDirectory()) {
          anyPathValid = true;
          observers.add(new ScreenshotFileObserver(path.getAbsolutePath()));
        }
      }

      // Fallback used when none of the named folders exists. It walks the whole Pictures tree
      // breadth-first and adds an observer for every folder the filter returns, starting with
      // Pictures itself.
      if (!anyPathValid) {
        Logging.info("LocalObserverScreenshot", "listening recursive for screenshots");
        List<File> paths = new LinkedList<>();
        paths.add(new File(getPicturesPath()));

        while (!paths.isEmpty()) {
          File file = paths.remove(0);
          observers.add(new ScreenshotFileObserver(file.getAbsolutePath()));
          // listFiles returns null for a folder it cannot read, and addFiles treats that like an
          // empty result.
          File[] dirs = file.listFiles(fileFilter);
          addFiles(paths, dirs);
        }
      }
    }

    @Override
    protected void onStart() {
      for (FileObserver observer : observers)
        observer.startWatching();
    }

    @Override
    protected void onStop2() {
      for (FileObserver observer : observers)
        observer.stopWatching();
    }

    @Override
    protected void onDestroy() {
      if (observers != null)
        observers.clear();
      observers = null;
    }

    private String getPicturesPath()
    {
      return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    private String getExternalPath()
    {
      return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private void addFiles(final List<File> paths, final File[] subDirs)
    {
      if (subDirs == null || subDirs.length == 0)
        return;

      for (int i = 0; i < subDirs.length; i++)
        paths.add(subDirs[i]);
    }

    private String[] getWatchPaths()
    {
      List<String> watchPaths = new ArrayList<>();

      for (String screenFolderName : FOLDER_NAMES) {
        watchPaths.add(getPicturesPath() + File.separatorChar + screenFolderName);
        watchPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separatorChar + screenFolderName);
        watchPaths.add(getExternalPath() + File.separatorChar + screenFolderName);
      }

      return watchPaths.toArray(new String[watchPaths.size()]);
    }
  }
}
