/*
 * Reads the header of a UDP command packet: a start time and duration, a source verifier, a flags
 * byte, a magic code, the command type and the data length. It throws InvalidParameterException if
 * the verifier does not match, the magic code is wrong, or the data length is negative. A
 * protected command carries a protected id, a nested command byte and its own data length. The
 * nested byte then replaces commandType.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.security.InvalidParameterException;

public class UdpCommandParserV2 extends UdpCommandParser {
    public UdpCommandParserV2() {
        // The 16 bytes are 4+4 for the two ints, 2 for the verifier, 1 for flags, 2 for the magic
        // code, 1 for the type and 2 for the length.
        this.headerSize = 16;
    }

    @Override
    protected final void readHeader() {
        int dwStartTime = this.readInt();
        int dwDuration = this.readInt();
        int protectedId = 0;
        short num1 = (short) this.readShort();
        byte num3 = this.readByte();
        // A sourceVerifier of 0 accepts a packet from any sender.
        if (num1 == this.sourceVerifier || this.sourceVerifier == 0) {
            if ((short) this.readShort() != 9239) {
                throw new InvalidParameterException("invalid magic code");
            } else {
                byte lCommandType = this.readByte();
                byte command2 = 0;
                this.commandType = Command2.CommandId.fromByte(lCommandType);
                this.dataLength = this.readShort();
                if (this.commandType == Command2.CommandId.CMD_UDP_PROTECTED_CCOMMAND) {
                    protectedId = this.readInt();
                    // Sets the 8 bit to mark the range as protected; for example, flags 1 become
                    // 9.
                    num3 |= 8;
                    this.readShort();   // padding
                    command2 = this.readByte();
                    this.dataLength = this.readShort();
                }
                // This check runs after a protected header has replaced the length, so it checks
                // the inner length.
                if (this.dataLength < 0) throw new InvalidParameterException("invalid data length");
                // The range is built while commandType still holds the protected type, before the
                // nested type replaces it.
                mode = new TimedRange(dwStartTime, dwDuration, num3, this.commandType, protectedId);
                if (this.commandType == Command2.CommandId.CMD_UDP_PROTECTED_CCOMMAND) {
                    // the protected command carries the real command type inside
                    this.commandType = Command2.CommandId.fromByte(command2);
                    if (this.commandType == Command2.CommandId.UnkwownCommandType)
                        Logging.error("UdpCommandParser", "Unknown CCommand " + (int) lCommandType);
                }
            }
        } else {
            Logging.error("CommandParser", "sv ex: " + this.sourceVerifier + " sv rec: " + (int) num1);
            throw new InvalidParameterException("invalid sourceverifier");
        }
    }
}
