package app.core;

import app.core.Command2.ProtocolDataException;
import app.core.MeetingCommand.StreamHeaderField;

import com.ixnevan.corelib.logging.Logging;

import java.nio.ByteBuffer;

/**
 * Handles meeting control commands.
 */
public class CmdHandlerMeetingControl {

    private final CommandHandler h;
    private final CommandDecoder decoder = new CommandDecoder();


    public CmdHandlerMeetingControl(CommandHandler _h) {
        h = _h;
    }

    /**
     * Sends the given Command as meeting control command.
     * Data exceeding the maximum packet size is split into several commands.
     * 
     * @param _cmd Data to be send.
     */
    public final void sendCommand(Command3 _cmd) {
        // set the source field
        _cmd.setLong(StreamHeaderField.Source, SessionManager.sessionId.getValue());

        // Source is set before serializing, so it is contained in the bytes that are sent.
        byte[] dataBytes = _cmd.toBytes();
        int size = dataBytes.length;
        int maxPackageSize = h.getMaxPacketSize();
        // Larger data is cut into maxPackageSize slices that have no header of their own. For
        // example, 2500 bytes with a maximum of 1000 go out as 1000, 1000 and 500. The maximum
        // must be positive, or the loop never advances.
        if (size <= maxPackageSize) {
            MeetingControlCommand mcc = new MeetingControlCommand(dataBytes);
            h.sendToConnection(mcc);
        }
        else {
            // make sure large data also get send
            Logging.info("CmdHandlerMeetingControl", "MCTRL !!! sendBCommand --- slicing packets ----");
            int sentBytes = 0;
            while (sentBytes < size) {
                int cutSize = maxPackageSize;
                if (sentBytes + cutSize > size) {
                    cutSize = (size - sentBytes);
                }

                byte[] dataPart = new byte[cutSize];
                System.arraycopy(dataBytes, sentBytes, dataPart, 0, cutSize);

                sentBytes += cutSize;

                MeetingControlCommand mcc = new MeetingControlCommand(dataPart);

                h.sendToConnection(mcc);
            }
        }
    }

    /**
     * Unpacks a received meeting control command and passes the contained commands to the aux session.
     * 
     * @param _cmd received command
     */
    public final void handleDirected(IncomingPacket _cmd) {
        MeetingControlCommand mcc;
        try {
            mcc = new MeetingControlCommand(_cmd);
            byte[] c = mcc.data;
            this.processBytes(c);
        } catch (Command2.CommandException e) {
            Logging.error("CmdHandlerMeetingControl", "error parsing directed command:" + e.getMessage());
        }
    }

    /**
     * The decoder is a field, so a command spread over several received slices is reassembled
     * across calls.
     */
    private final void processBytes(byte[] _data3) {
        decoder.addData(ByteBuffer.wrap(_data3));

        AuxCommandHandler c = null;
        while (true) {
            TVCommand bc = (TVCommand) decoder.parse(new TVCommand.TVCommandFactory());
            c = h.getAuxSession();
            // Stops when no complete command is buffered or no aux session exists. A command
            // parsed while there is no aux session is not handled.
            if (bc == null || c == null) {
                // we are finished
                break;
            }
            c.handle(bc);
        }
    }

}
