/*
 * Command type built on Command3 that carries a command code and a parameter map, and can be
 * flagged as cancelled. READER decodes one element from a buffer through CommandDecoder, which
 * builds the object through FACTORY, so the decoded result is a BuddyCommand2.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;
import java.util.Map;

public class BuddyCommand2 extends Command3
{
    
	public static final BuddyCommandFactory FACTORY = new BuddyCommandFactory();
    public static final BuddyCommandReader READER = new BuddyCommandReader();

	public BuddyCommand2(byte commandCode) {
		super(commandCode);
	}

	public BuddyCommand2(byte cmd, Map<Byte, byte[]> parameters) { 
		super(cmd, parameters);
	}

	public BuddyCommand2(MeetingParams cmd) {
		super(cmd.getCode());
	}

	/**
	 * AccountInfo's port goes into AccountID, its state into SessionID and its key into
	 * SessionSecret; a null key only logs an error and leaves the secret unset.
	 */
	public BuddyCommand2(MeetingParams cmd, AccountInfo info) { 
		super(cmd.getCode());
		setInt(MeetingParams.ParameterKey.AccountID, info.port);
		setInt(MeetingParams.ParameterKey.SessionID, info.state);
		if(info.key != null){
			setBytes(MeetingParams.ParameterKey.SessionSecret, info.key);
		}
		else{
			Logging.error("BuddyCommand", "SessionSecret is null");
		}
	}

	public MeetingParams initCommandType() {
		return MeetingParams.fromCode(commandByte);
	}

	public String toString() {
		return "BuddyCommand cmdtype=" + initCommandType() + "("+ (int) this.getCommandCode() + ") " + this.paramsToString() ;
	}

    /**
     * Set by cancel and never cleared here.
     */
    protected boolean cancelled = false;


    public boolean isCancelled()
    {
        return cancelled;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public static class BuddyCommandReader implements Command3.Deserializer {
        public Object deserialize(ByteBuffer buffer, int length)
        {
            return readBuddyCommand(buffer, length);
        }

        public BuddyCommand2 readBuddyCommand(ByteBuffer buffer, int length)
        {
            CommandDecoder decoder = new CommandDecoder();
            // Only this element's bytes: the list goes on after it.
            ByteBuffer element = buffer.slice();
            // If length is larger than the bytes left, limit throws IllegalArgumentException and
            // the caller's buffer does not move.
            element.limit(length);
            // The caller's buffer is advanced before decoding, so it already sits on the next
            // element even if parsing throws.
            buffer.position(buffer.position() + length);
            decoder.addData(element);

            return (BuddyCommand2) decoder.parse(FACTORY);

        }
    }

    public static class BuddyCommandFactory implements Command3.CommandFactory {
        private BuddyCommandFactory() {
        }

        public Command3 create(byte commandByte) {
            return new BuddyCommand2(commandByte);
        }

        public Command3 create(byte commandByte, Map<Byte, byte[]> parameters) {
            return new BuddyCommand2(commandByte, parameters);
        }
    }

    
}
