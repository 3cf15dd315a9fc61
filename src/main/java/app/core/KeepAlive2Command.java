/*
 * Builds a keep-alive request with a 24-byte little-endian body: version 1, the caller's
 * keep-alive id and four zero reserved ints. The body is rotated with MessageCrypto.rotateLeft
 * before it is returned.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeepAlive2Command implements Command2 {
    public final int version;
    public final int keepAliveId;
    public final int reserved1, reserved2, reserved3, reserved4;


    /**
     * Only the id varies; version is fixed at 1 and every reserved field at 0.
     */
    public KeepAlive2Command(int keepAliveId) {
        this.version = 1;
        this.keepAliveId = keepAliveId;
        this.reserved1 = this.reserved2 = this.reserved3 = this.reserved4 = 0;
    }

    @Override
    public Command2 encode() {
        Command2 cmd = MessageFactory.createWithBuffer(CommandId.CMD_REQUESTKEEPALIVE2, 4+4+4+4+4+4);
        ByteBuffer bb = ByteBuffer.wrap(cmd.getData());
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putInt(version); //version
        bb.putInt(keepAliveId);
        bb.putInt(reserved1); //(reserved)
        bb.putInt(reserved2); //(reserved)
        bb.putInt(reserved3); //(reserved)
        bb.putInt(reserved4); //(reserved)

        MessageCrypto.rotateLeft(cmd);

        return cmd;
    }
}
