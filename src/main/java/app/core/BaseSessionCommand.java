package app.core;

public class BaseSessionCommand extends ServerEndpoint {

	public int priority;

	public boolean isValid() {
		return super.isValid();
	}
	
	
	/**
	 * Only subclasses or same-package code can construct this; null is passed for both
	 * ServerEndpoint arguments.
	 */
	protected BaseSessionCommand() {
		super(null, null);
		
	}
}
