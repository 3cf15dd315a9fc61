package app.core;

import java.util.List;

/**
 * Holds a list value.
 */
public class ListValue extends Defaults
{
	/**
	 * Kept as the caller passed it, so later changes to that list show here.
	 */
	private final List<?> list;
	
	/**
	 * Constructor. Sets the actual value.
	 */
	public ListValue(List<?> list)
	{
		this.list = list;
	}
	
	/**
	 * Returns the actual list value.
	 */
	public final List<?> getList() { return list; }
}
