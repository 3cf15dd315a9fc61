/*
 * Encodes and decodes the carrier switch message: a carrier and a state, each stored as a
 * little-endian 32-bit int after a 4-byte header. Decoding first applies MessageCrypto.rotateRight
 * to the seed command, and encoding ends with MessageCrypto.rotateLeft on the built 12-byte
 * command, so the two paths mirror each other. Values without a matching constant decode as
 * Invalid rather than failing.
 */
package app.core;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents CarrierSwitch message
 */
public class CarrierSwitchCommand implements Command2 {

    /**
     * Carrier ID
     */
    public final CarrierSwitchCommand.Carrier carrier;

    /**
     * Carrier state
     */
    public final CarrierSwitchCommand.State state;

    public CarrierSwitchCommand(Carrier _carrier, State _state) {
        carrier = _carrier;
        state = _state;
    }

    /**
     * Derive carrier switch command from other command
     * 
     * @param currentCommand seed command
     */
    public CarrierSwitchCommand(Command2 currentCommand) throws ProtocolDataException {

        // flip
        MessageCrypto.rotateRight(currentCommand);

        byte[] data = currentCommand.getData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
       
        try {
            ((Buffer) bb).position(bb.position() + 4); // skip the 4-byte header
            // Layout read here: 4-byte header, carrier int at bytes 4 to 7, state int at bytes 8
            // to 11, 12 bytes in all.
            carrier = CarrierSwitchCommand.Carrier.fromValue(bb.getInt());
            state = CarrierSwitchCommand.State.fromValue(bb.getInt());
            // Checked only with assertions enabled; otherwise bytes past the twelfth are ignored.
            assert bb.remaining() == 0;
        } catch (BufferUnderflowException e) {
            // Thrown when the data ends before both ints are read, reporting the actual length
            // against the 12-byte minimum.
            throw new ProtocolDataException(data.length, 12); // minimum size
        }
    }

    @Override
    public Command2 encode() {
        Command2 currentCommand = MessageFactory.createWithBuffer(Command2.CommandId.CMD_CARRIER_SWITCH, 12);
        ByteBuffer bb = ByteBuffer.wrap(currentCommand.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The first two header bytes hold the total length 12; the next two keep whatever
        // createWithBuffer left there.
        bb.putShort((short) 12);
        ((Buffer) bb).position(bb.position() + 2); // skip 2 bytes
        bb.putInt(carrier.getValue());
        bb.putInt(state.getValue());

        // flip
        MessageCrypto.rotateLeft(currentCommand);
        return currentCommand;
    }

    /**
     * Carrier identifier
     */
    public static enum Carrier {

        /** Invalid carrier */
        Invalid(0x00),
        /** Router transport */
        Router(0x01),
        /** UDP transport */
        UDP(0x02);

        private final int value;

        private Carrier(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Recognize value and return carrier
         */
        public static CarrierSwitchCommand.Carrier fromValue(int value) {
            // Linear scan over the constants; an unknown value such as 7 yields Invalid instead of
            // an exception.
            for (CarrierSwitchCommand.Carrier c : CarrierSwitchCommand.Carrier.values()) {
                if (c.getValue() == value) {
                    return c;
                }
            }
            return Invalid;
        }
    }

    /**
     * Carrier state
     */
    public static enum State {

        Invalid(0x00), Request(0x01), Finished(0x02), Aborted(0x03);

        private final int value;

        private State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Recognize value and return state
         */
        public static CarrierSwitchCommand.State fromValue(int value) {
            // Same lookup as Carrier.fromValue: any value other than 0 to 3 yields Invalid.
            for (CarrierSwitchCommand.State s : CarrierSwitchCommand.State.values()) {
                if (s.getValue() == value) {
                    return s;
                }
            }
            return Invalid;
        }
    }
}
