package app.core;

/**
 * Representation of a specific system log entry.
 */
public class SystemLogEntry
{
  /**
   * The user id.
   */
  private final int uid;

  /**
   * The log level.
   */
  private final LogLevel logLevel;

  /**
   * The timestamp.
   */
  private final long timestamp;

  /**
   * The process id.
   */
  private final int processId;

  /**
   * The process name.
   */
  private final String processName;

  /**
   * The message.
   */
  private final String message;

  /**
   * Initializes a new instance of the SystemLogEntry.
   *
   * @param uid
   *          uid corresponding to the user
   * @param logLevel
   *          level of the log message
   * @param timestamp
   *          the timestamp
   * @param processId
   *          process id of the program
   * @param processName
   *          process name of the program
   * @param message
   *          message of the log entry
   */
  public SystemLogEntry(final int uid, final LogLevel logLevel, final long timestamp, final int processId,
      final String processName, final String message)
  {
    this.uid = uid;
    this.logLevel = logLevel;
    this.timestamp = timestamp;
    this.processId = processId;
    this.processName = processName;
    this.message = message;
  }

  /**
   * Gets the uid corresponding to the user.
   */
  public final int getUid()
  {
    return uid;
  }

  /**
   * Gets the level of the log message.
   */
  public final LogLevel getLogLevel()
  {
    return logLevel;
  }

  /**
   * Gets the timestamp.
   */
  public final long getTimestamp()
  {
    return timestamp;
  }

  /**
   * Gets the process id.
   */
  public final int getProcessId()
  {
    return processId;
  }

  /**
   * Gets the process name.
   */
  public final String getProcessName()
  {
    return processName;
  }

  /**
   * Gets the message of the log entry.
   */
  public final String getMessage()
  {
    return message;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("SystemLog: ");
    builder.append("UID = '").append(uid).append("', ");
    builder.append("LogLevel = '").append(null != logLevel ? logLevel.name() : "null").append("', ");
    builder.append("SequenceNumber = '").append(timestamp).append("', ");
    builder.append("ProcessId = '").append(processId).append("', ");
    builder.append("ProcessName = '").append(null != processName ? processName : "null").append("', ");
    builder.append("Message = '").append(null != message ? message : "null").append('\'');
    return builder.toString();
  }
}
