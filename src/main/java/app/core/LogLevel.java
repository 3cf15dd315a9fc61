package app.core;

/**
 * Values are spaced by 100. getValue is the number written to JSON for log entries.
 */
public enum LogLevel
{
	Unknown(0),
	Debugging(100), 
	Info(200),
	Warning(300),
	Error(400), 
	CritialError(500);
	
	private final int value;
	private LogLevel(final int newValue)
	{
		this.value = newValue;
	}
	
	public int getValue()
	{
		return value;
	}
	
}
