package app.core;

/**
 * Holds an int value.
 */
public class IntValue extends Defaults
{
	/**
	 * Final, so an IntValue never changes after construction.
	 */
	private final int value;
	
	/**
	 * Constructor. Sets the actual value.
	 */
	public IntValue(int intValue)
	{
		this.value = intValue;
	}
	
	/**
	 * Returns the actual int value.
	 */
	public final int getValue() { return value; }
}
