/*
 * Remote-support module that keeps recent log lines and answers requests for them as JSON. Lines
 * arrive through appendLog and go into two buffers: one holds at most 200 lines for full requests,
 * and an unbounded one holds the lines since the last request. Each request snapshots a buffer on
 * the calling thread. A single shared executor then parses the lines into entries, resolves
 * process names and sends the response, so responses go out in request order. onInitialize creates
 * the buffers and the cache, and onStop empties them.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SystemLogsModule extends RsModule
{
  /**
   * Shared by all instances, so entry ids keep rising across modules and requests.
   */
  private final static AtomicInteger entryCounter = new AtomicInteger(0);

  /**
   * One thread serves all instances, so JSON building and sending never run in parallel.
   */
  private final static Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Key under which the listener is registered in onStart and removed in onStop.
   */
  private final int instanceHash = this.hashCode();
  private final MonitorDataListener listener;

  /**
   * Holds at most 15 pid-to-name pairs and is emptied in onStop.
   */
  private LruCache<Integer, String> pidNameCache = null;

  private final Calendar calendar = Calendar.getInstance();
  private LogBuffer logBuffer = null; // the most recent 200 lines
  private LogBuffer updateBuffer = null; // lines collected since the last request

  static class LogBuffer
  {
    private final int capacity;
    private final LinkedList<String> lines = new LinkedList<>();

    private LogBuffer(int capacity) {
      this.capacity = capacity;
    }

    private LogBuffer()
    {
      capacity = Integer.MAX_VALUE;
    }

    /**
     * New lines go to the head of the list. At capacity, the tail (the oldest line) is dropped
     * first, so the list never exceeds its capacity.
     */
    private synchronized void add(String line)
    {
      if (lines.size() == capacity)
        lines.pollLast();

      lines.offerFirst(line);
    }

    private synchronized List<String> drain()
    {
      return takeLast(-1, true);
    }

    /**
     * Returns a copy of the last count lines of the list, which are the oldest ones because add
     * inserts at the head. A count of zero or less, or one larger than the current size, returns
     * every line: with 150 lines held, takeLast(200, false) returns all 150. Since the result is a
     * copy, clearing the buffer does not change it.
     */
    private synchronized List<String> takeLast(int count, boolean clear)
    {
      int size = lines.size();

      List<String> data = (count > 0 && count <= size)
                          ? new ArrayList<>(lines.subList(size - count, size))
                          : new ArrayList<>(lines);

      if (clear) 
        lines.clear();

      return data;
    }

    private synchronized void clear()
    {
      lines.clear();
    }
  }

  public SystemLogsModule() {
    super(ModuleType.SystemLogs, 3L, createDefaultColumns());
    listener = new StringDataListener(this);
  }

  private static final ArrayList<FeatureFlags> createDefaultColumns()
  {
    ArrayList<FeatureFlags> defColumns = new ArrayList<>(5);
    defColumns.add(FeatureFlags.MSL_LOGLEVEL);
    defColumns.add(FeatureFlags.MSL_PID);
    defColumns.add(FeatureFlags.MSL_MSG);
    defColumns.add(FeatureFlags.MSL_TIMESTAMP);
    defColumns.add(FeatureFlags.MSL_PROCESSNAME);

    return defColumns;
  }

  @Override
  protected boolean onInitialize()
  {
    setStreamType(OutgoingStreams.OutgoingStreamType.StreamType_RS_Logs);
    logBuffer = new LogBuffer(200);
    updateBuffer = new LogBuffer();
    pidNameCache = new LruCache<>(15);

    DispatchTarget.CACHEDTHREADPOOL.dispatch(new LogcatDumpRunnable(this));

    return true;
  }

  @Override
  protected boolean onStart()
  {
    // Registers the listener for SystemLogs under this module's hash. onStop removes it with the
    // same key.
    return MonitorSingleton.getInstance().addMonitor(SystemInfoType.SystemLogs, instanceHash, listener);
  }

  @Override
  protected boolean onStop()
  {
    MonitorSingleton.getInstance().removeMonitor(SystemInfoType.SystemLogs, instanceHash);
    pidNameCache.evictAll();
    logBuffer.clear();
    updateBuffer.clear();

    return true;
  }

  @Override
  public boolean handleRsCommand(final RSCommand command)
  {
    // Commands the base class handles never reach the switch below.
    if (super.handleRsCommand(command))
      return true;

    switch (command.initCommandType()) {
      case RSCmdGetSystemLog:
        sendSystemLog();
        return true;

      case RSCmdGetSystemLogUpdate:
        sendSystemLogUpdate();
        return true;

      default:
        return false;
    }
  }

  // logBuffer size is 200
  private void sendSystemLog()
  {
    List<String> lines = logBuffer.takeLast(200, false);
    // A full log resets the update buffer, so the next update returns only lines appended after
    // this snapshot.
    updateBuffer.clear();
    // The snapshot is taken here, so lines appended later do not change what this task sends.
    executor.execute(new LogFetchTask(lines, RSCommandType.RSCmdGetSystemLog));
  }

  private void sendSystemLogUpdate()
  {
    // drain copies and empties the buffer in one synchronized step, so no line is sent twice or
    // lost between the copy and the clear.
    List<String> lines = updateBuffer.drain();
    executor.execute(new LogFetchTask(lines, RSCommandType.RSCmdGetSystemLogUpdate));
  }

  private void sendLogResponse(RSCommandType type, String jsonData)
  {
    switch(type) {
      case RSCmdGetSystemLog: {
        RSCommand outgoing = new RSCommand(RSCommandType.RSCmdGetSystemLogResponse);
        // A null or empty string, which toJson gives when there are no lines or no parsed entries,
        // is answered with the failure code and no data.
        if (jsonData != null && jsonData.length() > 0) {
          outgoing.setInt(RSCommandType.LogField.Result, RSCommandType.ResultStatus.success.getCode());
          outgoing.setString(RSCommandType.LogField.LogData, jsonData);
        }
        else
          outgoing.setInt(RSCommandType.LogField.Result, RSCommandType.ResultStatus.failure.getCode());

        sendRsCommand(outgoing, getStreamType());
      } break;

      case RSCmdGetSystemLogUpdate: {
        RSCommand outgoing = new RSCommand(RSCommandType.RSCmdSystemLogUpdate);
        // Update responses carry no result code. Without data they are sent empty.
        if (jsonData != null && jsonData.length() > 0)
          outgoing.setString(RSCommandType.LogDataField.LogData, jsonData);

        sendRsCommand(outgoing, getStreamType());
      } break;

      default:
        break;
    }
  }

  /**
   * Every line goes to both buffers.
   */
  void appendLog(final String line)
  {
    logBuffer.add(line);
    updateBuffer.add(line);
  }

  class LogFetchTask implements Runnable
  {
    private final RSCommandType commandType;
    private final List<String> rawLines;
    /**
     * Set by toJson before parsing, so all name lookups in one task scan the same process
     * snapshot.
     */
    private List<ActivityManager.RunningAppProcessInfo> processes = null;

    private LogFetchTask(List<String> input, RSCommandType type)
    {
      rawLines = input;
      commandType = type;
    }

    @Override
    public void run()
    {
      sendLogResponse(commandType, toJson(rawLines));
    }

    /**
     * parse raw log line into structured type for better processing
     *
     * @param rawList raw logs
     * @return json array of structured logs
     */
    private String toJson(final List<String> rawList)
    {
      String jsonData = null;

      if (rawList == null || rawList.isEmpty())
        Logging.error("RSModule", "parseRawListToJSONString: no input");

      else {
        // cache running processes for the process names retrieval
        processes = fetchProcesses();

        List<SystemLogEntry> entries = parseEntries(rawList);
        if (!entries.isEmpty()) {
          JSONObject json = JsonFactory.createJsonLogList(SystemLogsModule.this, entries);
          if (json != null)
            jsonData = json.toString();
        }
      }

      return jsonData;
    }

    private List<SystemLogEntry> parseEntries(List<String> rawList)
    {
      List<SystemLogEntry> logEntries = new LinkedList<>();

      // parse raw log to get each of the fields and create logentry
      for (String rawLine : rawList) {
        SystemLogEntry entry = parseLine(rawLine);
        if (entry != null)
          logEntries.add(entry);
      }

      return logEntries;
    }

    // parse logcat log and return object
    private SystemLogEntry parseLine(String logLine)
    {
      if (logLine == null || logLine.length() == 0) {
        Logging.error("RSModule", "parseLine: invalid input");
        return null;
      }

      // split into at most 6 fields so the message contents stay intact
      logLine = logLine.replaceAll(" +", " ");
      String[] parts = logLine.split(" ", 6);

      // Lines with fewer than six fields give null and are skipped by parseEntries.
      if (parts == null || parts.length < 6)
        return null;

      long timestamp = parseTimestamp(parts[0], parts[1]);
      // An empty pid field gives 0, which also skips the process name lookup.
      int pid = parts[2].length() > 0 ? Integer.parseInt(parts[2]) : 0;
      char levelChar = parts[4].length() > 0 ? parts[4].charAt(0) : ' ';
      LogLevel level = parseLevel(levelChar);
      String msg = parts[5];
      // processName is null when no process in the snapshot has this pid.
      String processName = pid != 0 ? getProcessName(pid) : "";

      return new SystemLogEntry(entryCounter.incrementAndGet(), level, timestamp, pid, processName, msg);
    }

    /**
     * Convert 2 parts of timestamp format to millis from EPOCH
     *
     * @param date 01-28
     * @param time 12:40:24.986
     * @return timestamp in millis
     */
    private long parseTimestamp(String date, String time)
    {
      long retTs = 0;

      try {
        // The year comes from the calendar created with the module, since the date field holds
        // only month and day.
        int year = calendar.get(Calendar.YEAR);

        // parse the date
        String[] dateParts = date.split("-");
        if (dateParts == null || dateParts.length != 2)
          return retTs;

        int month = Integer.parseInt(dateParts[0]) - 1; // java months are [0,11]
        int day = Integer.parseInt(dateParts[1]);

        // parse the time
        String[] timeParts = time.split(":");
        if (timeParts == null || timeParts.length != 3)
          return retTs;

        int hour =  Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);

        // parse the sec and ms
        String[] secParts = timeParts[2].split("\\.");
        if (secParts == null || secParts.length != 2)
          return retTs;

        int seconds = Integer.parseInt(secParts[0]);
        int millis = Integer.parseInt(secParts[1]);

        // convert to millis
        GregorianCalendar gc = new GregorianCalendar(year, month, day, hour, minute, seconds);
        // Example: "01-28" and "12:40:24.986" give January 28 of that year at 12:40:24 local time
        // plus 986 ms. Any malformed part leaves the result at 0.
        retTs = gc.getTimeInMillis() + millis;
      }
      catch (Exception e) {
        Logging.error("RSModule", "parseTimestamp :" + e.getMessage());
      }

      return retTs;
    }

    private LogLevel parseLevel(char levelChar)
    {
      // Any other letter, and the blank used for an empty field, maps to Unknown.
      switch (levelChar) {
        case 'I':
          return LogLevel.Info;
        case 'W':
          return LogLevel.Warning;
        case 'E':
          return LogLevel.Error;
        case 'A':
          return LogLevel.CritialError;
        case 'D':
          return LogLevel.Debugging;
        default:
          return LogLevel.Unknown;
      }
    }

    /**
     * A name that is found is cached. A pid missing from the snapshot returns null and is not
     * cached, so it is searched again next time.
     */
    private String getProcessName(int pid)
    {
      // lookup the cache
      String pname = pidNameCache.get(pid);
      if (pname != null)
        return pname;

      for (ActivityManager.RunningAppProcessInfo p : processes) {
        if (p.pid == pid) {
          if (p.processName != null)
            pidNameCache.put(pid, p.processName);
          return p.processName;
        }
      }

      return null;
    }

    /**
     * returns the list of running processes to resolve process names using pid
     *
     * @return list of running processes
     */
    private List<ActivityManager.RunningAppProcessInfo> fetchProcesses()
    {
      ActivityManager am = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

      if (am != null)
        return am.getRunningAppProcesses();

      Logging.error("RSModule", "can't get activity manager");
      return null;
    }
  }
}
