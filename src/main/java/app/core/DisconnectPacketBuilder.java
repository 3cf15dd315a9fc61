/*
 * Builds a disconnect command whose 4-byte payload is sessionId written little-endian, then passes
 * it through MessageCrypto.rotateLeft before returning it.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

 public class DisconnectPacketBuilder implements Command2
{
    /**
     * Read from ClientInfo once, when the builder is constructed; a later client ID change reaches
     * encode only if this public field is overwritten.
     */
    public int sessionId = ClientInfo.getInstance().getClientId();

        @Override
        public IncomingPacket encode()
         {
                IncomingPacket dp = MessageFactory.createWithBuffer(CommandId.CMD_DISCONNECT, 4);
                 ByteBuffer dbb = ByteBuffer.wrap(dp.getData());
                dbb.order(ByteOrder.LITTLE_ENDIAN);
                dbb.putInt(sessionId);
                MessageCrypto.rotateLeft(dp);
                return dp;
            }
}
