/*
 * Forwards each non-empty clipboard text change to the remote control session as a clipboard
 * command; null or empty text sends nothing.
 */
package app.core;

class ClipboardListener implements ClipboardAccess.Listener {
	final RemoteControlSession control;
	
	ClipboardListener(RemoteControlSession control) {
		this.control = control;
	}
	
	@Override
	public void onChanged(String text) {
		if (text != null && text.length() > 0) {
			DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdClipboard);
			command.setNullTerminatedString(TVCommandType.TextField.Text, text);
			
			control.sendCommand(command, true);
		}
	}
}
