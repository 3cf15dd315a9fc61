/*
 * Connection request with a public priority; validity is decided by the base class alone.
 */
package app.core;

public class MeetingConnectionRequest extends ConnectionRequest {

	public int priority;

	public boolean isValid() {
		return super.isValid();
	}
	
	
	protected MeetingConnectionRequest() {
		super(null, null);
		
	}
}
