/*
 * Abstract base type with no members and only an empty public constructor.
 */
package app.core;

public abstract class AbstractMarker
{
	public AbstractMarker()
	{
	}
}
