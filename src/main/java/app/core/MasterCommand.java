/*
 * Collects name/value parameters and optional binary data for the master server and encodes them
 * as an ASCII body. encode joins each parameter as name=value followed by '&', then appends a
 * "Binary=" marker and the raw bytes when binary data is set. When encryption is on, the result is
 * replaced by the RSA master key's encrypted and signed form, and the body is finally rotated
 * left. Parameters and binary data must be set before encode is called.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the command sent to the master server
 *
 */
public class MasterCommand implements Command2 {

    private boolean encrypted;
    private final HashMap<String, String> params = new HashMap<String, String> ();
    private byte[] binaryData;

    public MasterCommand () {
        encrypted = false;
    }

    public MasterCommand(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public final Command2 encode() {
        final IncomingPacket cmd = MessageFactory.create(encrypted ? CommandId.CMD_MASTERCOMMAND_ENCRYPTED : CommandId.CMD_MASTERCOMMAND);
        final StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so a=1 and b=2 may give "a=1&b=2&" or
        // "b=2&a=1&". Setting a name twice keeps only the last value.
        for(Map.Entry<String, String> param : params.entrySet()) {
            sb.append(param.getKey());
            sb.append('=');
            sb.append(param.getValue());
            sb.append('&');
        }
        // The log line is written before the marker is appended, so binary data never reaches the
        // log.
        Logging.info("Connect", "master command : " + sb.toString());
        if(binaryData != null) {
            sb.append("Binary=");
        }
        byte data[] = ByteEncoder.encodeAscii(sb.toString());
        if(binaryData != null) {
            //concat command and binary data
            byte[] concat = new byte[data.length + binaryData.length];
            System.arraycopy(data, 0, concat, 0, data.length);
            System.arraycopy(binaryData, 0, concat, data.length, binaryData.length);
            data = concat;
        }

        if(encrypted) {
            RsaKey masterKey = RsaKey.getInstance();
            // A missing master key or a null encryption result throws IllegalStateException
            // instead of sending the unencrypted body.
            if(masterKey != null) {
                byte[] tmp = masterKey.encryptAndSign(data);
                if(tmp != null) {
                    data = tmp;
                } else {
                    Logging.error("CmdMasterCommand", "crypted data is null");
                    throw new IllegalStateException("crypted data is null");
                }
            } else {
                Logging.error("CmdMasterCommand", "masterkey is null");
                throw new IllegalStateException("masterkey is null");
            }
        }
        cmd.setData(data);
        MessageCrypto.rotateLeft(cmd);
        return cmd;
    }

    public final void setParam(String name, String value) {
        params.put(name, value);
    }

    public final void setParam(String name, int value) {
        setParam(name,String.valueOf(value));
    }

    /**
     * Sets the optional binary data that must be added to the end of the packet.
     */
    public final void setBinaryData(byte[] data) {
        binaryData = data;
    }
}
