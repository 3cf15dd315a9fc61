/*
 * Parses a master server reply of the form code@text, optionally followed by &Binary= and raw
 * bytes. The constructor notes whether the type is the encrypted variant, rotates the body right
 * and decrypts it for that variant. It then splits off the numeric code, the text and any binary
 * tail. getPart indexes the text split on underscores.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 *
 * Represents a response coming from the Master
 *
 */
public class MasterResponse implements Command2 {

    public enum ResponseCode {
        NoError (0),
        ConnectFailed (10),
        ReceiveFailed (11),
        MasterCatch (13),
        EncryptionFailed (99),
        Failed (100),
        UnknownCommand (110),

        UnknownResponseCode (255),
        ;

        public int getCode() {
            return code;
        }
        private final int code;
        private static final HashMap<Integer, ResponseCode> codeToResult =  new HashMap<Integer, ResponseCode>();
        static {
            for (ResponseCode r: ResponseCode.values()) codeToResult.put(r.getCode(), r);
        }

        /**
         * Codes with no matching constant, such as 12, map to UnknownResponseCode.
         */
        public static ResponseCode fromCode(int code) {
            ResponseCode r = codeToResult.get(code);
            if (r == null) {
                r = UnknownResponseCode;
            }
            return r;
        }

        ResponseCode(int code) {
            this.code = code;
        }
    }

    public final ResponseCode result;
    public final String responseText;
    public final byte[] binaryData;
    private String[] parts;

    public MasterResponse(ResponseCode resultCode) {
        result = resultCode;
        responseText = "";
        binaryData = null;
    }

    @Override
    public Command2 encode() {
        assert false : "never used";
        return null;
    }

    public MasterResponse(Command2 cmd) {
        final boolean encrypted = cmd.getType() == CommandId.CMD_MASTERRESPONSE_ENCRYPTED;
        MessageCrypto.rotateRight(cmd);
        byte[] message = cmd.getData();
        if(encrypted) {
            message = decrypt(message);
        }
        final String response = ByteEncoder.decodeAscii(message);
        final int delimPos = response.indexOf('@');
        // A missing '@' yields Failed, or EncryptionFailed for the encrypted type. Because decrypt
        // returns an empty array whenever it fails, a failed decryption ends up here.
        if(delimPos < 0) {
            result = encrypted ? ResponseCode.EncryptionFailed : ResponseCode.Failed;
            responseText = "";
            binaryData = null;
            return;
        }
        // The prefix must be a decimal integer, otherwise parseInt throws NumberFormatException
        // out of the constructor. For example, "0@ok" gives NoError with the text "ok".
        result = ResponseCode.fromCode(Integer.parseInt(response.substring(0,delimPos)));
        final int binaryPos = response.indexOf("&Binary=", delimPos);
        if(binaryPos > 0) {
            responseText = response.substring(delimPos + 1, binaryPos);
            //discard rest of command
            final int len = message.length - (binaryPos + "&Binary=".length());
            binaryData = new byte[len];
            System.arraycopy(message, binaryPos + "&Binary=".length(),
                             binaryData, 0, len);
        } else {
            responseText = response.substring(delimPos + 1);
            binaryData = null;
        }
        parts = responseText.split("_");
    }
   
    /**
     * Parts are numbered from 1. With the text "a_b", getPart(1) returns "a", getPart(2) returns
     * "b" and getPart(3) returns "".
     */
    public String getPart(int n) {
        n--;
        if(n>=parts.length) {
            return "";
        } else {
            return parts[n];
        }
    }

    /**
     * Expects a little-endian int length that is a non-negative multiple of 128, that many
     * encrypted bytes, then a second length-prefixed block. Only the first block is decrypted,
     * using the client's private key. A length of 256 passes the check, while 100, or a length
     * beyond the remaining bytes, gives an empty result.
     */
    private byte[] decrypt(byte[] cmd) {
        byte[] r = cmd;
        try {
            ByteBuffer b = ByteBuffer.wrap(cmd);
            b.order(ByteOrder.LITTLE_ENDIAN);

            int cryptlen = b.getInt();
            if(cryptlen >= 0 && cryptlen % 128 == 0){
                if(cryptlen > b.remaining()) {
                    throw new BufferUnderflowException();
                }
                byte[] crypted = new byte[cryptlen];
                b.get(crypted);

                int tmplen = b.getInt();
                if(tmplen < 0 || tmplen > b.remaining()) {
                    throw new BufferUnderflowException();
                }
                byte[] tmp = new byte[tmplen];
                b.get(tmp);

                r = ClientInfo.getInstance().getPk().decrypt(crypted);
                if(r == null) {
                    r = new byte[0];
                }
            } else {
                Logging.error("TV_CmdMasterResponse", "decrypt" + " invalid cryplen=" + cryptlen);
                r = new byte[0];
            }
        } catch (BufferUnderflowException e) {
            Logging.error("TV_CmdMasterResponse", "wrong length" + cmd.length);
            r = new byte[0];
        }
            
        return r;
    }
}
