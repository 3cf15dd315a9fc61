package app.core;

public class ListenerHolder extends Defaults
{
	/**
	 * Set once in the constructor; nothing here rejects null.
	 */
	private final Listener listener;

	public interface Listener
	{
	}

	public ListenerHolder(Listener l)
	{
		listener = l;
	}

	public final Listener getListener()
	{
		return listener;
	}
}
