/*
 * Holds UDP flow-control state in a 156-byte little-endian body. The fields are a flow type byte,
 * 3 skipped bytes, a counter int, a session version short, 136 bytes of flow data, a flags byte
 * and 9 extra bytes. Decoding and encoding walk the same order, with rotateRight before reading
 * and rotateLeft after writing.
 */
package app.core;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FlowControlCommand implements Command2 {
    public UdpFlowType type;
    public int counter;
    public short sessionVersion;
    public byte[] flowData = new byte [34*4];
    public byte flags;
    public byte[] extraData = new byte [9];

    public FlowControlCommand(Command2 cmd) throws ProtocolDataException {
        MessageCrypto.rotateRight(cmd);
        byte[] data = cmd.getData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            type = UdpFlowType.fromValue(bb.get());
            ((Buffer) bb).position(bb.position()+3);
            counter = bb.getInt();
            sessionVersion = bb.getShort();
            // Fills the preallocated 136-byte array in place, so the array's fixed size decides
            // how many bytes are consumed.
            bb.get(flowData);
            flags = bb.get();
            bb.get(extraData);
            assert bb.remaining() == 0;
        } catch (BufferUnderflowException e) {
            throw new ProtocolDataException(data.length, 1+3+4+2 + 34*4 + 1 + 9);
        }
    }

    /**
     * Only the type is set. counter, sessionVersion and flags stay 0 and both arrays stay
     * zero-filled, so encode still emits the full 156 bytes.
     */
    public FlowControlCommand(UdpFlowType type) {
        this.type = type;
    }

    @Override
    public Command2 encode() {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_UDPFLOWCONTROL, 1+3+4+2 + 34*4 + 1 + 9);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(type.getValue());
        ((Buffer) bb).position(bb.position()+ 3);
        bb.putInt(counter);
        bb.putShort(sessionVersion);
        bb.put(flowData);
        bb.put(flags);
        bb.put(extraData);

        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }
}
