/*
 * Decodes commands from buffered bytes as a resumable state machine: a command type byte and an
 * unsigned parameter count, then for each parameter a type byte, an int length and that many data
 * bytes. parse returns null whenever the buffer runs short, and the saved state lets the next call
 * continue where it stopped. Finished commands are built through the supplied factory.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class CommandDecoder extends CommandParser {
	enum ParseState {
		ReadCmdTypeAndParamCount,
		ReadParameterTypeAndCount,
		ReadParameterData
	};
	private ParseState state = ParseState.ReadCmdTypeAndParamCount;
	
	private byte commandType = 0;
	private byte paramType;
	private int paramLength;
	private int paramsRemaining = 0;
	/**
	 * Keyed by parameter type, so a repeated type keeps only its last data.
	 */
	private Map<Byte, byte[]> params = new HashMap<Byte, byte[]>();
	
	public void reset() {
		commandType = 0;
		// A new map replaces the old one rather than clearing it, so the map already handed to the
		// factory is left untouched.
		params = new HashMap<Byte, byte[]>();
		state = ParseState.ReadCmdTypeAndParamCount;
	}
	
	public final Command3 parse(final Command3.CommandFactory cf) {		
		mainLoop: for (;;) {
			switch (this.state) {
			case ReadCmdTypeAndParamCount:
				if (hasBytes(2)) {
					commandType = readByte();
					// Masked to unsigned, so a count byte of 0xFF means 255 parameters, not -1.
					paramsRemaining = readByte() & 0xFF;
					if (paramsRemaining > 0) {
						state = ParseState.ReadParameterTypeAndCount;
					} else {
						return cf.create(commandType);
					}
				} else {
					break mainLoop;
				}
				break;
				
			case ReadParameterTypeAndCount:
				if (hasBytes(5)) {
					--paramsRemaining;
					paramType = readByte();
					paramLength = readInt();
					
					if (paramLength > 0) {
						state = ParseState.ReadParameterData;
					} else {
						// empty parameter (0 bytes)
						params.put(paramType, new byte[0]);
						if (paramsRemaining == 0) {
							Command3 packet = cf.create(commandType, params);
							reset();
							return packet;
						}
						// skip ReadParameterData state, go to ReadParameterTypeAndCount
					}
				} else {
					break mainLoop;
				}
				break;
				
			case ReadParameterData:
				if (hasBytes(paramLength)) {
					final byte[] paramData = readBytes(paramLength);
					params.put(paramType, paramData);
					
					// last parameter?
					if (paramsRemaining == 0) {
						Command3 packet = cf.create(commandType, params);
						reset();
						return packet;
					} else {
						state = ParseState.ReadParameterTypeAndCount;
					}
				}
				else {
					// incomplete data in buffer
					break mainLoop;
				}
				break;
			}
		}
		return null;
	}
}
