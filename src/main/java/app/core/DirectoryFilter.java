/*
 * Accepts a file only when it is a directory, so a listing filtered by it returns subfolders
 * alone.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
    final ScreenshotFolderObserver.ScreenshotWatcher owner;

    DirectoryFilter(ScreenshotFolderObserver.ScreenshotWatcher _owner) {
        owner = _owner;
    }

    @Override
    public boolean accept(final File _file) {
        return _file.isDirectory();
    }
}
