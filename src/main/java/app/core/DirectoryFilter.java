package app.core;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
    final ScreenshotModule2.ScreenshotWatcher owner;

    DirectoryFilter(ScreenshotModule2.ScreenshotWatcher _owner) {
        owner = _owner;
    }

    @Override
    public boolean accept(final File _file) {
        return _file.isDirectory();
    }
}
