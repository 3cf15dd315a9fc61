/*
 * Writes an HTML log file from static calls and starts a native logging library that keeps its own
 * text files. start opens or closes the HTML stream; the level methods and writeStartHeader append
 * through one shared BufferedOutputStream, and rotation runs whenever the file passes 256 KiB. All
 * of this state is static and shared, and most public writers are synchronized on the class. The
 * native calls are each wrapped so that a missing library only produces an error entry.
 */
package com.ixnevan.corelib.logging;

import android.content.Context;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class Logging {

    static {
        try {
            info("Logging", "loading native logging library");
            System.loadLibrary("logging");
            info("Logging", "native logging library loaded");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            error("Logging", "cannot load native logging library: " + unsatisfiedLinkError.getMessage());
        }
    }

    private final static String logFileName = "TVLog.html";
    private static String logDirectory = "";
    private static Context context = null;
    private static BufferedOutputStream logStream = null;
    private static File logFile = null;
    private static boolean enabled = true;
    /**
     * 1024 * 256 = 262144 bytes; checked in start and before every entry.
     */
    private static final int MAX_FILE_SIZE = 1024 * 256;
    /**
     * SimpleDateFormat is not thread-safe; it is used only from writeEntry, which is reached
     * through synchronized methods or the static block.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM '-' HH:mm:ss:SSS ", Locale.US);

    /**
     * prepare that logging
     */
    public static final synchronized void start(boolean enable, Context ctx) {
        context = ctx;
        enabled = enable;
        if (enabled) {
            try {
                // toNativeLogLevel(1) gives 4, the same native level the info mapping produces.
                SetNativeLogLevel(toNativeLogLevel(1));
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                error("Logging", "cannot set native log level: " + unsatisfiedLinkError.getMessage());
            }
            // Only opens when no stream exists, so calling start twice keeps the current file.
            if (logStream == null) {
                if (logFile == null) {
                    openLogFile();
                }
                // openLogFile appends, so an old file already over the limit is moved aside before
                // writing continues.
                if (logFile.length() > MAX_FILE_SIZE) {
                    rotateLogFile();
                }
            }

            // The native files go to the context's own files directory, while getLogFiles looks
            // for them under logDirectory.
            String fileDir = context.getFilesDir().getPath();
            try {
                InitNativeLogging(fileDir + "/TVLog_n.txt", fileDir + "/TVLog_n_old.txt");
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                error("Logging", "cannot init native logging: " + unsatisfiedLinkError.getMessage());
            }
        } else {
            // Disabling writes the closing HTML tags and releases the stream; a later start with
            // true opens it again.
            if (logStream != null) {
                closeLogFile();
            }
        }
    }

    public static final synchronized void rotate() {
        rotateLogFile();
    }

    /**
     * set directory for logging
     */
    public static final synchronized void setLogDirectory(String newDir) {
        // A null argument keeps the previous directory.
        if (newDir != null) {
            logDirectory = newDir;
        }
    }

    public static final synchronized String getLogFileName() {
        return logFileName;
    }

    /**
     * get all logs (old and new) if existing
     */
    public static final List<String> getLogFiles() {
        List<String> files = new ArrayList<String>();
        List<String> fileNames = new ArrayList<String>();
        // Six candidate paths are built, and only the ones that exist are returned, in this order.
        fileNames.add(logDirectory + "/" + logFileName);
        fileNames.add(logDirectory + "/TVLogOld.html");
        fileNames.add(logDirectory + "/TVLog_n.txt");
        fileNames.add(logDirectory + "/TVLog_n_old.txt");
        fileNames.add(logDirectory + "/TVLog_nr.txt");
        fileNames.add(logDirectory + "/TVLog_nr_old.txt");
        for (String name : fileNames) {
            if ((new File(name)).exists()) {
                files.add(name);
            }
        }
        return files;
    }

    /**
     * write a log message with logging level (debug)
     */
    public static final synchronized void debug(String tag, String message) {
        // Level 0 never reaches the file, because writeEntry accepts only levels of 1 or more.
        writeEntry(tag, 0, message);
    }

    /**
     * write a log message with logging level (info)
     */
    public static final synchronized void info(String tag, String message) {
        writeEntry(tag, 1, message);
    }

    /**
     * write a log message with logging level (warning)
     */
    public static final synchronized void warning(String tag, String message) {
        writeEntry(tag, 2, message);
    }

    /**
     * write a log message with logging level (error)
     */
    public static final synchronized void error(String tag, String message) {
        writeEntry(tag, 3, message);
    }

    /**
     * write a log message
     */
    public static final synchronized void message(String tag, String message) {
        writeEntry(tag, 4, message);
    }

    public static final synchronized void infoFormatted(String tag, String format, Object... args) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        // A malformed format string throws from format here, before anything is written.
        formatter.format(format, args);
        writeEntry(tag, 1, builder.toString());
        formatter.close();
    }

    /**
     * write a message with the given logging level
     * (0 debug, 1 info, 2 warning, 3 error, 4 plain message; debug is not written)
     */
    private static final void writeEntry(String tag, int level, String message) {
        // Nothing is written before start has opened the stream or after logging is disabled.
        if (enabled && level >= 1 && logStream != null) {
            // Rotating before writing puts the new entry at the top of the fresh file rather than
            // in the old one.
            if (logFile.length() > MAX_FILE_SIZE) {
                rotateLogFile();
            }
            Date timestamp = new Date();
            String timestampString = dateFormat.format(timestamp);
            String levelString = "";
            String levelFont = "";
            // A level outside 0 to 4 leaves both strings empty.
            switch (level) {
                case 3:
                    levelString = " error: ";
                    levelFont = "<span style=\"color:rgb(235,0,0)\">";
                    break;
                case 2:
                    levelString = " warning: ";
                    levelFont = "<span style=\"color:rgb(255,105,0)\">";
                    break;
                case 1:
                    levelString = " info: ";
                    levelFont = "<span style=\"color:rgb(0,0,0)\">";
                    break;
                case 4:
                    levelString = "";
                    levelFont = "<span style=\"color:rgb(0,0,230)\">";
                    break;
                case 0:
                    levelString = " debug: ";
                    levelFont = "<span style=\"color:rgb(200,0,200)\">";
                    break;
            }
            StringBuilder build = new StringBuilder();
            // For example, info("Net", "a<b") produces the black span, the timestamp, "Net info:
            // a&lt;b", then "</span><br>" and a newline.
            build.append(levelFont).append(timestampString).append(escapeHtml(tag)).append(levelString).append(escapeHtml(message))
                    .append("</span>")
                    .append("<br>\n");

            try {
                // Each entry is flushed at once, so the viewer and the rotation size check see it
                // without waiting for the buffer to fill.
                logStream.write(build.toString().getBytes());
                logStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rotate the log file, open a new one
     */
    private static void rotateLogFile() {
        try {
            String newName = logDirectory + "/" + logFileName;
            if (logFile == null) {
                logFile = new File(newName);
            }

            // The reference is kept because closeLogFile sets logFile to null.
            File fileTemp = logFile;
            closeLogFile();
            // The current file becomes TVLogOld.html, and any older copy there is lost.
            boolean success = fileTemp.renameTo(new File(logDirectory + "/TVLogOld.html"));
            if (success) {
                logFile = new File(newName);
            } else {
                logFile = fileTemp;
            }
            // After a successful rename the new file is opened without append, so it starts empty.
            // If the rename failed, writing continues at the end of the existing file.
            int mode = Context.MODE_PRIVATE;
            if (!success) {
                mode |= Context.MODE_APPEND;
            }
            // openFileOutput writes into the context's private files directory, so the size checks
            // on logFile follow this file only when logDirectory points to that same directory.
            logStream = new BufferedOutputStream(context.openFileOutput(logFileName, mode));
            // The HTML head is written only to a file that starts empty, so an appended file does
            // not get a second header.
            if (success || logFile.length() == 0) {
                logStream.write("<html>\n <head>\n  <title>TeamViewer Log  </title> </head> <body>".getBytes());
                logStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * close the current log stream and open the log file for appending
     */
    private static void openLogFile() {
        String newName = logDirectory + "/" + logFileName;
        // Closing first writes the footer to any previous stream before it is replaced.
        closeLogFile();

        if (logFile == null) {
            logFile = new File(newName);
        }

        try {
            // Append mode keeps earlier sessions, and no HTML head is written here.
            logStream = new BufferedOutputStream(context.openFileOutput(logFileName, Context.MODE_PRIVATE | Context.MODE_APPEND));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * close the current log file
     */
    private static void closeLogFile() {
        if (logStream != null) {
            try {
                StringBuilder build = new StringBuilder();
                // The closing nobr matches the one opened at the end of writeStartHeader.
                build.append("</nobr></body></html>");
                logStream.write(build.toString().getBytes());
                logStream.flush();
                logStream.close();
                // Both fields are reset only when the write and close succeed; after an
                // IOException the old stream stays set.
                logStream = null;
                logFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * write the start header with version and device info to the current log file
     */
    public static synchronized void writeStartHeader(String version, String buildVersion, String id, String license, String mid, String os, String time, String buildTime) {
        if (enabled && logStream != null) {
            // Strings from the caller are escaped, while the Build values appended below are
            // inserted as they are.
            StringBuilder build = new StringBuilder(" <br><br><br><span style=\"color:rgb(0,0,240)\">  TeamViewer start: " +
                    escapeHtml(time) + "<br>  Version: " + escapeHtml(version) + "(" + escapeHtml(buildVersion) + ")<br>  ID:      " + escapeHtml(id) + "<br>  MID:     " + escapeHtml(mid) + "<br>  License: " + escapeHtml(license) +
                    "<br>  OS:      " + escapeHtml(os) + "<br><br>  Device:  <br>");
            // If reading a Build field throws, the header keeps the lines already appended and
            // still gets its closing part.
            try {
                build.append("  Model:\t  " + Build.MODEL +
                        "<br>");
                build.append("  Release:  " + Build.VERSION.RELEASE +
                        "<br>");
                build.append("  Board:\t  " + Build.BOARD +
                        "<br>");
                build.append("  Brand:\t  " + Build.BRAND +
                        "<br>");
                build.append("  Device:\t  " + Build.DEVICE +
                        "<br>");
                build.append("  Display:\t  " + Build.DISPLAY +
                        "<br>");
                build.append("  Fingerprint:" + Build.FINGERPRINT +
                        "<br>");
                build.append("  Host:\t      " + Build.HOST +
                        "<br>");
                build.append("  ID:\t      " + Build.ID +
                        "<br>");
                build.append("  Product:\t  " + Build.PRODUCT +
                        "<br>");
                build.append("  Tags:\t      " + Build.TAGS +
                        "<br>");
                build.append("  Time:\t      " + escapeHtml(buildTime) +
                        "<br>");
                build.append("  Type:\t      " + Build.TYPE +
                        "<br>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opens the nobr that closeLogFile closes.
            build.append("  </span><br><br><br> <nobr>\n");

            try {
                logStream.write(build.toString().getBytes());
                logStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            // A null result is appended by StringBuilder as the text "null".
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these five characters are replaced; for example "a&b" becomes "a&amp;b".
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static int toNativeLogLevel(int javaLogLevel) {
        // Levels of 0 or below give 3, 1 gives 4, 2 gives 5, and 3 or above gives 6.
        int result = 3;
        if (javaLogLevel >= 3) {
            result = 6;
        } else if (javaLogLevel >= 2) {
            result = 5;
        } else if (javaLogLevel >= 1) {
            result = 4;
        }
        return result;
    }

    /**
     * Calling this when the library failed to load throws UnsatisfiedLinkError, which start
     * catches.
     */
    private static native void SetNativeLogLevel(int level);

    /**
     * Takes the active and old file paths; start passes TVLog_n.txt and TVLog_n_old.txt in the
     * files directory.
     */
    private static native void InitNativeLogging(String activePath, String oldPath);

}
