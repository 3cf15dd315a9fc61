/*
 * A login request for a meeting. The constructor removes every space from host to form meetingId.
 * isValid accepts the ID only when it starts with M or m and the rest, with dashes removed, parses
 * as a long (stored in numericId), and the base class's checks also pass.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class MeetingLoginData extends ConnectionRequest {

	public String meetingId = "";
	public long numericId = 0;
	
	public final int flags;
	public final int mode;
	public final byte[] payload;
	
	public MeetingLoginData(String contact, String connectPassword) {
		super(contact, connectPassword);
		this.flags = 0;
		this.mode = 0;
		this.payload = null;
		removeSpaces();
	}

	private boolean removeSpaces(){
		// Example: host " m 123-456 " becomes meetingId "m123-456". Empty tokens from double
		// spaces add nothing when joined.
		String[] tokens = host.trim().split(" ");
		if(tokens.length > 0){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tokens.length; i++) {
				sb.append(tokens[i]);
			}
			this.meetingId = sb.toString();
		}
		return true;
	}

	@Override
	public boolean isValid() {
		boolean validConnectData = false;
		if (this.meetingId.length() > 0 && (this.meetingId.startsWith("M") || this.meetingId.startsWith("m"))) {
			// For "m123-456" this gives "123456", so numericId becomes 123456.
			String idSubString = this.meetingId.substring(1).replaceAll("-", "");
			try {
				this.numericId = Long.parseLong(idSubString);
				validConnectData = true;
			}
			catch (java.lang.NumberFormatException e){
				Logging.error("MeetingSessionLoginData", "validateInput: " + e.getMessage());
			}
		}
        // The base check runs every time, so numericId may be set even when the result is false.
        validConnectData = super.isValid() && validConnectData;
		return validConnectData;
	}
}
