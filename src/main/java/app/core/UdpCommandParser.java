package app.core;

import app.core.Command2.CommandId;

import com.ixnevan.corelib.logging.Logging;

import java.security.InvalidParameterException;

//==============================================================================
/**
 * Parser for UDP commands
 *
 */
public class UdpCommandParser extends PacketParser {
    enum ParseState {
        ReadHeader, ReadData
    };

    protected int         headerSize   = 8;
    protected int         dataLength;
    protected CommandId   commandType;
    protected ParseState  state;
    protected RenderState mode;
    protected int         sourceVerifier = 0;

    /**
     * Constructor
     */
    public UdpCommandParser() {
        // A new parser starts waiting for a header.
        this.reset();
    }

    /**
     * Reset the internal state
     */
    @Override
    public final void reset() {
        this.commandType = CommandId.UnkwownCommandType;
        this.dataLength = 0;
        this.state = ParseState.ReadHeader;
        this.mode = EmptyHeader.INSTANCE;
    }

    /**
     * Return the next command
     * 
     * @return received command (can be null)
     */
    @Override
    public final IncomingPacket readMessage() {
        // The loop only continues after a header with a payload, moving on to read that payload.
        // When too few bytes are available it returns null, and the state is kept so the next call
        // resumes where it left off.
        while (true) {
            switch (this.state) {
            case ReadHeader: {

                // parse header

                if (this.hasAvailable(headerSize)) {
                    this.readHeader();
                    // A header without payload yields a packet right away, and the state stays
                    // ReadHeader.
                    if (this.dataLength == 0) {
                        return MessageFactory.createWithHeader(this.commandType, this.mode);
                    } else {
                        this.state = ParseState.ReadData;
                    }
                } else {
                    return null;
                }
                break;
            }
            case ReadData: {

                // parse data

                if (this.hasAvailable(this.dataLength)) {
                    byte[] input = this.readBytes(this.dataLength);
                    IncomingPacket pk = MessageFactory.createWithPayload(this.commandType, this.mode, input);
                    // The parser returns to ReadHeader so the next bytes are read as a new
                    // command.
                    this.reset();
                    return pk;
                }
                return null;
            }
            }
        }
    }

    /**
     * Updates the source verifier that incoming headers are checked against.
     */
    public final void updateSourceVerifier(int newSourceVerifier) {
        Logging.info("UdpCommandParser", "UDP old_sv=" + sourceVerifier + " new_sv=" + newSourceVerifier);
        this.sourceVerifier = newSourceVerifier;
    }

    /**
     * Read command header
     */
    protected void readHeader() {
        // The 8-byte header of SerializedPacket: verifier (2), 0 (1), 0x2417 (2), command (1),
        // length (2). A stored verifier of 0 turns the check off.
        short verifier = this.readShort();

        // the source verifier is only checked once it has been set
        if ( verifier != this.sourceVerifier && this.sourceVerifier != 0) {
            throw new InvalidParameterException("invalid sourceverifier sv=" + verifier);
        }

        // This byte is read and discarded.
        this.readByte();
        int value = this.readShort();

        // This must be 9239, otherwise the header is rejected.
        if ( (short) ( value & 0xFFFF ) != 9239 ) {
            throw new InvalidParameterException("invalid magic code");
        }

        byte action = this.readByte();
        this.commandType = CommandId.fromByte(action);
        // An unknown command is only logged. Its length is still read so the payload is consumed
        // and the stream stays aligned.
        if (this.commandType == CommandId.UnkwownCommandType) {
            Logging.error("UdpCommandParser", "Unknown CCommand " + action);
        }

        this.dataLength = this.readShort();
        // A negative length is rejected before any payload read is attempted.
        if (this.dataLength < 0) {
            throw new InvalidParameterException("invalid data length " + this.dataLength);
        }
    }
}
