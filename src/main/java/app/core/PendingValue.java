/*
 * Holds one shared string, created lazily; takeValue hands it out once and then clears it, and
 * resetInstance clears the value and drops the instance.
 */
package app.core;

public class PendingValue
{
	private static PendingValue instance = null;
	private String value = null;
	
	
	public static final PendingValue getInstance()
	{
		if (instance == null)
			instance = new PendingValue();
		return instance;
	}
	
	public final static void resetInstance()
	{
		if(instance != null)
			instance.value = null;
		instance = null;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String takeValue()
	{
		String temp = value;
		value = null;
		return temp;
	}
}
